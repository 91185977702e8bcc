/*
 * Builds a query from the game account's fields, fetches it on the work thread and caches the raw
 * answer. getConfig later parses that cache and picks out one placement. Nothing orders the two
 * calls: getConfig before an answer has arrived returns the previous answer, or null if there is
 * none.
 */
package com.beldedor.ads.request;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.helper.CacheHelper;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The A/B-test config: one JSON object per placement, asked for with the game account's fields.
 */
public class AbtConfigRequest {
    private static final String CACHE_NAME = "abtest_config";

    public void requestConfig(final Context context, String gameAccountId, boolean isVip, int vipLevel,
                              String gameRole, String serverId, int levelReached, String[] passcardIds) {
        // Every text field goes through encode, so a null becomes an empty value. For example
        // isVip true, vipLevel 3 and passcards {"a","b"} give "vip=1&vip_level=3&passcards=a%2Cb".
        final String path = "abtest?account=" + encode(gameAccountId)
                + "&vip=" + (isVip ? 1 : 0)
                + "&vip_level=" + vipLevel
                + "&role=" + encode(gameRole)
                + "&server=" + encode(serverId)
                + "&level=" + levelReached
                + "&passcards=" + encode(passcardIds == null ? null : TextUtils.join(",", passcardIds));
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CacheHelper.write(context, CACHE_NAME, ConfigRequester.get(context, path));
                } catch (IOException e) {
                    LogHelper.e("AbtConfigRequest failed", e);
                }
            }
        });
    }

    /**
     * The placement's object from the last answer; null when there is none.
     */
    public JSONObject getConfig(Context context, String placementId) {
        String text = CacheHelper.read(context, CACHE_NAME);
        if (TextUtils.isEmpty(text)) return null;
        try {
            // optJSONObject gives null when the placement key is missing or its value is not an
            // object; unparsable cache text also gives null below.
            return new JSONObject(text).optJSONObject(placementId);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A null maps to an empty string rather than the text "null".
     */
    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the platform, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
