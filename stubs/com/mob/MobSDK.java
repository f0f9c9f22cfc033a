package com.mob;

import android.content.Context;
import android.util.Log;

/** Stand-in for MobTech's MobSDK, which no registry serves: init only logs whom it is set up for. */
public class MobSDK {
    public static void init(Context context) {
        Log.i("MobSDK", "init " + context.getPackageName());
    }
}
