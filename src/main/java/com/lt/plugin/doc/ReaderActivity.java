/*
 * Downloads the document named by the intent's URL and shows it in a TbsReaderView, or shows a
 * failure panel with a share button. onCreate reads the intent and calls loadFile, which sends the
 * cookies stored for the URL as a Cookie header and starts a DocDownloader. The downloader's
 * listener shows progress or failure in the message view and hands the finished path to showFile.
 * showFile removes the loading view, opens the file when its extension passes the TBS checks, and
 * enables the toolbar share item unless the intent turned it off. onDestroy stops the reader and
 * releases the downloader.
 */
package com.lt.plugin.doc;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lt.plugin.PluginUtils;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ReaderActivity extends AppCompatActivity {

	private Toolbar toolbar = null;
	private TbsReaderView readerView = null;
	private DocDownloader downloader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reader);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}
		// The URL comes from the intent data that Doc.openDocument sets.
		String url = getIntent().getData().toString();
		String name = getIntent().getStringExtra("_k_filename");
		String type = getIntent().getStringExtra("_k_mimetype");
		loadFile(url, name, type);
	}

	@Override
	protected void onDestroy() {
		if (readerView != null) {
			readerView.onStop();
		}
		// Stops polling and unregisters the downloader's notification receiver.
		downloader.release();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// showFile makes the first item of this menu visible and uses it to share the downloaded
		// file.
		getMenuInflater().inflate(R.menu.reader, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void loadFile(String url, String name, String mimeType) {
		if (TextUtils.isEmpty(name)) {
			// With no name given, one is guessed from the URL; it becomes both the title and the
			// file name saved in Downloads.
			name = URLUtil.guessFileName(url, "", "");
		}
		setTitle(name);
		Map<String, String> heads = null;

		// Cookies stored for the URL are sent as a Cookie header; when there are none, heads stays
		// null and no headers are added.
		CookieManager cm = CookieManager.getInstance();
		if (cm != null) {
			String cookie = cm.getCookie(url);
			if (!TextUtils.isEmpty(cookie)) {
				heads = new HashMap<>();
				heads.put("Cookie", cookie);
			}
		}
		final TextView message = (TextView) findViewById(R.id.message);
		downloader = DocDownloader.create(this, name, url, mimeType, heads);
		downloader.setListener(new DocDownloader.DownloadListener() {
			@Override
			public void onPrepare() {

			}

			@Override
			public void onProgress(long loaded, long total) {
				// Sizes are shown in KB by integer division, so 1536000 of 3072000 bytes show as
				// 1500 and 3000.
				message.setText(getString(R.string.plugin_doc_downloading2, (loaded / 1024), (total / 1024)));
			}

			@Override
			public void onComplete(String path, long total) {
				// The path is the one DownloadManager reports, which can differ from the requested
				// name.
				showFile(path);

			}

			@Override
			public void onFailed() {
				message.setText(getString(R.string.plugin_doc_downloadfail, url));

			}
		});
		downloader.start();
	}

	/**
	 * Returns null when path is null or the retriever cannot read the file, as for documents;
	 * callers then go by the file extension.
	 */
	public static String getMimeType(String path) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			if (path != null) {
				mmr.setDataSource(path);
				return mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				// Runs in finally, so the retriever is also released after the return inside try.
				mmr.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	void showFile(final String path) {
		ViewGroup content = (ViewGroup) findViewById(R.id.reader_contaner);
		View loading = findViewById(R.id.loading);
		// The loading view is removed in every case, before the reader or the failure panel
		// appears.
		content.removeView(loading);

		boolean can = !TextUtils.isEmpty(path);
		if (can) {
			String format = path;
			// A file needs an extension to be shown: ".../Download/report.docx" gives "docx",
			// which TbsReaderView.isSupportExt then checks.
			int indexOfSuffix = format.lastIndexOf(".");
			if (indexOfSuffix >= 0 && indexOfSuffix < format.length()) {
				can = true;
				format = format.substring(indexOfSuffix + 1).toLowerCase();
			} else {
				can = false;// 文件没有文件扩展名，不支持
			}
			if (can)
				can = TbsReaderView.isSupportExt(this, format);
		}
		if (can) {
			readerView = new TbsReaderView(this, new TbsReaderView.ReaderCallback() {
				@Override
				public void onCallBackAction(Integer actionType, Object args, Object result) {
					Log.d("YM:TbsReaderView", actionType + " args:" + args + " result:" + result);
				}
			});
			content.addView(readerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			Bundle bundle = new Bundle();
			bundle.putString("filePath", path);
			// The reader gets the file path and uses the external storage root as its temp path.
			bundle.putString("tempPath", Environment.getExternalStorageDirectory().getPath());
			// The extension is taken again here without lowercasing and passed to preOpen.
			String format = path;
			int indexOfSuffix = format.lastIndexOf(".");
			if (indexOfSuffix >= 0 && indexOfSuffix < format.length()) {
				format = format.substring(indexOfSuffix + 1);
			}
			can = readerView.preOpen(format, false);
			Log.d("YM:TbsReaderView", "preOpen:" + can);
			// If preOpen refuses, the reader view is removed and can stays false, so the failure
			// panel below is shown.
			if (can) {
				readerView.openFile(bundle);
			} else {
				content.removeView(readerView);
			}
		}
		if (!can) {
			ViewGroup g = (ViewGroup) findViewById(R.id.reader_failed);
			// The panel names only the part after the last slash, so ".../Download/a.xyz" shows as
			// "a.xyz".
			int spIndex = path.lastIndexOf("/");
			String name = path.substring(spIndex + 1);
			String msg = getString(R.string.plugin_doc_failed, name);
			TextView tv = (TextView) g.findViewById(R.id.message_failed);
			tv.setText(msg);
			g.setVisibility(View.VISIBLE);
			g.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share(path);
				}
			});
		}
		// Defaults to true, as in Doc.open; when set, item 0 of the reader menu is shown and
		// shares the downloaded file.
		boolean showShareButton = getIntent().getBooleanExtra("_k_showsharebutton", true);
		if (showShareButton) {
			toolbar.getMenu().getItem(0).setVisible(true);
			toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					share(path);
					return true;
				}
			});
		}
	}

	private void share(String path) {
		// The MIME type comes from the media retriever first, then from the lowercased extension
		// through MimeTypeMap (for example "a.PDF" gives "application/pdf"), and finally falls
		// back to text/plain.
		String type = getMimeType(path);
		if (TextUtils.isEmpty(type)) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					path.substring(path.lastIndexOf(".") + 1).toLowerCase());
		}
		if (TextUtils.isEmpty(type)) {
			type = "text/plain";
		}
		// The file is passed as the EXTRA_STREAM Uri built by PluginUtils.getUri.
		Uri dataUri = PluginUtils.getUri(this, new File(path));
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, dataUri);
		intent.setType(type);
		// A failure to start the chooser is printed and ignored.
		try {
			startActivity(Intent.createChooser(intent, getResources().getText(R.string.plugin_doc_shareto)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
