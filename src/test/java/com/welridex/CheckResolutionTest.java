/*
 * Starts MiAdapter under different screen qualifiers to test CheckResolution. Creation asks for
 * short-edge cutout layout and records the real size. java_CheckResolution answers 0 or 90
 * depending on whether window insets can be read and on the screen's shape. A configuration change
 * sends GameSettings.ChangeScreen only for a new size, not a rotation.
 */
package com.welridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.melrerix.miadapter.MiAdapter;
import com.melrerix.miadapter.UnityMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CheckResolutionTest {
    @Test
    @Config(qualifiers = "w470dp-h320dp-mdpi")
    public void createSetsShortEdgesAndKeepsRealSize() {
        MiAdapter adapter = Robolectric.buildActivity(MiAdapter.class).create().get();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                adapter.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // At mdpi one dp is one pixel, so 470x320 dp reads back as 470 by 320.
        assertEquals(470, CheckResolution.last_Width);
        assertEquals(320, CheckResolution.last_Height);
    }

    @Test
    @Config(qualifiers = "w800dp-h400dp-mdpi")
    public void shownWindowWithoutCutoutAnswersZero() {
        MiAdapter adapter = Robolectric.buildActivity(MiAdapter.class).setup().get();
        // Once shown, the window has insets, and with no cutout the answer is 0.
        assertEquals(0, CheckResolution.java_CheckResolution(adapter));
    }

    @Test
    @Config(qualifiers = "w800dp-h400dp-mdpi")
    public void unreadableInsetsOnWideScreenAnswerNinety() {
        // Not yet shown, so the window has no insets to read.
        MiAdapter adapter = Robolectric.buildActivity(MiAdapter.class).create().get();
        // With insets unreadable, 800x400 (ratio 2) is expected to answer 90, while 600x400 (ratio
        // 1.5) answers 0.
        assertEquals(90, CheckResolution.java_CheckResolution(adapter));
    }

    @Test
    @Config(qualifiers = "w600dp-h400dp-mdpi")
    public void unreadableInsetsOnNarrowScreenAnswerZero() {
        MiAdapter adapter = Robolectric.buildActivity(MiAdapter.class).create().get();
        assertEquals(0, CheckResolution.java_CheckResolution(adapter));
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-port-mdpi")
    public void newScreenSizeSendsChangeScreenButRotationDoesNot() {
        ActivityController<MiAdapter> controller = Robolectric.buildActivity(MiAdapter.class).setup();
        MiAdapter adapter = controller.get();

        // Swapping width and height is the same 320x470 screen rotated, so nothing is sent, and
        // the activity is kept rather than recreated.
        RuntimeEnvironment.setQualifiers("w470dp-h320dp-land");
        controller.configurationChange();
        assertTrue(UnityMessages.sent().isEmpty());
        assertSame(adapter, controller.get());

        // 600x800 is a new size and is sent as width x height.
        RuntimeEnvironment.setQualifiers("w600dp-h800dp-port");
        controller.configurationChange();
        assertEquals(Collections.singletonList("GameSettings.ChangeScreen: 600x800"), UnityMessages.sent());
        assertSame(adapter, controller.get());
    }
}
