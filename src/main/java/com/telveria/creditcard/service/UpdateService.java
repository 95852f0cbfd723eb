/*
 * Runs an APK download as a started service and reports its progress to the rest of the app
 * through broadcasts. onStartCommand reads the URL from the intent extra and ignores new requests
 * while isDownloading is set. Otherwise it calls downLoad, which passes the URL and a fixed path
 * on external storage to DownloadFile. The callback broadcasts a percentage on each progress step,
 * and -1 on failure or when storage is not mounted. Success and failure both clear the flag and
 * stop the service.
 */
package com.telveria.creditcard.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.telveria.creditcard.retrofit.DownloadFile;
import com.orhanobut.logger.Logger;

import java.util.Date;

public class UpdateService extends Service {

	/**
	 * Set in onStartCommand and cleared only by the download callbacks or the unmounted-storage
	 * branch, so requests are ignored until the current download ends.
	 */
	private boolean isDownloading = false;
	private String mUrl;
	/**
	 * Start time in milliseconds, read by onSuccess to log the elapsed time.
	 */
	Long startTime;

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {
			// The URL is read before the busy check, so a request that arrives mid-download still
			// overwrites mUrl, even though it starts nothing.
			mUrl = intent.getStringExtra("apkUrl");
		} catch (Exception e) {
		}

		// 正在下载时不再开始第二次下载
		if (isDownloading) {
			return START_NOT_STICKY;
		}
		isDownloading = true;
		 startTime = new Date().getTime();
		Logger.i("开始下载 : "+startTime);

		downLoad();
		Toast.makeText(UpdateService.this,"正在下载更新",Toast.LENGTH_LONG).show();
		// 被系统杀死后不重启：重启时intent为null，没有下载地址
		return START_NOT_STICKY;
	}

	/**
	 * 下载APK的方法
	 */
	private void downLoad() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			DownloadFile downloadApk = new DownloadFile(null);
			downloadApk.downloadFile(mUrl, Environment.getExternalStorageDirectory() + "/huanlema.apk", new DownloadFile.FileDownloadCallback() {

				@Override
				public void onProcess(long downLoadFileSize, long totalSize) {
					Intent intent = new Intent();
					// Progress is downloaded times 100 divided by total, in long arithmetic before
					// the int cast; e.g. 512 of 2048 bytes gives 25.
					int count = (int) (downLoadFileSize * 100 / totalSize);
					intent.putExtra("count", count);
					intent.setAction("com.telveria.creditcard.service.UpdateService");
					sendBroadcast(intent);
				}

				@Override
				public void onSuccess() {
					Long endTime = new Date().getTime();
					Logger.i("下载完成 : "+endTime);
					Logger.i("共耗时 : "+(endTime-startTime));
					isDownloading = false;
					stopSelf();
				}

				@Override
				public void onFailure() {
					Intent intent = new Intent();
					// A count of -1 tells receivers that the download failed, distinct from the 0
					// to 100 progress values.
					intent.putExtra("count", -1);
					intent.setAction("com.telveria.creditcard.service.UpdateService");
					sendBroadcast(intent);
					isDownloading = false;
					stopSelf();
				}
			});

		} else {
			Toast.makeText(UpdateService.this, "SD卡不可用", Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.putExtra("count", -1);
			intent.setAction("com.telveria.creditcard.service.UpdateService");
			sendBroadcast(intent);
			isDownloading = false;
			stopSelf();
		}
	}

}
