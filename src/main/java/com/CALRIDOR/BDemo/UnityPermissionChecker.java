/*
 * Exposes permission helpers to Unity through three paths. The first infers microphone access by
 * starting an AudioRecord. The second is a single-permission request that hands off to
 * PermissionManager through its static fields. The third is a batch request that asks only for
 * permissions not yet granted. Permissions are addressed by index into allPermissions, so callers
 * must pass IDs from 0 to 8, and other values throw ArrayIndexOutOfBoundsException. Results of the
 * audio probe and single requests reach Unity as "1" or "0" on PermissionListener.
 */
package com.CALRIDOR.BDemo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class UnityPermissionChecker { 
	//权限测试方法
	public static int audioSource = MediaRecorder.AudioSource.MIC;
	/**
	 * Recording parameters shared by every probe; bufferSizeInBytes is overwritten with the
	 * minimum buffer size on each call.
	 */
	public static int sampleRateInHz = 44100;
	public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
	public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	public static int bufferSizeInBytes = 0;

	/**
	 * Returns true only if recording actually starts and, when MIUIUtils.isMIUI() is true, the
	 * first read also yields at least one positive byte. Every failure path releases the recorder.
	 */
	public boolean isHasAudioPermission(Context context) {
        // 初始化buffer
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        byte[] point = new byte[bufferSizeInBytes];
        AudioRecord audioRecord = null;
        boolean isHasPermission = true;
        try {
            audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat,
                    bufferSizeInBytes);
            try {
                // A refused start is swallowed here, so the recording-state check below decides
                // the result.
                audioRecord.startRecording();
            }catch (IllegalStateException e) {
                e.printStackTrace();
            }

			if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                // 失去权限
                isHasPermission = false;
                audioRecord.release();
            } else {
                // 可能不存在靠谱权限, 然后我还需要用miuiutil 补充检测一下
                if(MIUIUtils.isMIUI())
                {
                    // Runs only when isMIUI() is true: a buffer whose bytes are all zero or
                    // negative is taken as no permission.
                    int readsize =audioRecord.read(point, 0, point.length);
                    boolean isok = false;
                    if (readsize > 0) {
                        for (int i = 0; i < readsize; i++) {
                            if (i >= point.length) break;
                            if (point[i] > 0) {
                                isok = true;
                                break;
                            }
                        }
                    }
                    if (!isok) isHasPermission = false;
                }
                audioRecord.stop();
                audioRecord.release();
            }
        }catch (Exception e)
        {
            isHasPermission = false;
            if (audioRecord != null) audioRecord.release();
        }

		return isHasPermission;

	}
	public void CheckAudioPermission(Activity context) {
		UnityPlayer.UnitySendMessage("PermissionListener", "OnRequestPermissionResult", isHasAudioPermission(context)?"1":"0");
	}
	private String[] allPermissions = {
										Manifest.permission.READ_PHONE_STATE,
										Manifest.permission.WRITE_EXTERNAL_STORAGE,
										Manifest.permission.RECORD_AUDIO,
										Manifest.permission.CAMERA,
										Manifest.permission.READ_CONTACTS,
										Manifest.permission.ACCESS_FINE_LOCATION,
										Manifest.permission.READ_CALENDAR,
										Manifest.permission.READ_SMS,
										Manifest.permission.BODY_SENSORS,
	};

	/**
	 * Reads the app's targetSdkVersion from its own PackageInfo and returns 0 if the package
	 * lookup fails.
	 */
	public int TargetVersion(Context context){
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.applicationInfo.targetSdkVersion;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}
	//权限申请
	public void RequestOnePermission(Activity context,int ID) {
		// The statics must be set before startActivity, since PermissionManager.onCreate reads
		// them immediately.
		PermissionManager.m_id = ID;
		PermissionManager.m_permission = allPermissions[ID];
		Intent intent = new Intent(context,PermissionManager.class);
		Log.d("Unity","manager.RequestPermission");
		context.startActivity(intent);
	}

	public void RequestPermission(Activity context,int[] needPermissionsID) {
		List<String> mPermissionList = new ArrayList<>();
		for (int id : needPermissionsID) {
			String currentPermission = allPermissions[id];
			if (PermissionChecker.checkSelfPermission(context, currentPermission) != PackageManager.PERMISSION_GRANTED){
                //当前权限 未授权
				Log.d("Unity","true RequestPermission"+id);
				mPermissionList.add(currentPermission);
            }
			
		}
		
		int size = mPermissionList.size();		
		if (size > 0) {
			String[] array=new String[size];
			mPermissionList.toArray(array);
			// Request code 99 stays apart from the single-request codes, which start at 100.
			// Nothing is requested when every listed permission is already granted, and this
			// method sends no result to Unity.
			ActivityCompat.requestPermissions(context, array, 99);
		}
	}
	
}
