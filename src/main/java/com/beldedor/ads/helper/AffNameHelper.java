/*
 * Keeps the process-wide set of loaded network names, which AdapterFactory checks before it makes
 * an adapter. A name is loaded from the config's list or, when the config gives none, from a
 * string-array resource. Entries are only ever added.
 */
package com.beldedor.ads.helper;

import android.content.Context;

import com.beldedor.ads.tool.LogHelper;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads ad networks by their aff names. Adapter factories make adapters only for loaded networks.
 */
public class AffNameHelper {
    /**
     * A concurrent set, so loading and lookups may run on different threads; nothing removes an
     * entry.
     */
    private static final Set<String> sLoaded = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * Loads the named networks; a null list (names hidden by the config) loads the default set.
     */
    public static void loadByAffNames(Context context, List<String> affNames) {
        // Only null falls back to the default set; an empty list loads nothing.
        if (affNames == null) {
            loadDefault(context);
            return;
        }
        for (String affName : affNames) {
            load(affName);
        }
    }

    /**
     * Loads the networks of the string-array setting "beldedor_default_affs".
     */
    public static void loadDefault(Context context) {
        // A zero id means the app defines no such array, and then nothing loads.
        int id = context.getResources().getIdentifier("beldedor_default_affs", "array", context.getPackageName());
        if (id == 0) return;
        for (String affName : context.getResources().getStringArray(id)) {
            load(affName);
        }
    }

    public static boolean isLoaded(String affName) {
        return sLoaded.contains(affName);
    }

    private static void load(String affName) {
        // add is false for a name already present, so each name logs once.
        if (sLoaded.add(affName)) {
            LogHelper.i("AffNameHelper: network loaded: " + affName);
        }
    }
}
