/*
 * Extracts every entry of a zip file under a target folder and reports the outcome as one of three
 * int codes.
 */
package com.beldedor.ads.tool.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipper {
    public static final int NO_ZIP_FILE = 1;
    public static final int UNZIP_FAILED = 2;
    public static final int UNZIP_OK = 3;

    /**
     * Unpacks zipPath into folder; UNZIP_OK (3) on success.
     */
    public static int unzip(String zipPath, String folder) {
        // A missing path, or a path that is a folder, returns NO_ZIP_FILE before any parsing.
        if (!new File(zipPath).isFile()) return NO_ZIP_FILE;
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    // A directory entry only creates its folder.
                    file.mkdirs();
                    continue;
                }
                // Parents are made for every file entry, because a zip need not list a directory
                // entry before its files.
                file.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                    FileReadUtil.copy(in, out);
                }
            }
            return UNZIP_OK;
        } catch (IOException e) {
            // A corrupt archive or an error on any entry stops extraction here; files written
            // before the error stay on disk.
            return UNZIP_FAILED;
        }
    }
}
