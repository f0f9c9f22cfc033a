/*
 * Drives an in-app update that, depending on the URL, opens a store page, shows a message, or
 * downloads an APK on a worker thread and launches the installer. The worker thread touches the UI
 * only through mHandler, posting DOWNLOAD_START, DOWNLOADING and DOWNLOAD_FINISH in that order.
 * The progress and progressMax fields carry the byte counts it shares with the handler.
 * DOWNLOAD_FINISH triggers installApk, which picks the file the thread wrote. Declining the update
 * or cancelling the download kills the process.
 */
package com.CALRIDOR.androidupdater;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {

	/* 下载中 */
	private static final int DOWNLOADING = 2;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 3;
	/* 下载开始 */
	private static final int DOWNLOAD_START = 1;
	/* 异常 */
	private static final int EXCEPTION = 4;
	/* 日志 */
	private static final int LOGMSG = 5;
	
	private static final String soft_update_title = "游戏更新";
	private static final String soft_update_info = "检测到新版本，立即更新吗？";
		
		
	private static final String soft_update_updatebtn  = "更新";
	private static final String soft_update_later = "退出";

	private static final String soft_update_nourl = "请至应用商店更新游戏！";
	private static final String soft_updating = "正在更新";
	private static final String soft_update_noapk = "找不到APK文件！";
	private static final String soft_update_no_wifi = "注意：当前不在Wifi网络中";

	private static final String soft_update_ok = "确定";
	private static final String soft_update_cancel = "取消";
	
	private String m_URL;
	
	private String m_openURL;

	private ProgressDialog mDownloadProgress;
	
	/**
	 * Bytes read so far and the total expected; the handler shows both in KB by dividing by 1024.
	 */
	private int progress;
	private int progressMax;
	private boolean cancelUpdate = false;
	private String mSavePath;
	private String mTestSavePath;

	private Activity mActivity;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the thread that creates this
	 * UpdateManager. That thread needs a Looper, and the dialog and toast calls here need it to be
	 * the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				//正在下载
				case DOWNLOADING:
					mDownloadProgress.setProgress(progress/1024);
					break;
				case DOWNLOAD_FINISH:
					// Forces the bar to full before installing, so a 5,242,880-byte file shows
					// 5120/5120KB.
					mDownloadProgress.setProgress(progressMax/1024);
					installApk();
					break;
				case DOWNLOAD_START:
					mDownloadProgress.setMax(progressMax/1024);
					break;
				case LOGMSG:
					Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				case EXCEPTION:
					Exception ob = (Exception)msg.obj;
					Toast.makeText(mActivity, ob.getMessage(), Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
		}
		};

	public UpdateManager(Activity context) {
		mActivity = context;
	}

	/**
	 * Chooses one path: an empty URL goes straight to the fallback page and a "tips:" prefix shows
	 * the text after it, so "tips:Server busy" shows "Server busy". Otherwise noConfirm skips the
	 * prompt, and without it the user is asked first.
	 */
	public void run(String URL, String openURL, boolean noConfirm) {
		m_URL = URL;
		m_openURL = openURL;
		if(URL.isEmpty()){
        	tryOpenURL();
        }
		else if(m_URL.startsWith("tips:")){
			showAlertDialog(m_URL.substring(5));
        }
		else if(noConfirm) {
			showDownloadDialog();
		}
		else {
        	showNoticeDialog();
        }
	}
	
	
	/**
	 * Fallback when no download is possible: opens m_openURL in a viewer and finishes the
	 * Activity, or shows a toast if the URL is empty.
	 */
	private void tryOpenURL(){
		if(m_openURL.isEmpty()){
			SendLogMessage(soft_update_nourl);
		}
		else{
			Uri uri = Uri.parse(m_openURL);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			mActivity.startActivity(it);
			mActivity.finish();
		}
	}

	private void SendExceptionMessage(Exception e){
		Message msg = new Message();
		msg.obj = e;
		msg.what = EXCEPTION;
		mHandler.sendMessage(msg);
	}

	private void SendLogMessage(String s){
		Message msg = new Message();
		msg.obj = s;
		msg.what = LOGMSG;
		mHandler.sendMessage(msg);
	}
	
	private void exit(){
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Returns false when there is no active network as well as on mobile data, so the prompt adds
	 * the no-Wi-Fi note in both cases.
	 */
	private boolean isWifi() {
		ConnectivityManager connectivityManager = 
				(ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
	    if (activeNetInfo != null	&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
	        return true;
	    }
	    return false;
	}
	
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(soft_update_title);
		if(isWifi()){
			builder.setMessage(soft_update_info);
		}
		else {
			builder.setMessage(soft_update_info + "\n" + soft_update_no_wifi);
		}
		builder.setPositiveButton(soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exit();
			}
		});
		// Not cancelable, so the only ways out are updating or exiting the process.
		builder.setCancelable(false);
		builder.show();
	}

	private void showAlertDialog(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(soft_update_title);
		builder.setMessage(text);
		builder.setPositiveButton(soft_update_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tryOpenURL();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	private void showDownloadDialog() {
		mDownloadProgress = new ProgressDialog(mActivity);
		mDownloadProgress.setTitle(soft_updating);
		mDownloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadProgress.setCancelable(true);
		mDownloadProgress.setCanceledOnTouchOutside(false);
		mDownloadProgress.setProgressNumberFormat("%1d/%2dKB");
		mDownloadProgress.setButton(DialogInterface.BUTTON_NEGATIVE,
				soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton){
						cancelUpdate = true;						
						exit();
					}
				});
		mDownloadProgress.show();
		// The dialog must exist before the thread starts, since the handler updates
		// mDownloadProgress on every message.
		downloadApk();
	}

	private void downloadApk() {
		new downloadApkThread().start();
	}

	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory() +"/";

					//获取外置SD卡路径
					try {
						// A test.apk in the app's external files directory skips the network: its
						// length becomes the total, and START then FINISH are posted at once so
						// that installApk uses mTestSavePath. Errors in this check are ignored and
						// the normal download proceeds.
						String backTestFilePath = mActivity.getExternalFilesDir("").getAbsolutePath()+"/test.apk";
						File testFile = new File(backTestFilePath);
						if (testFile.exists())
						{
							mTestSavePath = backTestFilePath;
							int length = (int)testFile.length();
							progressMax = length;
							mHandler.sendEmptyMessage(DOWNLOAD_START);
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							return;
						}
					} catch (Exception e) {
					}
					
					mSavePath = sdpath + "download";
					URL url = new URL(m_URL);
					conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// getContentLength returns -1 when the server sends no length, which the
					// handler shows as a 0KB maximum after integer division.
					int length = conn.getContentLength();
					progressMax = length;
					mHandler.sendEmptyMessage(DOWNLOAD_START);

					is = conn.getInputStream();
					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdir();
					}
					// The APK is written to the download folder in a file named after the package;
					// installApk rebuilds the same path.
					File apkFile = new File(mSavePath, mActivity.getPackageName());
					fos = new FileOutputStream(apkFile);
					byte buf[] = new byte[1024];
					do {
						int numread = is.read(buf);
						progress += numread;
						mHandler.sendEmptyMessage(DOWNLOADING);
						// A read of zero or less ends the loop and posts DOWNLOAD_FINISH, which
						// installs on the handler thread.
						if (numread <= 0) {
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);
					fos.close();
					is.close();
				}
				else {
					tryOpenURL();
				}
			} catch (Exception e) {
				// Any failure closes what was opened, falls back to the store URL and toasts the
				// exception's message.
				try {
					if (fos != null) fos.close();
					if (is != null) is.close();
				} catch (Exception closeError) {
				}
				if (conn != null) conn.disconnect();
				tryOpenURL();
				SendExceptionMessage(e);
			}
		}
	};

	private void installApk() {
		File apkfile;
		if(mTestSavePath != null && !mTestSavePath.isEmpty()){
			apkfile = new File(mTestSavePath);
		}
		else {
			apkfile = new File(mSavePath, mActivity.getPackageName());
		}
		if (!apkfile.exists()) {
			SendLogMessage(soft_update_noapk);
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			String authority = mActivity.getPackageName() + ".fileProvider";
			Uri contentUri = FileProvider.getUriForFile(mActivity.getApplicationContext(), authority, apkfile);
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			mActivity.startActivity(intent);
		}else {
			intent.setDataAndType(
					Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			mActivity.startActivity(intent);
			mActivity.finish();
		}
	}
 
}
