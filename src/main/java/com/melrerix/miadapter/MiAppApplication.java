/*
 * Application startup for the Xiaomi build. It first runs the shared CommonApplication setup, then
 * initializes the Xiaomi game SDK with an app id and key, then starts Bugly crash reporting tagged
 * with the "MI" channel. This runs before any activity, so MiAdapter's SDK calls come after the
 * initialization.
 */
package com.melrerix.miadapter;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.melrerix.dmmdzz.CommonApplication;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

public class MiAppApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any SDK setup.
        CommonApplication.onCreate(this);
        String APP_ID = "YOUR_MI_APP_ID";
        String APP_KEY = "YOUR_MI_APP_KEY";
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(APP_ID);
        appInfo.setAppKey(APP_KEY);
        // The listener only logs; the login methods and game config passed to it are not used.
        MiCommplatform.Init(this, appInfo, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(List<String> loginMethod, int gameConfig) {
                Log.v("XiaoMi", "Init success");
            }
            @Override
            public void onMiSplashEnd() {
                Log.v("XiaoMi", "onMiSplashEnd");
            }
        });

        Context context = this.getApplicationContext();
        // The strategy tags every crash report with the "MI" channel.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel("MI");
        // The third argument, false, turns off Bugly's debug mode.
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
        Log.v("XiaoMi", "MiAppApplication");
    }
}
