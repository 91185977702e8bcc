/*
 * Wraps blocking GETs against the address that URLConstants gives. request posts get to the work
 * thread and turns an exception into onFailed or the body into onSuccess. The public methods then
 * adapt that body: trimmed text for version, a test for "1" for ip, and for config a decode with
 * the app key whose "data" field is passed on. Every callback runs on the work thread, so a caller
 * that touches views must switch to the main thread itself.
 */
package com.beldedor.ads.request;

import android.content.Context;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.helper.CacheHelper;
import com.beldedor.ads.request.callback.Callback;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.utils.FileReadUtil;
import com.beldedor.channel.URLConstants;
import com.sm.avid.decode.AvidDecode;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the config server. Each runs on the work thread and answers there.
 */
public class ConfigRequester {

    /**
     * The server's "ip" answer: "1" when this device is abroad.
     */
    public static void requestIpForeign(final Callback<Boolean> callback) {
        request("ip", new Callback<String>() {
            @Override
            public void onSuccess(String text) {
                // The trim drops surrounding whitespace such as a trailing newline; any answer
                // other than "1" counts as false.
                callback.onSuccess("1".equals(text.trim()));
            }

            @Override
            public void onFailed(Exception e) {
                callback.onFailed(e);
            }
        });
    }

    /**
     * The current config version text.
     */
    public static void checkVersion(final Callback<String> callback) {
        request("version", new Callback<String>() {
            @Override
            public void onSuccess(String text) {
                callback.onSuccess(text.trim());
            }

            @Override
            public void onFailed(Exception e) {
                callback.onFailed(e);
            }
        });
    }

    /**
     * The config: the raw answer is cached as "online_config"; the callback gets the decoded
     * JSON's "data".
     */
    public static void requestConfig(final Callback<String> callback) {
        request("config", new Callback<String>() {
            @Override
            public void onSuccess(String text) {
                Context context = BeldedorAdsSdk.getContext();
                String data;
                try {
                    // Any failure here, in decoding with the manifest's app key or from a missing
                    // "data" field, goes to onFailed.
                    String decoded = AvidDecode.decodeTextForString(text, Helper.getAppKey(context));
                    data = new JSONObject(decoded).getString("data");
                } catch (Exception e) {
                    callback.onFailed(e);
                    return;
                }
                // The raw text is cached only after decode and parse succeed, so a failing answer
                // never replaces the cached config.
                CacheHelper.write(context, "online_config", text);
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(Exception e) {
                callback.onFailed(e);
            }
        });
    }

    private static void request(final String path, final Callback<String> callback) {
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                String text;
                try {
                    // Any exception from get, such as a malformed address or a status other than
                    // 200, goes to onFailed.
                    text = get(BeldedorAdsSdk.getContext(), path);
                } catch (Exception e) {
                    callback.onFailed(e);
                    return;
                }
                // onSuccess is called outside the try, so an exception thrown by the callback is
                // not reported as onFailed.
                callback.onSuccess(text);
            }
        });
    }

    /**
     * GETs path (with its query) from the config server; blocks the calling thread.
     */
    public static String get(Context context, String path) throws IOException {
        // The path is appended after a slash and may carry its own query string.
        URL url = new URL(URLConstants.getServerUrl(context) + "/" + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Allows 10 s to connect and 10 s per read; going over either throws a
        // SocketTimeoutException, which is an IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            // Any final status other than 200 becomes an IOException naming the code and the URL.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return FileReadUtil.readText(in);
            }
        } finally {
            // Runs on success and on failure alike, after the body has been read.
            connection.disconnect();
        }
    }
}
