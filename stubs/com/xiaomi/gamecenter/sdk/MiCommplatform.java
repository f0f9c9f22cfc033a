package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;

/**
 * Stand-in for the Xiaomi game SDK (sign-in and billing), which is not rebuilt here. It answers at
 * once, as for a player with no account who pays nothing; only a test's own call changes the
 * answers below.
 */
public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    private static final MiCommplatform instance = new MiCommplatform();

    /**
     * These public static answer fields are test hooks with no counterpart in Xiaomi's SDK.
     */
    public static int loginCode = -102;
    public static MiAccountInfo loginAccount;
    public static int payCode = -18004;
    public static int exitCode = 10001;
    public static boolean realNameVerified;

    public static MiCommplatform getInstance() {
        return instance;
    }

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        Log.i(TAG, "Init");
        listener.finishInitProcess(new ArrayList<String>(), 0);
    }

    public void onMainActivityCreate(Activity activity) {
        Log.i(TAG, "onMainActivityCreate");
    }

    public void onMainActivityDestory() {
        Log.i(TAG, "onMainActivityDestory");
    }

    /**
     * Calls back synchronously and shows no sign-in screen, whereas Xiaomi's miLogin presents its
     * account UI first.
     */
    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        Log.i(TAG, "miLogin");
        listener.finishLoginProcess(loginCode, loginAccount);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        Log.i(TAG, "miUniPay " + buyInfo);
        listener.finishPayProcess(payCode);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        Log.i(TAG, "miAppExit");
        listener.onExit(exitCode);
    }

    public void realNameVerify(Activity activity, OnRealNameVerifyProcessListener listener) {
        Log.i(TAG, "realNameVerify");
        if (realNameVerified) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    public void submitRoleData(Activity activity, RoleData roleData) {
        Log.i(TAG, "submitRoleData " + roleData);
    }
}
