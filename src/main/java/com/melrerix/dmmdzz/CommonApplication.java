/*
 * Initializes the MobSDK library with the given context, logging each call; callers must supply
 * the context themselves.
 */
package com.melrerix.dmmdzz;

import android.content.Context;
import android.util.Log;

import com.mob.MobSDK;

public class CommonApplication {
    static String TAG = CommonApplication.class.getSimpleName();
    public static void onCreate(Context context){
        Log.i(TAG, "onCreate: ");
        MobSDK.init(context);
    }
}
