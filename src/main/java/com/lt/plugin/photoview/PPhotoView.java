/*
 * Opens PhotoViewer with the options serialized to JSON in the com.lt.plugin.K_OPTION extra. A
 * null context does nothing, and a null or empty photo list shows a toast instead.
 */
package com.lt.plugin.photoview;

import android.content.Context;
import android.content.Intent;

import com.lt.plugin.PluginUtils;
import com.lt.plugin.PhotoViewPlugin;

public class PPhotoView implements PhotoViewPlugin {

    @Override
    public void showPhotos(Context ctx, PhotoViewPlugin.PhotoOptions options) {
        if (ctx == null) return;
        if (options == null || options.photos == null || options.photos.size() == 0) {
            PluginUtils.showToast(ctx, "No photo item to show");
            return;
        }
        Intent intent = new Intent(ctx, PhotoViewer.class);
        intent.putExtra("com.lt.plugin.K_OPTION", PluginUtils.toJson(options));
        ctx.startActivity(intent);
    }
}
