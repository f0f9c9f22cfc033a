/*
 * Requests one runtime permission in its own Activity and reports the outcome to the Unity object
 * PermissionListener as "1" or "0". The caller must set the static m_id and m_permission before
 * starting this Activity, because onCreate reads them at once. The Activity finishes itself after
 * reporting.
 */
package com.CALRIDOR.BDemo;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PermissionManager extends Activity {
    /**
     * Index chosen by the caller and offset by 100 to form the request code, so ID 2 uses code
     * 102.
     */
    public static int m_id;
    public static String m_permission;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
        	requestPermissions ，系统会弹出允许和拒绝的对话框供用户选择
         */
        RequestPermission();
    }

    public void RequestPermission(){
        requestPermission(this,m_permission);
    }
    void requestPermission(final Activity activity,String permission){
        // 用"权限检查"查看是否有该权限，PackageManager.PERMISSION_GRANTED 是有权限，PackageManager.PERMISSION_DENIED是没有权限
        if(PermissionChecker.checkSelfPermission(activity,permission) != PermissionChecker.PERMISSION_GRANTED){
            /*
                如果没有该权限，进入到里面，requestPermissions中的请求码会在 onRequestPermissionsResult 中收到，自定义的
             */
            // 没有权限，先请求该权限
            Log.d("Unity","true RequestPermission");
            ActivityCompat.requestPermissions(activity, new String[]{permission}, m_id+100);
        }
        else {
            // 有权限
            UnityPlayer.UnitySendMessage("PermissionListener", "OnRequestPermissionResult", "1");
            // Already granted, so no dialog is shown and the Activity closes right after reporting
            // success.
            this.finish();
        }
    }

    // 请求码，是在请求权限的时候传入的唯一识别码
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d("Unity","RequestPermission result");
        // Results with any other request code are ignored, but the Activity still finishes below.
        if(m_id+100 == requestCode)
        {
            // 请求被中断时结果数组为空，视为未授权
            UnityPlayer.UnitySendMessage("PermissionListener", "OnRequestPermissionResult", (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)?"1":"0");
        }
        finish();
    }

}
