/*
 * Resolves layout and view ids by name in the app's own package via getIdentifier, which returns 0
 * for an unknown name.
 */
package com.melrerix.miadapter;

import android.content.Context;

/**
 * Looks up the app's resources by name.
 */
public class ResourceUtil {
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
