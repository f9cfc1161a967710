// Stand-in for the AllenVersionChecker update library (v2): shows the update dialog and downloads the new build into the app's files.
package com.allenliu.versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadBuilder {
	private final UIData uiData;
	// Callers set these after executeMission, so they are read only when a button is pressed.
	private boolean silentDownload;
	private boolean showNotification;
	private boolean showDownloadFailDialog;
	private boolean forceRedownload;
	private ForceUpdateListener forceUpdateListener;

	public DownloadBuilder(UIData uiData) {
		this.uiData = uiData;
	}

	public DownloadBuilder setSilentDownload(boolean silentDownload) {
		this.silentDownload = silentDownload;
		return this;
	}

	public DownloadBuilder setShowNotification(boolean showNotification) {
		this.showNotification = showNotification;
		return this;
	}

	public DownloadBuilder setShowDownloadFailDialog(boolean showDownloadFailDialog) {
		this.showDownloadFailDialog = showDownloadFailDialog;
		return this;
	}

	public DownloadBuilder setForceRedownload(boolean forceRedownload) {
		this.forceRedownload = forceRedownload;
		return this;
	}

	public DownloadBuilder setForceUpdateListener(ForceUpdateListener forceUpdateListener) {
		this.forceUpdateListener = forceUpdateListener;
		return this;
	}

	/**
	 * Shows the update dialog; the context is an Activity.
	 */
	public void executeMission(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle(uiData.title)
				.setMessage(uiData.content)
				.setPositiveButton("立即下载", (dialog, which) -> download(context))
				.setNegativeButton("取消", (dialog, which) -> onNotUpdated())
				.setOnCancelListener(dialog -> onNotUpdated())
				.show();
	}

	/**
	 * The update did not happen: a forced update asks its listener to prompt again.
	 */
	private void onNotUpdated() {
		if (forceUpdateListener != null) {
			forceUpdateListener.onShouldForceUpdate();
		}
	}

	/**
	 * Fetches downloadUrl on a worker thread into getFilesDir(), under the URL's file name, and
	 * reports the outcome on the main thread.
	 */
	private void download(final Context context) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			File file = null;
			try {
				URL url = new URL(uiData.downloadUrl);
				String name = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
				file = new File(context.getFilesDir(), name.isEmpty() ? "update.apk" : name);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
					}
				} finally {
					connection.disconnect();
				}
				mainHandler.post(() -> Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show());
			} catch (IOException e) {
				if (file != null) {
					file.delete();
				}
				mainHandler.post(() -> onDownloadFailed(context));
			}
		}).start();
	}

	private void onDownloadFailed(Context context) {
		if (!showDownloadFailDialog) {
			onNotUpdated();
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("下载失败")
				.setMessage("新版本下载失败,请稍后重试")
				.setPositiveButton("确定", null)
				.setOnDismissListener(dialog -> onNotUpdated())
				.show();
	}
}
