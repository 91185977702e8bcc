/*
 * Reads and writes whole text files by name in the app's private files folder, logging I/O errors
 * instead of throwing them.
 */
package com.beldedor.ads.helper;

import android.content.Context;

import com.beldedor.ads.tool.LogHelper;
import com.beldedor.ads.tool.utils.FileReadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Named text files in the app's files folder.
 */
public class CacheHelper {

    /**
     * The file's text, or null when there is none.
     */
    public static String read(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        // A missing file or a folder of that name gives null without logging.
        if (!file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            return FileReadUtil.readText(in);
        } catch (IOException e) {
            LogHelper.e("CacheHelper read " + name, e);
            return null;
        }
    }

    public static void write(Context context, String name, String text) {
        // FileOutputStream replaces any earlier content; when writing fails, the error is logged
        // and nothing is returned.
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogHelper.e("CacheHelper write " + name, e);
        }
    }
}
