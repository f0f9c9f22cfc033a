/*
 * Detects MIUI by reading the ro.miui.ui.version.name property through reflection on the hidden
 * SystemProperties class. Any reflective failure counts as not MIUI.
 */
package com.CALRIDOR.BDemo;

import android.text.TextUtils;

public class MIUIUtils {
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    /** True when the device runs MIUI, which sets its version name as a system property. */
    public static boolean isMIUI() {
        try {
            // android.os.SystemProperties is not in the public SDK.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            String versionName = (String) systemProperties.getMethod("get", String.class)
                    .invoke(null, KEY_MIUI_VERSION_NAME);
            // TextUtils.isEmpty treats both null and an empty string as not MIUI.
            return !TextUtils.isEmpty(versionName);
        } catch (Exception e) {
            return false;
        }
    }
}
