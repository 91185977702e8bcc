// Stand-in for Unity's player view (the Unity engine is not part of this program): a plain
// solid view where the game would draw, and the message channel to the game's scripts, which
// writes each message to the log under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        setBackgroundColor(Color.rgb(0, 100, 0));
    }

    public static void UnitySendMessage(String gameObject, String method, String value) {
        Log.i("Unity", gameObject + "." + method + "(" + value + ")");
    }
}
