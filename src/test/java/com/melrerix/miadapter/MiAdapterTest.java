/*
 * Tests the calls the game makes on MiAdapter against the MiCommplatform and HyDJ classes. setUp
 * resets their static answers and PayType, builds a fresh adapter and clears the log. Each test
 * therefore sees only its own SDK calls, logged under MiCommplatform or HyDJ, and its own messages
 * to the game. Login and payment answers are posted to the main looper, which is why each call is
 * followed by an idle.
 */
package com.melrerix.miadapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.hy.dj.HyDJ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiAdapterTest {
    private MiAdapter adapter;

    @Before
    public void setUp() {
        // These equal MiCommplatform's own defaults: a failed login, an unpaid purchase, exit code
        // 10001 and no real-name pass.
        MiCommplatform.loginCode = -102;
        MiCommplatform.loginAccount = null;
        MiCommplatform.payCode = -18004;
        MiCommplatform.exitCode = 10001;
        MiCommplatform.realNameVerified = false;
        HyDJ.paySucceeds = false;
        MiAdapter.PayType = 0;
        adapter = Robolectric.buildActivity(MiAdapter.class).setup().get();
        // Drops log lines written while the activity was set up, such as onMainActivityCreate.
        ShadowLog.clear();
    }

    private static List<String> sdkCalls() {
        return UnityMessages.logs("MiCommplatform");
    }

    private void login() {
        adapter.Login();
        shadowOf(getMainLooper()).idle();
    }

    private void pay(int type, int count) {
        MiAdapter.PayType = type;
        // Arguments in order: order id, goods info, count, balance, role name, role id and server
        // name, as the miPay assertions show.
        adapter.Payment("order-7", "goods-3", count, "100", "account", "role-1", "s1");
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void initializeKeepsIdAndKey() {
        adapter.Initialize(adapter, "id-1", "key-1");
        assertEquals("id-1", MiAdapter.APP_ID);
        assertEquals("key-1", MiAdapter.APP_KEY);
    }

    @Test
    public void loginSuccessSendsUidAndSession() {
        MiCommplatform.loginCode = 0;
        // Success sends 0, uid and session joined by "&", here 0&123&sess.
        MiCommplatform.loginAccount = new MiAccountInfo("123", "sess");
        adapter.Login();
        // Nothing is sent until the posted answer runs on the main looper.
        assertTrue(UnityMessages.sent().isEmpty());
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.singletonList("miLogin"), sdkCalls());
        assertEquals(Collections.singletonList("AndroidSDKAdapter.OnLogin: 0&123&sess"), UnityMessages.sent());
    }

    @Test
    public void loginFailureSendsOne() {
        login();
        assertEquals(Collections.singletonList("AndroidSDKAdapter.OnLogin: 1"), UnityMessages.sent());
    }

    @Test
    public void busyLoginMakesExitAnswerWithoutTheSdk() {
        // After a login answer the test calls busy, Exit answers the game at once without calling
        // miAppExit.
        MiCommplatform.loginCode = -18006;
        login();
        ShadowLog.clear();
        adapter.Exit();
        assertEquals(Collections.singletonList("AndroidSDKAdapter.OnExit: "), UnityMessages.sent());
        assertTrue(sdkCalls().isEmpty());
    }

    @Test
    public void uploadRoleInfoHandsTheRoleToTheSdk() {
        adapter.UploadRoleInfo("role-9", "Hero", "12");
        // Role id, name and level pass through; the test expects server id 01 and empty server and
        // zone names.
        assertEquals(Collections.singletonList("submitRoleData RoleData{roleId=role-9, roleName=Hero, level=12,"
                + " serverId=01, serverName=, zoneId=, zoneName=}"), sdkCalls());
    }

    @Test
    public void miPayBuysTenthOfTheCount() {
        MiCommplatform.payCode = 0;
        // 65 / 10 = 6 by integer division, so the Xiaomi path buys an amount of 6.
        pay(0, 65);
        String call = sdkCalls().get(0);
        assertTrue(call, call.startsWith("miUniPay MiBuyInfo{cpOrderId=order-7, cpUserInfo=goods-3, amount=6,"));
        for (String extra : Arrays.asList("balance=100", "roleName=account", "roleId=role-1", "serverName=s1")) {
            assertTrue(call, call.contains(extra));
        }
        assertEquals(Collections.singletonList("AndroidSDKAdapter.OnPayment: 0"), UnityMessages.sent());
    }

    @Test
    public void miPayUnpaidSendsOne() {
        pay(0, 65);
        assertEquals(Collections.singletonList("AndroidSDKAdapter.OnPayment: 1"), UnityMessages.sent());
    }

    @Test
    public void miPayUnderTenShowsToastAndSendsNothing() {
        // 9 / 10 = 0 is rejected: a toast names the illegal amount, there is no SDK call and no
        // answer.
        pay(0, 9);
        assertEquals("非法购买金额:0", ShadowToast.getTextOfLatestToast());
        assertTrue(sdkCalls().isEmpty());
        assertTrue(UnityMessages.sent().isEmpty());
    }

    @Test
    public void miPayBusySendsNoPaymentAnswer() {
        // On a busy pay answer the toast asks the player to quit and retry, and the game gets no
        // OnPayment.
        MiCommplatform.payCode = -18006;
        pay(0, 65);
        assertEquals("操作繁忙,请退出游戏重试。", ShadowToast.getTextOfLatestToast());
        assertTrue(UnityMessages.sent().isEmpty());
    }

    @Test
    public void wxPayChargesTenTimesTheCount() {
        HyDJ.paySucceeds = true;
        // Pay type 1 goes through HyDJ and charges 65 × 10 = 650 as feeValue.
        pay(1, 65);
        assertEquals(Collections.singletonList("wxPay FeePurchase{cpOrderId=order-7, feeValue=650, cpUserInfo=goods-3}"),
                UnityMessages.logs("HyDJ"));
        assertEquals(Collections.singletonList("AndroidSDKAdapter.OnPayment: 0"), UnityMessages.sent());
    }

    @Test
    public void wxPayErrorSendsOne() {
        // With HyDJ.paySucceeds false, the answer is 1.
        pay(1, 65);
        assertEquals(Collections.singletonList("AndroidSDKAdapter.OnPayment: 1"), UnityMessages.sent());
    }

    @Test
    public void exitAnswersOnlyTheExitCode() {
        // Exit code 10001 sends an empty OnExit. With 10002 nothing is sent, yet each Exit still
        // calls miAppExit again.
        adapter.Exit();
        assertEquals(Collections.singletonList("AndroidSDKAdapter.OnExit: "), UnityMessages.sent());

        ShadowLog.clear();
        MiCommplatform.exitCode = 10002;
        adapter.Exit();
        adapter.Exit();
        assertTrue(UnityMessages.sent().isEmpty());
        assertEquals(Arrays.asList("miAppExit", "miAppExit"), sdkCalls());
    }

    @Test
    public void verifiedAnswersZeroOrMinusOne() {
        // A real-name pass sends 0 and a failure sends -1.
        MiCommplatform.realNameVerified = true;
        adapter.Verified();
        MiCommplatform.realNameVerified = false;
        adapter.Verified();
        assertEquals(Arrays.asList("AndroidSDKAdapter.OnVerified: 0", "AndroidSDKAdapter.OnVerified: -1"),
                UnityMessages.sent());
    }
}
