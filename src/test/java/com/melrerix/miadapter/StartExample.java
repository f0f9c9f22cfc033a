/*
 * The app is launched from the package manager's launch intent, so the run follows the manifest's
 * launcher entry. Each posted SDK answer is drained with an idle before the next call, and all
 * messages to the game are printed at the end.
 */
package com.melrerix.miadapter;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the app as the phone does and makes a few calls as the game's Unity scripts would,
 * printing what the game receives. Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cast fails if the launcher activity is not MiAdapter.
        MiAdapter adapter = (MiAdapter) Robolectric.buildActivity(MiAdapter.class, launch).setup().get();
        System.out.println("Launched: " + adapter.getClass().getName());

        adapter.Initialize(adapter, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        adapter.Login();
        shadowOf(getMainLooper()).idle();
        // With MiCommplatform's default answers, login is expected to answer 1 and this payment of
        // 60 / 10 = 6 to go unpaid.
        adapter.Payment("order-1", "goods-1", 60, "0", "player", "role-1", "s1");
        shadowOf(getMainLooper()).idle();
        // Exit with the default code sends an empty OnExit.
        adapter.Exit();

        for (String message : UnityMessages.sent()) {
            System.out.println("UnitySendMessage " + message);
        }
    }
}
