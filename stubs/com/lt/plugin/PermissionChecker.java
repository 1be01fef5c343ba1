// Stand-in for the host app's plug-in SDK (not served by any registry): asks a plug-in whether its permission is given.
package com.lt.plugin;

import android.content.Context;

public interface PermissionChecker {

    boolean isNotificationEnabled(Context context);
}
