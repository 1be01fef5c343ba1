// Stand-in for the host app's plug-in SDK (not served by any registry): the photo viewer plug-in and the
// options that the host fills from its JSON.
package com.lt.plugin;

import android.content.Context;

import java.util.List;

public interface PhotoViewPlugin {

    void showPhotos(Context ctx, PhotoOptions options);

    class PhotoItem {
        public String url;
        public String caption;
    }

    class PhotoOptions {
        public List<PhotoItem> photos;
        public int startPosition;
        /** 1 landscape, 2 portrait, anything else the default. */
        public int orientation;
        public boolean allowDownload;
        public boolean allowShare;
        public String shareTitle;

        /** No request is held back by these options: the caller's own answer stands. */
        public boolean isAllowed(int requestCode, boolean passCall) {
            return passCall;
        }
    }
}
