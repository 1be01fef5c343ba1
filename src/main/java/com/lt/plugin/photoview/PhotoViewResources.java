/*
 * Gives each photo viewer layout, view, slide animation and save-related string a named int
 * constant. Each value is copied from the generated R class. The constants are grouped into one
 * static nested holder class per resource kind, so code can refer to them as
 * PhotoViewResources.ViewIds.toolbar and the like.
 */
package com.lt.plugin.photoview;

/**
 * 图片查看插件的资源id
 */
public final class PhotoViewResources {

    public static final class LayoutIds {
        public static final int activity_photo_viewer = R.layout.activity_photo_viewer;
        public static final int photo_item = R.layout.photo_item;
    }

    /**
     * Each value is read from R.id when this holder class is initialised, so renaming a view in
     * the layout also needs the matching line here changed.
     */
    public static final class ViewIds {
        public static final int viewpager = R.id.viewpager;
        public static final int btn_close = R.id.btn_close;
        public static final int toolbar = R.id.toolbar;
        public static final int txt_count = R.id.txt_count;
        public static final int btn_down = R.id.btn_down;
        public static final int btn_share = R.id.btn_share;
        public static final int txt_text = R.id.txt_text;
    }

    public static final class AnimIds {
        public static final int slide_top_in = R.anim.slide_top_in;
        public static final int slide_top_out = R.anim.slide_top_out;
        public static final int slide_bottom_in = R.anim.slide_bottom_in;
        public static final int slide_bottom_out = R.anim.slide_bottom_out;
    }

    public static final class StringIds {
        public static final int plugin_photoview_save = R.string.plugin_photoview_save;
        public static final int plugin_photoview_saving = R.string.plugin_photoview_saving;
        public static final int plugin_photoview_saved = R.string.plugin_photoview_saved;
    }
}
