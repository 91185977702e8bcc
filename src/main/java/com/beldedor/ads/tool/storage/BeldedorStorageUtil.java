/*
 * Holds a static snapshot. checkAvailableSpaceOfDesk fills in the paths and free byte counts, and
 * the getters return those values until the next check. Before the first check they are null and
 * 0.
 */
package com.beldedor.ads.tool.storage;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space of the internal data folder and of the primary external storage, as measured by the
 * last checkAvailableSpaceOfDesk().
 */
public class BeldedorStorageUtil {
    private static String sInerPath;
    private static String sExternPath;
    private static long sAvailableInternalSpace;
    private static long sAvailableExternalSpace;

    public static void checkAvailableSpaceOfDesk() {
        sInerPath = Environment.getDataDirectory().getPath();
        sAvailableInternalSpace = availableBytes(sInerPath);
        // Primary external storage is measured even when it is not the app's own folder;
        // availableBytes turns any path StatFs rejects into 0.
        sExternPath = Environment.getExternalStorageDirectory().getPath();
        sAvailableExternalSpace = availableBytes(sExternPath);
    }

    /**
     * Free bytes at path; 0 when the path can't be measured.
     */
    static long availableBytes(String path) {
        try {
            // StatFs throws IllegalArgumentException for a path it cannot stat; getAvailableBytes
            // counts only the bytes open to apps.
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0L;
        }
    }

    public static long getAvailableInternalSpace() {
        return sAvailableInternalSpace;
    }

    public static long getAvailableExternalSpace() {
        return sAvailableExternalSpace;
    }

    public static String getInerPath() {
        return sInerPath;
    }

    public static String getExternPath() {
        return sExternPath;
    }
}
