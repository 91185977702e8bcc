/*
 * Stream helpers. copy moves bytes through an 8 KB buffer until the end of the stream, and
 * readText and copyFile are built on it.
 */
package com.beldedor.ads.tool.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileReadUtil {

    /**
     * Copies from to to, making to's folder; false when the copy failed.
     */
    public static boolean copyFile(String from, String to) {
        File target = new File(to);
        // Creates missing parent folders first, so FileOutputStream can create the target file.
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            // Any read or write error, a missing source file included, returns false.
            return false;
        }
    }

    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // The bytes are decoded only after the whole stream is read, so multi-byte UTF-8
        // characters split across buffers still decode correctly.
        return out.toString("UTF-8");
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
    }
}
