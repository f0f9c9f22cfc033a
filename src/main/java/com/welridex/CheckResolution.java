/*
 * Measures the screen and its display cutout for a Unity game and tells Unity when the screen size
 * really changes, all through shared static state. SetFullWindows must run first, because it
 * stores the activity and the starting size that the other methods read. java_CheckResolution
 * returns a left or right inset width for the notch. UpdateFlodScreen is for configuration changes
 * and only messages Unity when the new size is not the stored one or its rotation.
 */
package com.welridex;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class CheckResolution {
    //Unity中接收屏幕变化消息的游戏物体名，也可以更换另一个游戏物体
    static final String Unity_Gamesetting_Name="GameSettings";
    static String LOG_TAG ="CheckResolution:";

    static Activity m_Activity;

    static int last_Width;
    static int last_Height;

    public static void SetFullWindows(Activity mainactivity)
    {
        m_Activity=mainactivity;
        // Lets content extend into the cutout on short edges, so the insets read later describe
        // the cutout itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = mainactivity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            mainactivity.getWindow().setAttributes(lp);
        }

        Point size = GetScreenSizePoint();
        last_Width=size.x;
        last_Height=size.y;
    }

    /// Returns the screen size in pixels.
    static Point GetScreenSizePoint()
    {
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            m_Activity.getWindowManager().getDefaultDisplay().getRealSize(size);
            Log.d(LOG_TAG, "the screen real size is "+size.toString());
        }
        else{
            // Before API 17 the real size cannot be read, so 1x1 stands in; a ratio of 1 then
            // never triggers the 90-pixel guess.
            size.set(1,1);
        }
        return size;
    }

    public static int java_CheckResolution(Activity mainactivity) {
        int j=0; //返回刘海区的长度（Width）

        // Integer division, so 2340/1080 gives 2 and sets 90, while portrait 1080/2340 gives 0.
        if (last_Width/last_Height>=2){
            j=90;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                View decorView = mainactivity.getWindow().getDecorView();
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                DisplayCutout displayCutout=windowInsets.getDisplayCutout();

                if (displayCutout==null) {
                    Log.d(LOG_TAG, "no AlienScreen");
                    j=0;
                } else {
                    List<Rect> rects = displayCutout.getBoundingRects();
                    if (rects == null || rects.size() == 0) {
                        Log.d(LOG_TAG, "rects==null || rects.size()==0, no AlienScreen");
                        j=0;
                    } else {
                        Log.d(LOG_TAG, "Alien: size:"+displayCutout.getBoundingRects());
                        // In landscape the cutout sits on one side, so the larger side inset is
                        // the width to keep clear.
                        j=Math.max(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight());
                    }
                }
            } catch (Exception e) {
                // On failure, j keeps the ratio-based guess of 90 or 0.
                e.printStackTrace();
            }
        }

        return j;
    }

    public static void UpdateFlodScreen(Context mainactivity,Configuration newConfig) {
        Point size = GetScreenSizePoint();
        Log.d(LOG_TAG, "onConfigurationChanged: PointSize:"+size);

        //当因为折叠屏触发回调的时候
        if (last_Width==size.x&&last_Height==size.y || last_Height==size.x&&last_Width==size.y){
            return;
        }

        last_Width=size.x;
        last_Height=size.y;
        // Sends a string like "2340x1080" to the ChangeScreen method on the GameSettings object.
        UnityPlayer.UnitySendMessage(Unity_Gamesetting_Name, "ChangeScreen",last_Width+"x"+last_Height);

    }
}
