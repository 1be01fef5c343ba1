/*
 * Checks the document plug-in under Robolectric: which file types canOpen accepts, how open asks
 * for storage access and starts ReaderActivity, and how ReaderActivity downloads through the
 * shadowed DownloadManager. It also covers how the reader shows progress, hands the file to
 * TbsReaderView or a failure panel, and shares it. Each test builds a fresh HostActivity over one
 * shared temporary storage folder. Plug-in replies collect in a list, and the helpers canOpen and
 * open clear it and return the first reply. Download progress is driven by setting the shadow
 * request's status and advancing the main looper, which lets whatever the reader posted run and
 * see the change.
 */
package com.lt.plugin.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lt.plugin.HostActivity;
import com.lt.plugin.PluginCallback;
import com.tencent.smtt.sdk.TbsReaderView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocTest {

    private final Doc doc = new Doc();
    private final List<Object> replies = new ArrayList<>();
    private final PluginCallback callback = new PluginCallback() {
        @Override
        public void callback(Object result) {
            replies.add(result);
        }
    };
    /**
     * Static, so every test in the run points external storage at the same folder; only the first
     * setUp creates it.
     */
    private static java.nio.file.Path storage;
    private HostActivity host;
    private DownloadManager downloadManager;

    @Before
    public void setUp() throws Exception {
        // As on a device, the public Downloads folder lies inside external storage.
        // FileProvider keeps its roots for the whole run, so one folder serves every test.
        if (storage == null) {
            storage = java.nio.file.Files.createTempDirectory("storage");
        }
        // Both the external storage root and the public directories resolve to the same temp
        // folder, so Environment.getExternalStoragePublicDirectory("Download") lands under it.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        downloadManager = (DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE);
        // The system's download ids start at 1; Robolectric's start at 0, which DocDownloader takes
        // for a failed enqueue.
        downloadManager.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/")));
    }

    /**
     * Returns only the first reply; replies.get(0) throws IndexOutOfBoundsException if canOpen did
     * not call back before returning.
     */
    private Object canOpen(String params) throws Exception {
        replies.clear();
        doc.canOpen(new JSONObject(params), host, callback);
        return replies.get(0);
    }

    private Object open(String params) throws Exception {
        replies.clear();
        doc.open(new JSONObject(params), host, callback);
        return replies.get(0);
    }

    /** The ReaderActivity intent among those the host started, the permission dialog's passed over. */
    private Intent startedReader() {
        // Each pass pops one intent from the shadow's queue, so every intent checked here is
        // consumed; an intent with no component is compared as null and skipped.
        for (Intent i; (i = shadowOf(host).getNextStartedActivity()) != null; ) {
            if (ReaderActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private void grantStorage() {
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void canOpenKnownTypesAndAsksTbsForOthers() throws Exception {
        // The extension is matched without regard to case, so .PDF is accepted; zip is refused,
        // and a missing url replies false rather than throwing.
        assertEquals(true, canOpen("{\"url\":\"http://localhost/a/report.PDF\"}"));
        assertEquals(true, canOpen("{\"url\":\"http://localhost/a/sheet.xlsx\"}"));
        assertEquals(false, canOpen("{\"url\":\"http://localhost/a/archive.zip\"}"));
        assertEquals(false, canOpen("{}"));
        // txt is accepted through isSupported with a bare file name, not a url.
        assertTrue(doc.isSupported(host, "notes.txt"));
    }

    @Test
    public void openStartsReaderOnceStorageIsGranted() throws Exception {
        grantStorage();
        assertEquals(true, open("{\"url\":\"http://localhost/a/report.pdf\",\"showShareButton\":false}"));
        Intent started = startedReader();
        assertEquals("http://localhost/a/report.pdf", started.getDataString());
        // The read defaults to true here, so getting false proves the option was copied into the
        // intent rather than left out.
        assertFalse(started.getBooleanExtra("_k_showsharebutton", true));
        assertTrue(started.hasExtra("_k_filename"));
        assertTrue(started.hasExtra("_k_mimetype"));
    }

    @Test
    public void openRefusesMistakesAndStartsNothingWhenStorageIsRefused() throws Exception {
        // An empty url is refused with a false reply before any permission request.
        assertEquals(false, open("{\"url\":\"\"}"));
        // The application context is not an Activity, and openDocument returns false for it; the
        // next line checks that neither refusal asked for permissions.
        assertFalse(doc.openDocument(host.getApplication(), "http://localhost/a.pdf", null, null, true));
        assertNull(shadowOf(host).getLastRequestedPermission());

        // Without granted storage, open still replies true but asks for permissions first; two
        // DENIED results, one per requested permission, make it start no reader and show the
        // no-permission toast.
        assertEquals(true, open("{\"url\":\"http://localhost/a/report.pdf\"}"));
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[1]);
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(startedReader());
        assertEquals(host.getString(R.string.plugin_no_perm_file), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds ReaderActivity directly with the extras that open sets, skipping the permission step;
     * setup runs it through create, start and resume, after which its download is already
     * enqueued.
     */
    private ActivityController<ReaderActivity> reader(String url, boolean showShareButton) {
        Intent intent = new Intent(host, ReaderActivity.class).setData(Uri.parse(url))
                .putExtra("_k_showsharebutton", showShareButton);
        return Robolectric.buildActivity(ReaderActivity.class, intent).setup();
    }

    private ShadowDownloadManager.ShadowRequest request() {
        // Id 1 is the reader's download, because the placeholder enqueue in setUp took id 0.
        return shadowOf(shadowOf(downloadManager).getRequest(1));
    }

    private void poll(int status) {
        // Changes the shadow download's status, then advances the main looper by 250 ms so
        // anything the reader posted to check the download runs and sees the new status.
        request().setStatus(status);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /**
     * Creates a file in the public Download folder under the temp storage, where the download
     * manager would leave it.
     */
    private static File downloaded(String name, String text) throws Exception {
        File directory = Environment.getExternalStoragePublicDirectory("Download");
        directory.mkdirs();
        File file = new File(directory, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void readerDownloadsWithCookieShowsProgressAndOpensTheFile() throws Exception {
        String url = "http://localhost/files/notes.txt";
        // The cookie set for this url must come back as the Cookie header on the download request.
        android.webkit.CookieManager.getInstance().setCookie(url, "session=42");
        ReaderActivity activity = reader(url, true).get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("notes.txt", toolbar.getTitle());
        assertEquals(Uri.parse(url), request().getUri());
        assertEquals("Cookie", request().getRequestHeaders().get(0).first);
        assertEquals("session=42", request().getRequestHeaders().get(0).second);
        // The share item stays hidden until the file has downloaded and is shown.
        assertFalse(toolbar.getMenu().getItem(0).isVisible());

        // Sizes are shown in units of 1024 bytes: 1536000 / 1024 = 1500 and 3072000 / 1024 = 3000,
        // hence the expected 1500/3000.
        request().setTotalSize(3072000);
        request().setBytesSoFar(1536000);
        poll(DownloadManager.STATUS_RUNNING);
        TextView message = activity.findViewById(R.id.message);
        assertTrue(message.getText().toString().contains("1500/3000"));

        // The name is taken by an older file, so the download manager saves under another one.
        downloaded("notes.txt", "old notes");
        File saved = downloaded("notes-1.txt", "hello reader");
        // The reader must open the file at the request's destination uri, notes-1.txt, rather than
        // the name taken from the url; the text check below proves which file it read.
        shadowOf(downloadManager).getRequest(1).setDestinationUri(Uri.fromFile(saved));
        poll(DownloadManager.STATUS_SUCCESSFUL);
        // On success the loading view is removed from the layout, not just hidden, so findViewById
        // returns null.
        assertNull(activity.findViewById(R.id.loading));
        TbsReaderView readerView = findReader(activity.findViewById(R.id.reader_contaner));
        assertTrue(text(readerView).contains("hello reader"));
        assertTrue(toolbar.getMenu().getItem(0).isVisible());

        // The share item starts the chooser for the downloaded file.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        assertShared(activity, "notes-1.txt", "text/plain");

        // android.R.id.home is the toolbar's up button, and pressing it finishes the reader.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readerShowsTheUrlWhenTheDownloadFails() {
        ReaderActivity activity = reader("http://localhost/files/gone.pdf", true).get();
        poll(DownloadManager.STATUS_FAILED);
        TextView message = activity.findViewById(R.id.message);
        assertTrue(message.getText().toString().contains("http://localhost/files/gone.pdf"));
        // A failed download puts the url in the message and keeps the failure panel hidden; that
        // panel is for files that downloaded but cannot be shown.
        assertEquals(View.GONE, activity.findViewById(R.id.reader_failed).getVisibility());
    }

    @Test
    public void readerShowsTheFailurePanelForATypeItCannotShow() throws Exception {
        ReaderActivity activity = reader("http://localhost/files/report.rtf", false).get();
        // The .rtf file downloads but TbsReaderView cannot show it, so the failure panel names the
        // file and offers its own share button while the menu item stays hidden.
        downloaded("report.rtf", "{\\rtf1 report}");
        poll(DownloadManager.STATUS_SUCCESSFUL);
        View failed = activity.findViewById(R.id.reader_failed);
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.message_failed)).getText().toString().contains("report.rtf"));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().getItem(0).isVisible());

        activity.findViewById(R.id.btn_share).performClick();
        assertShared(activity, "report.rtf", "text/rtf");
    }

    /**
     * Pops the next started intent and checks that it is a chooser. The chooser must wrap
     * ACTION_SEND with the given mime type and a content-scheme uri whose path ends in
     * /Download/name, not a file uri.
     */
    private static void assertShared(ReaderActivity activity, String name, String type) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith("/Download/" + name));
    }

    /**
     * Only direct children of the container are searched, so the reader view must be one of them.
     */
    private static TbsReaderView findReader(android.view.ViewGroup content) {
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof TbsReaderView) {
                return (TbsReaderView) content.getChildAt(i);
            }
        }
        throw new AssertionError("no reader view");
    }

    /**
     * Collects the text of every TextView under the view, depth first, so the document's content
     * can be checked without knowing how TbsReaderView lays it out.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(text(group.getChildAt(i)));
            }
        }
        return text.toString();
    }
}
