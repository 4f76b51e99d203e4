/*
 * Shows an update prompt with a change log and, if the user accepts, downloads a new APK over HTTP
 * to external storage and opens the package installer on it. The constructor stores the download
 * URL, name and expected size. The dialog's positive button starts a DownloadVerTask with the
 * version name. The task shows a horizontal progress dialog, streams the response to a fixed file,
 * and publishes the running byte count. When it finishes it either shows a failure toast or calls
 * installApk with the saved path. The outer class and the task share the progress dialog field.
 */
package com.weltemex.cuizuanfang.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * APP检查版本更新
 */
public class CheckVerUtil {
	private static final String TAG = CheckVerUtil.class.getName();
	Context context;
	private String appurl;
	private String appname;
	/**
	 * Expected download size in bytes, cast to int as the progress bar maximum.
	 */
	private long appsize;

	private ProgressDialog progDlgDownloadApk;

	private AlertDialog dlgVersion;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public CheckVerUtil(Context context, String appurl, String appname,
			long appsize) {
		this.context = context;
		this.appurl = appurl;
		this.appname = appname;
		this.appsize = appsize;
	}

	/**
	 * 显示升级提示框(版本发布)
	 * 
	 * @param context
	 * @param appVersionName
	 * @param appChangeLog
	 */
	public void showVersionDlg(final Context context,
			final String appVersionName, String appChangeLog) {
		// The dialog is kept in a field so the positive listener can cancel it; the negative
		// listener cancels the dialog it is handed instead.
		dlgVersion = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("更新提示")
				.setMessage(appChangeLog)
				.setPositiveButton("升级", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dlgVersion.cancel();
						// A new task is built on each click because an AsyncTask instance can
						// execute only once.
						new DownloadVerTask(context).execute(appVersionName);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		dlgVersion.show();
	}

	/**
	 * 安装APK
	 * 
	 * @param context
	 * @param apkPath
	 */
	private void installApk(Context context,String apkPath) {
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		File fileApk = new File(apkPath);
		// The package-archive MIME type makes the system route the file to its installer.
		intent.setDataAndType(Uri.fromFile(fileApk),"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 下载APK异步任务
	 */
	class DownloadVerTask extends AsyncTask<String, Integer, Integer> {
		private int currDownSize = 0;
		private String apkPath;
		private String versionInfo;
		private Context context;

		public DownloadVerTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// 显示进度窗体
			progDlgDownloadApk = new ProgressDialog(context);
			progDlgDownloadApk.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progDlgDownloadApk.setTitle("正在现在更新包");
			progDlgDownloadApk.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			versionInfo = params[0];

			// 设置进度条最大值
			progDlgDownloadApk.setMax((int) appsize);

			// Default RESULT_SUCCESS
			Integer resCode = 0;

			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				return -1;
			}

			DefaultHttpClient mDefaultHttpClient = new DefaultHttpClient();
			HttpGet mHttpGet = new HttpGet(appurl);

			FileOutputStream os = null;

			try {
				HttpResponse mHttpResponse = mDefaultHttpClient
						.execute(mHttpGet);
				HttpEntity mHttpEntity = mHttpResponse.getEntity();
				if (mHttpResponse.getStatusLine().getStatusCode() != 200) {
					// HTTP RESULT ERROR
					return -3;
				}

				InputStream is = mHttpEntity.getContent();
				// 保存文件到SD卡
				apkPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/HealthCabin.apk";
				File apkFile = new File(apkPath);
				os = new FileOutputStream(apkFile);

				int readBytes = -1;
				byte[] buffer = new byte[1024];
				// Copies in 1024-byte chunks; a 3500-byte body takes reads of 1024, 1024, 1024 and
				// 428 and publishes 1024, 2048, 3072, 3500.
				while ((readBytes = is.read(buffer)) != -1) {
					os.write(buffer, 0, readBytes);
					currDownSize += readBytes;

					publishProgress(currDownSize);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return -2;
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			} finally {
				// os is still null when the task returns early on a bad status, so only an opened
				// stream is closed.
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Shuts the connection manager on every exit path, including the early returns
				// inside the try block.
				mDefaultHttpClient.getConnectionManager().shutdown();
			}

			return resCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The progress dialog is closed before the result is reported.
			if (progDlgDownloadApk != null && progDlgDownloadApk != null
					&& progDlgDownloadApk.isShowing()) {
				progDlgDownloadApk.cancel();
			}

			if (result != 0) {
				Toast.makeText(context, "抱歉，下载安装包失败，请稍后重试",
						Toast.LENGTH_LONG).show();
			} else {
				installApk(context,apkPath);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] is the cumulative byte count, measured against the maximum set from
			// appsize.
			progDlgDownloadApk.setProgress(values[0]);
		}
	}
}
