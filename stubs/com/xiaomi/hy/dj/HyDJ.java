package com.xiaomi.hy.dj;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.hy.dj.purchase.FeePurchase;

/**
 * Stand-in for the Xiaomi SDK's WeChat WAP billing, which is not rebuilt here. It answers at once
 * that nothing was paid; only a test's own call sets paySucceeds.
 */
public class HyDJ {
    private static final HyDJ instance = new HyDJ();

    public static boolean paySucceeds;

    public static HyDJ getInstance() {
        return instance;
    }

    public void wxPay(Activity activity, FeePurchase purchase, PayResultCallback callback) {
        Log.i("HyDJ", "wxPay " + purchase);
        if (paySucceeds) {
            callback.onSuccess("paid");
        } else {
            callback.onError(-1, "unpaid");
        }
    }
}
