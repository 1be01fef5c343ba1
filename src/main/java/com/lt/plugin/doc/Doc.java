/*
 * Implements FileOpener for documents: isSupported judges a path by its extension, and
 * openDocument asks for storage read and write permission, then starts ReaderActivity with the URL
 * as the intent data and the name, MIME type and share flag as extras. canOpen and open are the
 * JSON entry points: they read "url" (and "showShareButton") and return the boolean result through
 * ResultSender.
 */
package com.lt.plugin.doc;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lt.plugin.FileOpener;
import com.lt.plugin.PluginActivity;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.ResultSender;
import com.tencent.smtt.sdk.TbsReaderView;

import org.json.JSONObject;

public class Doc implements FileOpener {

	@Override
	public boolean isSupported(Context context, String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		String format = path;
		int indexOfSuffix = format.lastIndexOf(".");
		if (indexOfSuffix >= 0 && indexOfSuffix < format.length()) {
			format = format.substring(indexOfSuffix + 1).toLowerCase();
		}
		// The format is wrapped in commas so that only whole extensions match; anything not matched
		// falls back to the TBS check.
		String formats = ",pdf,txt,doc,docx,ppt,pptx,xls,xlsx,rtf,cvs,";
		if (formats.contains("," + format + ",")) {
			return true;
		}
		return TbsReaderView.isSupportExt(context, format);
	}

	@Override
	public boolean openDocument(Context context, String url, String name, String mimeType, boolean showShareButton) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		// Permissions are requested through PluginActivity, so any other context gets false and
		// nothing starts.
		if (!(context instanceof PluginActivity)) {
			return false;
		}
		PluginActivity activity = (PluginActivity) context;

		activity.requestPermissions(new PluginActivity.PermissionCallback() {
			@Override
			public void onResult(boolean accept) {
				if (!accept) {
					return;
				}
				Intent intent = new Intent(context, ReaderActivity.class);
				intent.setData(Uri.parse(url));
				// ReaderActivity reads these keys: the file name and MIME type in onCreate, and
				// the share flag in showFile.
				intent.putExtra("_k_showsharebutton", showShareButton);
				intent.putExtra("_k_filename", name);
				intent.putExtra("_k_mimetype", mimeType);
				context.startActivity(intent);
			}
		}, R.string.plugin_no_perm_file, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// True means the permission request was made; if permission is refused, the callback just
		// returns and no reader opens.
		return true;
	}

	public void canOpen(JSONObject params, PluginActivity context, PluginCallback cb) {
		ResultSender.send(isSupported(context, params.optString("url")), cb);
	}

	public void open(JSONObject params, PluginActivity context, PluginCallback cb) {
		// Name and MIME type are null, so ReaderActivity guesses the file name from the URL; the
		// share button defaults to shown.
		ResultSender.send(openDocument(context, params.optString("url"), null, null,
				params.optBoolean("showShareButton", true)), cb);
	}

}
