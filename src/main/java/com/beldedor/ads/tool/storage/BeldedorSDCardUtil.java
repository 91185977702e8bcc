/*
 * Measures free space in the app's folder on a removable card and keeps that figure until the next
 * check.
 */
package com.beldedor.ads.tool.storage;

import android.content.Context;

import java.io.File;

/**
 * Free space of a removable SD card: the app's second external files folder, if there is one.
 */
public class BeldedorSDCardUtil {
    private static long sAvailableSDSpace;

    public static void checkAvailableADSpace(Context context) {
        String path = getExternalSDPath(context);
        // No card gives 0, the same as a path that cannot be measured.
        sAvailableSDSpace = path == null ? 0L : BeldedorStorageUtil.availableBytes(path);
    }

    public static long getAvailableSDSpace() {
        return sAvailableSDSpace;
    }

    public static String getExternalSDPath(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        // getExternalFilesDirs puts primary storage at index 0; index 1 is the first secondary
        // volume, null when that volume is not available.
        return dirs.length > 1 && dirs[1] != null ? dirs[1].getPath() : null;
    }
}
