package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Unity engine's player, which is not rebuilt here: a plain View in place of the
 * game's surface. UnitySendMessage logs each message under the tag "Unity" instead of handing it
 * to a scene object.
 */
public class UnityPlayer extends View {
    /**
     * Starts no engine, unlike Unity's player, which starts the Unity runtime when constructed.
     */
    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + ": " + message);
    }
}
