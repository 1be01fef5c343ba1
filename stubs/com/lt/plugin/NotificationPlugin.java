// Stand-in for the host app's plug-in SDK (not served by any registry): the notification plug-in's calls.
package com.lt.plugin;

import org.json.JSONObject;

public interface NotificationPlugin {

    void notify(JSONObject options, PluginActivity activity, PluginCallback callback);

    void setBadge(JSONObject options, PluginActivity activity, PluginCallback callback);

    void getBadge(JSONObject options, PluginActivity activity, PluginCallback callback);

    void requestAuth(JSONObject options, PluginActivity activity, PluginCallback callback);
}
