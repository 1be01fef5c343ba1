/*
 * Full-screen pager that shows one PhotoView per photo, with a caption, a position counter and
 * controls that a tap on any photo slides in or out. onCreate decodes the options, applies the
 * requested orientation and calls setupViews, which builds every page up front and wires the
 * pager. onClick routes taps to close, save or share. Saving downloads the http and https photos
 * one after another into the save directory; each download's callback starts the next one while a
 * single progress dialog tracks the count.
 */
package com.lt.plugin.photoview;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.lt.plugin.DownloadCallback;
import com.lt.plugin.FileSharer;
import com.lt.plugin.PhotoViewPlugin;
import com.lt.plugin.PluginActivity;
import com.lt.plugin.PluginUtils;
import com.lt.plugin.ResultSender;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewer extends PluginActivity implements View.OnClickListener {

    private PhotoViewPlugin.PhotoOptions options;
    private boolean controlsHidden = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PhotoViewResources.LayoutIds.activity_photo_viewer);
        // The extra key must match the one PPhotoView writes. If the options are missing or cannot
        // be decoded, the activity finishes before any view uses them.
        options = PluginUtils.fromJson(
                getIntent().getStringExtra("com.lt.plugin.K_OPTION"),
                PhotoViewPlugin.PhotoOptions.class
        );
        if (options == null) {
            finish();
            return;
        }
        // 1 forces landscape and 2 forces portrait. Any other value leaves the orientation
        // unchanged.
        if (options.orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (options.orientation == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setupViews();
    }

    @Override
    public boolean isAllowed(int requestCode, boolean passCall) {
        // Defers the permission decision to the options decoded in onCreate.
        return this.options.isAllowed(requestCode, passCall);
    }

    private void setupViews() {
        final View closeButton = findViewById(PhotoViewResources.ViewIds.btn_close);
        final View toolbar = findViewById(PhotoViewResources.ViewIds.toolbar);
        final TextView countView = (TextView) findViewById(PhotoViewResources.ViewIds.txt_count);
        final TextView textView = (TextView) findViewById(PhotoViewResources.ViewIds.txt_text);
        final ViewPager pager = (ViewPager) findViewById(PhotoViewResources.ViewIds.viewpager);
        // The download and share buttons are hidden when the options disallow them.
        if (!options.allowDownload) {
            findViewById(PhotoViewResources.ViewIds.btn_down).setVisibility(View.GONE);
        }
        if (!options.allowShare) {
            findViewById(PhotoViewResources.ViewIds.btn_share).setVisibility(View.GONE);
        }

        // Shared by every photo. It flips controlsHidden and slides the close button and the
        // toolbar with one animation; the caption moves only when it has text, so an empty caption
        // stays out of view.
        View.OnClickListener toggleControls = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlsHidden = !controlsHidden;
                int visibility = controlsHidden ? View.GONE : View.VISIBLE;
                Animation animation = AnimationUtils.loadAnimation(
                        PhotoViewer.this,
                        controlsHidden ? PhotoViewResources.AnimIds.slide_top_out : PhotoViewResources.AnimIds.slide_top_in
                );
                closeButton.startAnimation(animation);
                closeButton.setVisibility(visibility);
                toolbar.startAnimation(animation);
                toolbar.setVisibility(visibility);

                if (!TextUtils.isEmpty(textView.getText())) {
                    Animation captionAnimation = AnimationUtils.loadAnimation(
                            PhotoViewer.this,
                            controlsHidden ? PhotoViewResources.AnimIds.slide_bottom_out : PhotoViewResources.AnimIds.slide_bottom_in
                    );
                    textView.startAnimation(captionAnimation);
                    textView.setVisibility(visibility);
                }
            }
        };
        // Every page is inflated and starts loading through Picasso right away, so memory and
        // network use grow with the number of photos. The adapter below only adds and removes
        // these same views.
        final List<PhotoView> list = new ArrayList<>(options.photos.size());
        LayoutInflater inflater = LayoutInflater.from(PhotoViewer.this);
        for (PhotoViewPlugin.PhotoItem item : options.photos) {
            PhotoView v = (PhotoView) inflater.inflate(PhotoViewResources.LayoutIds.photo_item,
                    null,
                    false);
            v.setOnClickListener(toggleControls);
            Picasso.with(PhotoViewer.this)
                    .load(item.url)
                    .into(v);
            list.add(v);
        }
        final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                PhotoViewPlugin.PhotoItem photoItem = options.photos.get(position);
                if (!controlsHidden) {
                    // While the controls are hidden, the caption's visibility is left alone so a
                    // page change does not reveal it. Its text is still updated, so the next
                    // toggle shows the right caption.
                    textView.setVisibility(TextUtils.isEmpty(photoItem.caption) ? View.GONE : View.VISIBLE);
                }
                textView.setText(photoItem.caption);
                // The counter is 1-based: the first of three photos shows 1/3.
                countView.setText((position + 1) + "/" + list.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        pager.addOnPageChangeListener(pageListener);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so an identity check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = list.get(position);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view. It stays in list and is added again when the page comes
                // back.
                container.removeView(list.get(position));
            }
        });
        // An out-of-range start, such as 5 with three photos, falls back to the first page.
        int pos = options.startPosition >= 0 && options.startPosition < list.size() ?
                options.startPosition : 0;
        // Called directly so the caption and counter are filled even when setCurrentItem reports
        // no change, as when the start page is 0 and the pager is already on it.
        pageListener.onPageSelected(pos);
        pager.setCurrentItem(pos);
    }

    @Override
    public void onClick(View v) {
        // Views routed here must carry a numeric tag: a null tag throws NullPointerException and a
        // non-numeric one throws NumberFormatException. Numbers other than 1, 2 and 3 do nothing.
        int id = Integer.valueOf(v.getTag().toString());
        switch (id) {
            case 1:
                finish();
                break;
            case 2:
                saveAll();
                break;
            case 3:
                sharePhotos();
                break;
        }
    }

    private void saveAll() {
        saveFrom(0, null);
    }

    private void saveFrom(final int index, final MaterialDialog progress) {
        // Past the last photo, this closes the dialog if one was opened and reports completion.
        if (index >= options.photos.size()) {
            if (progress != null) {
                progress.dismiss();
            }
            PluginUtils.showToast(this, PhotoViewResources.StringIds.plugin_photoview_saved);
            return;
        }
        String url = options.photos.get(index).url;
        int nextIndex = index + 1;
        // Non-http urls are skipped without touching progress. With three photos where the second
        // is a local path, progress goes to 1, then to 3 after the third photo, and then the
        // dialog closes.
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
            saveFrom(nextIndex, progress);
            return;
        }
        MaterialDialog progress2 = null;
        // The dialog opens only at the first downloadable photo and is then passed along, so a
        // list with no http or https urls shows just the toast.
        if (progress == null) {
            progress2 = new MaterialDialog.Builder(this)
                    .title(PhotoViewResources.StringIds.plugin_photoview_save)
                    .content(PhotoViewResources.StringIds.plugin_photoview_saving)
                    .progress(false, 0, true)
                    .cancelable(false)
                    .show();
        }
        final MaterialDialog finalProgress = progress != null ? progress : progress2;
        finalProgress.setMaxProgress(options.photos.size());
        PluginUtils.download(this, url, PluginUtils.getSaveDirectory(this), new DownloadCallback<Uri, String>() {
            @Override
            public void onComplete(Uri result, String errorMsg) {
                // Progress advances and the chain continues whether the download returned a result
                // or an error message.
                finalProgress.setProgress(nextIndex);
                saveFrom(nextIndex, finalProgress);
            }
        });
    }

    /**
     * Shares at most the first nine photo urls through the host's file sharer, or shows a notice
     * when no sharer is available.
     */
    private void sharePhotos() {
        FileSharer sharer = ResultSender.getFileSharer();
        if (sharer == null) {
            PluginUtils.showNoFileSharer(this);
            return;
        }
        ArrayList<String> list = new ArrayList<>(9);
        for (int i = 0; i < 9 && i < options.photos.size(); i++) {
            list.add(options.photos.get(i).url);
        }
        sharer.share(this, options.shareTitle, list);
    }
}
