/*
 * Downloads one URL into the public Downloads folder through the system DownloadManager and
 * reports to a DownloadListener. create builds the instance and registers a receiver that opens
 * the system downloads list when the download notification is clicked. The listener must be set
 * before start for onPrepare to reach it. start enqueues the request and begins polling: a
 * main-looper Runnable queries the download's row every 250 ms, reports progress while it runs,
 * and stops on success, failure or a missing row. release stops polling and unregisters the
 * receiver.
 */
package com.lt.plugin.doc;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.lt.plugin.PluginUtils;

import java.util.Map;

public class DocDownloader {

	public static interface DownloadListener {

		public void onPrepare();

		public void onProgress(long loaded, long total);

		public void onComplete(String path, long total);

		public void onFailed();
	}

	/**
	 * May be null; each place that calls it checks first.
	 */
	private DownloadListener listener;

	private boolean debug = false;

	/**
	 * Posted on the main-looper handler and reposted every 250 ms while downloading is true;
	 * stopPolling clears the flag and removes queued posts, which ends the loop.
	 */
	private final Runnable progressPoller = new Runnable() {
		@Override
		public void run() {
			pollStatus();
			if (downloading) {
				handler.postDelayed(progressPoller, 250L);
			}
		}
	};

	private DownloadManager downloadManager;
	/**
	 * Id returned by enqueue, and the only filter pollStatus queries by.
	 */
	private long downloadId;
	private boolean downloading;
	private BroadcastReceiver notificationClickReceiver;

	private final Context context;
	private final String fileName;
	private final String url;
	private final String mimeType;
	private final Map<String, String> headers;

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}
	/**
	 * Bound to the main looper, so polling and every listener callback made from it run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private DocDownloader(Context context, String fileName, String url, String mimeType,
						  Map<String, String> headers) {
		this.context = context;
		this.fileName = fileName;
		this.url = url;
		this.mimeType = mimeType;
		this.headers = headers;
	}

	public static DocDownloader create(Context context, String fileName, String url, String mimeType,
									   Map<String, String> headers) {
		DocDownloader d = new DocDownloader(context, fileName, url, mimeType, headers);
		// The receiver is registered at creation, so each instance needs release to unregister it.
		d.registerReceiver();
		return d;
	}

	private void registerReceiver() {
		notificationClickReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
					openDownloads();
				}
			}
		};
		PluginUtils.registerReceiver(context, notificationClickReceiver, DownloadManager.ACTION_NOTIFICATION_CLICKED);
	}

	public void openDownloads() {
		Intent i = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
		if (i.resolveActivity(this.context.getPackageManager()) != null) {
			context.startActivity(i);
		}
	}

	public void start() {
		// onPrepare runs synchronously, before anything is enqueued.
		if (listener != null) {
			listener.onPrepare();
		}
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(url);

		DownloadManager.Request request = new DownloadManager.Request(uri);
		// The destination is the public Downloads folder plus fileName; when that name is taken the
		// download manager saves under another, so pollStatus reads the path back on success.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
				.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED).setTitle(fileName)
				.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

		if (!TextUtils.isEmpty(mimeType)) {
			request.setMimeType(mimeType);
		}

		// Extra headers, such as the Cookie header that ReaderActivity passes, are added to the
		// request.
		if ((headers != null) && (headers.size() > 0)) {
			for (Map.Entry<String, String> entry : this.headers.entrySet()) {
				request.addRequestHeader(entry.getKey(), entry.getValue());
			}
		}
		try {
			downloadId = downloadManager.enqueue(request);
			// An id of 0 is taken as not queued, so no polling starts and no further callback
			// follows.
			if (downloadId != 0L) {
				startPolling();
			}
		} catch (IllegalArgumentException ex) {
			// The system download manager is probably disabled: point the user to its settings
			if (listener != null) {
				listener.onFailed();
			}
			Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			i.setData(Uri.parse("package:com.android.providers.downloads"));
			if (i.resolveActivity(this.context.getPackageManager()) != null) {
				context.startActivity(i);
			}
		}
	}

	private void pollStatus() {
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(this.downloadId);
		Cursor cursor = downloadManager.query(query);
		if ((cursor != null) && (cursor.moveToFirst())) {
			// Pending and paused statuses match no case, so nothing is reported and polling
			// continues.
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			log("下载状态：" + status);
			switch (status) {
			case DownloadManager.STATUS_SUCCESSFUL:
				stopPolling();
				// The saved file's path is read from the cursor, as it may differ from fileName.
				long total = cursor.getLong(cursor.getColumnIndex("total_size"));
				if (listener != null) {
					String path = Uri.parse(cursor.getString(cursor.getColumnIndex("local_uri"))).getPath();
					log(path);
					listener.onComplete(path, total);
				}
				break;
			case DownloadManager.STATUS_RUNNING:
				long bytesSoFar = cursor.getLong(cursor.getColumnIndex("bytes_so_far"));
				long totalSize = cursor.getLong(cursor.getColumnIndex("total_size"));

				// An unknown or zero size skips the progress callback and avoids dividing by zero;
				// 512000 of 1024000 bytes gives a rate of 0.5, which is only logged.
				if (totalSize > 0L) {
					float rate = 1.0F * bytesSoFar / totalSize;
					log(String.format("total:%s soFar:%s ", totalSize, bytesSoFar)
							+ rate);
					if (listener != null) {
						listener.onProgress(bytesSoFar, totalSize);
					}
				}
				break;
			case DownloadManager.STATUS_FAILED:
				stopPolling();
				if (listener != null) {
					listener.onFailed();
				}
				break;
			}
		} else {
			// No row for the id counts as a failure and ends polling.
			stopPolling();
			if (listener != null) {
				listener.onFailed();
			}
		}
		// Reached after every branch, so the cursor is closed once per poll.
		closeCursor(cursor);
	}

	private void closeCursor(Cursor cursor) {
		if ((cursor != null) && (!cursor.isClosed())) {
			cursor.close();
		}
	}

	private void log(String msg) {
		if (debug) {
			Log.e("YM-DOWNLOAD", msg);
		}
	}

	private void startPolling() {
		this.downloading = true;
		this.handler.post(this.progressPoller);
	}

	private void stopPolling() {
		// Clearing the flag also stops a run that is already in progress from posting itself
		// again.
		this.downloading = false;
		this.handler.removeCallbacks(this.progressPoller);
	}

	public void release() {
		try {
			// Exceptions are printed and ignored, for example when unregistering a receiver that
			// an earlier release already removed.
			stopPolling();
			context.unregisterReceiver(notificationClickReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
