/*
 * Hashes a file by streaming it in 8 KB chunks, so memory use does not grow with file size.
 */
package com.beldedor.ads.tool.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * The file's MD5 as lower-case hex.
     */
    public static String fileMd5(String path) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) digest.update(buffer, 0, n);
        }
        StringBuilder sb = new StringBuilder();
        // %02x keeps leading zeros and maps negative bytes into 0 to 255: 0x0a gives "0a" and -1
        // gives "ff", so the result is always 32 characters.
        for (byte b : digest.digest()) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
