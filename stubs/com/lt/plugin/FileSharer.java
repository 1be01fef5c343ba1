// Stand-in for the host app's plug-in SDK (not served by any registry): the host's sharer of files by url.
package com.lt.plugin;

import android.content.Context;

import java.util.List;

public interface FileSharer {

    void share(Context context, String title, List<String> urls);
}
