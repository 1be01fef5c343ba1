package com.lt.plugin;

import android.os.Bundle;

/** The host app's own PluginActivity, as the tests and the example run it. */
public class HostActivity extends PluginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the window is built with this theme.
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
    }
}
