/*
 * Opens MiActivity the way MiAdapter.SwitchPayType does, replaying its started intent, and finds
 * the radio buttons and buttons by resource name. Choosing the other pay type stores it in the
 * static MiAdapter.PayType, tells the game through OnSwitchPayType and closes. Going back closes
 * without any of that.
 */
package com.melrerix.miadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MiActivityTest {
    private MiActivity screen;

    @Before
    public void openFromSwitchPayType() {
        // PayType is static and outlives each test, so it is reset before the adapter starts the
        // screen.
        MiAdapter.PayType = 0;
        MiAdapter adapter = Robolectric.buildActivity(MiAdapter.class).setup().get();
        adapter.SwitchPayType();
        Intent started = shadowOf(adapter).getNextStartedActivity();
        assertEquals(MiActivity.class.getName(), started.getComponent().getClassName());
        screen = Robolectric.buildActivity(MiActivity.class, started).setup().get();
    }

    private RadioButton radio(String name) {
        return screen.findViewById(ResourceUtil.getId(screen, name));
    }

    @Test
    public void opensWithCurrentTypeCheckedAndSendsNothing() {
        // Type 0 checks the Xiaomi option and type 1 the WeChat one; the label reads "WeChat Pay".
        assertTrue(radio("radiobutton_xiaomi").isChecked());
        assertFalse(radio("radiobutton_weixin").isChecked());
        assertEquals("微信支付", radio("radiobutton_weixin").getText().toString());
        assertFalse(screen.isFinishing());
        assertTrue(UnityMessages.sent().isEmpty());
    }

    @Test
    public void tapOnOtherImageSwitchesTypeAndCloses() {
        // Tapping the payment image, not the radio button itself, still checks the matching radio.
        screen.findViewById(ResourceUtil.getId(screen, "snake_weixin_payment_btn")).performClick();
        assertTrue(radio("radiobutton_weixin").isChecked());
        assertEquals(1, MiAdapter.PayType);
        assertEquals(Collections.singletonList("AndroidSDKAdapter.OnSwitchPayType: 1"), UnityMessages.sent());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backClosesWithTypeUnchanged() {
        screen.findViewById(ResourceUtil.getId(screen, "btn_back")).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(0, MiAdapter.PayType);
        assertTrue(UnityMessages.sent().isEmpty());
    }
}
