/*
 * Drives the photo viewer plug-in under Robolectric against a local HTTP server that answers every
 * path with the same PNG. Tests ask PPhotoView to show photos and start the PhotoViewer intent it
 * produced. They then check paging, captions, orientation, button visibility, saving and sharing.
 * Image loading and saving finish later, so waitFor alternates real sleeps with advancing the main
 * looper until a condition holds. tearDown stops the server and clears the static file sharer, so
 * one test's sharer cannot reach the next.
 */
package com.lt.plugin.photoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lt.plugin.FileSharer;
import com.lt.plugin.HostActivity;
import com.lt.plugin.PhotoViewPlugin;
import com.lt.plugin.PluginUtils;
import com.lt.plugin.ResultSender;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

    private HostActivity host;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The plug-in's notify icon supplies the image bytes for every request.
        final byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_notify.png"));
        // Port 0 lets the system pick a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/photos/";
    }

    @After
    public void tearDown() {
        server.stop(0);
        // setFileSharer sets static state on ResultSender; without this reset, the share test's
        // sharer would stay set for later tests.
        ResultSender.setFileSharer(null);
    }

    private static PhotoViewPlugin.PhotoOptions options(String... urls) {
        PhotoViewPlugin.PhotoOptions options = new PhotoViewPlugin.PhotoOptions();
        options.photos = new ArrayList<>();
        for (int i = 0; i < urls.length; i++) {
            PhotoViewPlugin.PhotoItem item = new PhotoViewPlugin.PhotoItem();
            item.url = urls[i];
            // Item 1 gets an empty caption so the tests can check that the caption view hides on
            // that page.
            item.caption = i == 1 ? "" : "caption " + i;
            options.photos.add(item);
        }
        options.allowDownload = true;
        options.allowShare = true;
        options.shareTitle = "Look";
        return options;
    }

    /** Shows the photos as the host does and starts the screen that PPhotoView asked for. */
    private PhotoViewer show(PhotoViewPlugin.PhotoOptions options) {
        // showPhotos only starts an intent from the host; the viewer is then built from that
        // intent, as the system would build it.
        new PPhotoView().showPhotos(host, options);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PhotoViewer.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PhotoViewer.class, intent).setup().get();
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Gives up after ten seconds of real time; each round sleeps 10 ms and advances the main
        // looper 10 ms so posted results are delivered.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static String text(PhotoViewer viewer, int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }

    @Test
    public void showPhotosWithNoPhotoShowsAToastAndStartsNothing() {
        // Calling options() with no urls gives an empty photo list.
        new PPhotoView().showPhotos(host, options());
        assertEquals("No photo item to show", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void viewerLoadsEachPhotoAndFollowsThePage() throws Exception {
        PhotoViewPlugin.PhotoOptions options = options(base + "0.png", base + "1.png", base + "2.png");
        // startPosition 2 is the third photo, so the one-based counter reads 3/3; orientation 1
        // maps to landscape.
        options.startPosition = 2;
        options.orientation = 1;
        final PhotoViewer viewer = show(options);
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/3", text(viewer, R.id.txt_count));
        assertEquals("caption 2", text(viewer, R.id.txt_text));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, viewer.getRequestedOrientation());
        // The pager's first child view; the wait only needs one page's image to have loaded.
        final ImageView photo = (ImageView) pager.getChildAt(0);
        waitFor(() -> photo.getDrawable() != null);

        pager.setCurrentItem(1);
        assertEquals("2/3", text(viewer, R.id.txt_count));
        // Page 1 has an empty caption, so the caption view is hidden, and it comes back on page 0.
        assertEquals(View.GONE, viewer.findViewById(R.id.txt_text).getVisibility());
        pager.setCurrentItem(0);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.txt_text).getVisibility());

        // A tap on the photo hides the controls and the caption, the next shows them again.
        photo.performClick();
        assertEquals(View.GONE, viewer.findViewById(R.id.btn_close).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.txt_text).getVisibility());
        photo.performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.txt_text).getVisibility());

        viewer.findViewById(R.id.btn_close).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void viewerStartsAtZeroOutOfRangeAndHidesButtonsNotAllowed() {
        PhotoViewPlugin.PhotoOptions options = options(base + "0.png", base + "1.png");
        // With two photos, position 5 is out of range and the viewer falls back to 0, showing 1/2;
        // orientation 2 maps to portrait.
        options.startPosition = 5;
        options.orientation = 2;
        options.allowDownload = false;
        options.allowShare = false;
        PhotoViewer viewer = show(options);
        assertEquals("1/2", text(viewer, R.id.txt_count));
        assertEquals("caption 0", text(viewer, R.id.txt_text));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, viewer.getRequestedOrientation());
        assertEquals(View.GONE, viewer.findViewById(R.id.btn_down).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.btn_share).getVisibility());
    }

    @Test
    public void saveDownloadsEachHttpPhotoWithProgressAndSkipsOthers() throws Exception {
        PhotoViewer viewer = show(options(base + "a.png", "file:///sdcard/b.png", base + "c.png"));
        // Taken before the click, so the files are looked for in the folder the plug-in saves to,
        // under each url's last path segment.
        File directory = PluginUtils.getSaveDirectory(viewer);
        viewer.findViewById(R.id.btn_down).performClick();
        final String saved = viewer.getString(R.string.plugin_photoview_saved);
        waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(directory, "a.png").isFile());
        assertTrue(new File(directory, "c.png").isFile());
        assertTrue(!new File(directory, "b.png").exists());
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, progress.getMaxProgress());
        assertEquals(3, progress.getCurrentProgress());
        assertTrue(!progress.isShowing());
    }

    @Test
    public void shareHandsTheFirstNineUrlsToTheHostsSharer() {
        String[] urls = new String[10];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = base + i + ".png";
        }
        PhotoViewer viewer = show(options(urls));
        viewer.findViewById(R.id.btn_share).performClick();
        // With no sharer set, the button only shows this toast.
        assertEquals("No app is set up to share files", ShadowToast.getTextOfLatestToast());

        final List<Object> shared = new ArrayList<>();
        ResultSender.setFileSharer(new FileSharer() {
            @Override
            public void share(Context context, String title, List<String> list) {
                shared.add(title);
                shared.add(list);
            }
        });
        viewer.findViewById(R.id.btn_share).performClick();
        assertEquals("Look", shared.get(0));
        List<?> list = (List<?>) shared.get(1);
        // Ten urls go in and only the first nine reach the sharer, in order; urls[9] is dropped.
        assertEquals(9, list.size());
        assertEquals(urls[8], list.get(8));
    }
}
