// Stand-in for the host app's plug-in SDK (not served by any registry): where a plug-in's reply goes.
package com.lt.plugin;

public interface PluginCallback {

    void callback(Object result);
}
