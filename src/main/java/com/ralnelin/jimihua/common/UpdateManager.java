/*
 * Keeps one shared updater that downloads a new app package and hands it to the system installer.
 * Callers use it in order: checkApp records the page context, setApkUrl records the new version's
 * address, code and flag, and showDownloadDialog opens the progress dialog and starts the
 * download, or does nothing when no new version was flagged. A background thread streams the
 * package into a file named by the version code. It reports to a main-looper Handler: progress
 * messages refresh the dialog, completion dismisses it and opens the installer, and failure
 * dismisses it and shows a toast. The cancel button sets interceptFlag, which the thread checks
 * before every read.
 */
package com.ralnelin.jimihua.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnelin.jimihua.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用更新：记录新版本的下载地址，下载对话框中显示进度，下载完成后交给系统安装
 */
public class UpdateManager {

	/**
	 * Message codes the download thread sends to mHandler; no other codes are acted on.
	 */
	private static final int DOWN_UPDATE = 1;// 下载进度
	private static final int DOWN_OVER = 2;// 下载完成
	private static final int DOWN_FAIL = 3;// 下载失败

	/**
	 * Built eagerly, so every caller shares the same context, version fields and dialog.
	 */
	private static final UpdateManager updateManager = new UpdateManager();

	/**
	 * Context from the last checkApp call; inflating the dialog, the toast and starting the
	 * installer all use it, so checkApp must come before showDownloadDialog.
	 */
	private Context mContext;

	private String apkUrl;// 下载地址
	private int versionCode;// 新版本编码
	private boolean hasNewVersion;// 是否有新版本可下载

	private Dialog downloadDialog;
	private ProgressBar mProgress;
	private TextView mProgressText;

	private File apkFile;
	/**
	 * Percentage from 0 to 100, written by the download thread and read by the handler when a
	 * DOWN_UPDATE message arrives.
	 */
	private int progress;
	/** 取消下载标识，下载线程每读一次检查一次 */
	private volatile boolean interceptFlag;

	/**
	 * Bound to the main looper so the dialog views are only touched on the UI thread, although
	 * every message comes from the download thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// Shows whatever value the thread wrote last, so several queued updates may show
				// the same number.
				mProgress.setProgress(progress);
				mProgressText.setText(progress + "%");
				break;
			case DOWN_OVER:
				// The dialog is closed before the installer opens so it is not left behind the
				// install screen.
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				Toast.makeText(mContext, R.string.network_request_failed, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private UpdateManager() {
	}

	public static UpdateManager getUpdateManager() {
		return updateManager;
	}

	/**
	 * 记录发起检查的页面，下载对话框显示在该页面上
	 * 
	 * @param context
	 *            页面
	 * @param parent
	 *            页面中的视图
	 */
	public void checkApp(Context context, View parent) {
		// Only the context is kept.
		this.mContext = context;
	}

	/**
	 * 设置新版本信息
	 * 
	 * @param apkUrl
	 *            下载地址
	 * @param updateLog
	 *            更新说明（由调用处的对话框显示）
	 * @param versionCode
	 *            新版本编码
	 * @param hasNewVersion
	 *            是否有新版本可下载
	 */
	public void setApkUrl(String apkUrl, String updateLog, int versionCode, boolean hasNewVersion) {
		// The update log is not stored.
		this.apkUrl = apkUrl;
		this.versionCode = versionCode;
		this.hasNewVersion = hasNewVersion;
	}

	/**
	 * 显示下载进度对话框并开始下载
	 */
	public void showDownloadDialog() {
		// Without the new-version flag, neither the dialog nor the download starts.
		if (!hasNewVersion) {
			return;
		}
		View view = View.inflate(mContext, R.layout.view_down_app_progress, null);
		mProgress = (ProgressBar) view.findViewById(R.id.update_progress);
		mProgressText = (TextView) view.findViewById(R.id.update_progress_text);
		Button cancelBt = (Button) view.findViewById(R.id.bt_dialog_down_cancle);
		cancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loop stops at its next check, and the thread then deletes the partial file
				// without sending a message, so the dialog is dismissed here.
				interceptFlag = true;
				downloadDialog.dismiss();
			}
		});
		// Reset because the shared instance may still hold the percentage of an earlier download.
		progress = 0;
		mProgress.setProgress(progress);
		mProgressText.setText(progress + "%");

		downloadDialog = new Dialog(mContext, R.style.readerDialog);
		downloadDialog.setContentView(view);
		// Back cannot close the dialog; only the cancel button, completion or failure do.
		downloadDialog.setCancelable(false);
		downloadDialog.show();

		downloadApk();
	}

	/**
	 * 在后台线程下载 apk
	 */
	private void downloadApk() {
		// A previous cancel leaves the flag true, which would stop this download before its first
		// read.
		interceptFlag = false;
		File dir = new File(AppConfig.SDPATH + "update/");
		dir.mkdirs();
		// For example, version code 23 gives update/jimihua_23.apk under AppConfig.SDPATH.
		// Downloading the same version again overwrites that file.
		apkFile = new File(dir, "jimihua_" + versionCode + ".apk");
		// Copied into finals so the thread keeps this call's values even if setApkUrl runs again.
		final String url = apkUrl;
		final File file = apkFile;
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.connect();
					// -1 when the server sends no length; progress messages are then skipped and
					// the bar stays at 0 until completion.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					int count = 0;
					byte[] buf = new byte[4096];
					int numread;
					// The flag is checked before each read. read returns -1 at the end of the
					// stream, which ends the loop.
					while (!interceptFlag && (numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						if (length > 0) {
							// The product is taken as long so it cannot overflow. For example,
							// 1,048,576 of 4,194,304 bytes gives 25. One message is sent per chunk
							// of up to 4096 bytes.
							progress = (int) (count * 100L / length);
							mHandler.sendEmptyMessage(DOWN_UPDATE);
						}
					}
					fos.close();
					is.close();
					// A cancel that arrives while the last chunk is being written still deletes
					// the file and skips the installer.
					if (interceptFlag) {
						// 取消下载：删除未下载完的文件
						file.delete();
					} else {
						mHandler.sendEmptyMessage(DOWN_OVER);
					}
				} catch (IOException e) {
					e.printStackTrace();
					file.delete();
					// After a cancel the dialog is already gone, so no failure toast is shown.
					if (!interceptFlag) {
						mHandler.sendEmptyMessage(DOWN_FAIL);
					}
				} finally {
					// Runs on success, cancel and failure alike.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * 安装下载好的 apk
	 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The archive MIME type makes the system open its package installer for the file.
		// FLAG_ACTIVITY_NEW_TASK allows starting it from a context that is not an activity.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
