// Stand-in for PhotoView 2's zoomable image view, which Maven Central does not serve: a plain ImageView
// with the constructors that layout inflation needs.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plain ImageView here, whereas the library's PhotoView zooms on pinch.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
