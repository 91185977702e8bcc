// Stand-in for the closed text-decoding library that the ads SDK ships with. It decodes nothing:
// the config texts it is handed here are plain JSON, and they come back unchanged.
package com.sm.avid.decode;

import android.content.Context;

public class AvidDecode {

    public static void initWithContext(Context context) {
    }

    public static String decodeTextForString(String text, String key) {
        return text;
    }
}
