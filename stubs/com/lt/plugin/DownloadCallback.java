// Stand-in for the host app's plug-in SDK (not served by any registry): the end of PluginUtils.download.
package com.lt.plugin;

public interface DownloadCallback<R, E> {

    void onComplete(R result, E error);
}
