// Stand-in for the host app's plug-in SDK (not served by any registry): a plug-in that opens documents.
package com.lt.plugin;

import android.content.Context;

public interface FileOpener {

    boolean isSupported(Context context, String path);

    boolean openDocument(Context context, String url, String name, String mimeType, boolean showShareButton);
}
