/*
 * Runs the update flow in three steps. checkUpdateInfo asks the user, then showDownloadDialog
 * shows a progress dialog and starts a worker thread. The worker streams the file into update.apk
 * and posts progress, completion or failure to a main-thread handler. The worker and the UI share
 * the progress and interceptFlag fields, and the cancel button only sets interceptFlag, which the
 * read loop checks before each chunk.
 */
package com.alsatix.ui.acticity.Update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.alsatix.R;
import com.alsatix.ui.acticity.set.SetActivity;
import com.alsatix.utils.ToastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新：提示有新版本，确认后把 SetActivity.apkurl 下载到应用的文件目录，并显示进度
 */
public class UpdateManager {

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private Context mContext;
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	private int progress;
	// 取消下载
	private boolean interceptFlag = false;

	/**
	 * Bound to the main looper, so only this handler touches the dialog and progress bar, never
	 * the worker thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				ToastManager.getInstance(mContext).showToast("下载完成");
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				ToastManager.getInstance(mContext).showToast("下载失败");
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	// 检查更新：提示用户有新版本
	public void checkUpdateInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage("有最新的软件包哦，亲快下载吧~");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * mProgress and downloadDialog are assigned before the thread starts, so the handler always
	 * has views to update.
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				interceptFlag = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		new Thread(mdownApkRunnable).start();
	}

	// 后台线程下载安装包
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// The URL is read from the static SetActivity.apkurl when the thread runs, not
				// when the manager is created.
				HttpURLConnection conn = (HttpURLConnection) new URL(SetActivity.apkurl).openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File apkFile = new File(mContext.getFilesDir(), "update.apk");
				// Opening the stream replaces any earlier update.apk in the app's private files
				// directory.
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte buf[] = new byte[1024];
				int numread;
				// Stops at end of stream (read returns -1) or once cancel has set interceptFlag.
				// After a cancel no message is sent, because the cancel button already dismissed
				// the dialog.
				while (!interceptFlag && (numread = is.read(buf)) > 0) {
					count += numread;
					// Content length is -1 when the server does not report it, and progress then
					// keeps its last value. The float cast stops the ratio from truncating to 0:
					// 512000 of 2048000 bytes gives 25.
					if (length > 0) {
						progress = (int) (((float) count / length) * 100);
					}
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					fos.write(buf, 0, numread);
				}
				fos.close();
				is.close();
				conn.disconnect();
				if (!interceptFlag) {
					mHandler.sendEmptyMessage(DOWN_OVER);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any error, such as a bad URL or an I/O failure, dismisses the dialog and shows
				// the failure toast.
				mHandler.sendEmptyMessage(DOWN_FAIL);
			}
		}
	};
}
