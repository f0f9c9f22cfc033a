/*
 * Checks the start-up chain end to end. The manifest's application class runs its SDK set-up at
 * process start, the launch activity shows a UnityPlayer as its first content child, and activity
 * create, resume and destroy reach the Xiaomi SDK. All of it is read from the tagged log lines
 * these classes write.
 */
package com.melrerix.miadapter;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * True when some log line under tag equals msg exactly.
     */
    private static boolean logged(String tag, String msg) {
        return UnityMessages.logs(tag).contains(msg);
    }

    @Test
    public void appStartsAndShowsTheUnityPlayer() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MiAppApplication);
        assertTrue(logged("MobSDK", "init com.melrerix.dmmdzz.mi"));
        assertTrue(logged("XiaoMi", "Init success"));

        ActivityController<MiAdapter> controller = Robolectric.buildActivity(MiAdapter.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertTrue(logged("MiCommplatform", "onMainActivityCreate"));
        assertTrue(logged("XiaoMi", "onResume"));

        controller.pause().stop().destroy();
        assertTrue(logged("MiCommplatform", "onMainActivityDestory"));
    }
}
