// Stand-in for the host app's plug-in SDK (not served by any registry): the host's activity, which asks
// for runtime permissions on a plug-in's behalf.
package com.lt.plugin;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class PluginActivity extends AppCompatActivity {

    public interface PermissionCallback {
        void onResult(boolean accept);
    }

    private static final int REQUEST_PERMISSIONS = 1001;

    private PermissionCallback permissionCallback;
    private int rationaleStringId;

    /**
     * Answers at once when every permission is held; otherwise asks the user, and on a refusal shows
     * the rationale before answering false.
     */
    public void requestPermissions(PermissionCallback callback, int rationaleStringId, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onResult(true);
            return;
        }
        this.permissionCallback = callback;
        this.rationaleStringId = rationaleStringId;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCallback callback = permissionCallback;
        if (requestCode != REQUEST_PERMISSIONS || callback == null) {
            return;
        }
        permissionCallback = null;
        boolean accept = grantResults.length > 0;
        for (int result : grantResults) {
            accept &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (!accept) {
            PluginUtils.showToast(this, rationaleStringId);
        }
        callback.onResult(accept);
    }

    /** The host holds back no request of its own; subclasses may. */
    public boolean isAllowed(int requestCode, boolean passCall) {
        return passCall;
    }
}
