/*
 * Runs every plug-in entry point once against a Robolectric host activity and prints what comes
 * back instead of asserting it. A fresh HostActivity is built and granted storage access first.
 * Doc, PNotification and PPhotoView are then called in turn with inline JSON or option objects,
 * and each reply goes through a printing callback. After each call that can open a screen, the
 * next started activity is popped from the shadow's queue and printed.
 */
package com.lt.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.lt.plugin.doc.Doc;
import com.lt.plugin.notification.PNotification;
import com.lt.plugin.photoview.PPhotoView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The start: does the host app's part, under Robolectric, and calls each plug-in entry once with
 * sample input, printing each reply and the screen that a call started.
 * Run with: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    private HostActivity host;

    /**
     * Returns a callback that labels each reply with the call's name, so that several replies in
     * the output can be told apart.
     */
    private PluginCallback print(final String call) {
        return new PluginCallback() {
            @Override
            public void callback(Object result) {
                System.out.println(call + " -> " + result);
            }
        };
    }

    private void printStarted(String call) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // printStarted call reports the next screen not yet reported, or "no screen" when the
        // queue is empty.
        Intent started = shadowOf(host).getNextStartedActivity();
        System.out.println(call + " started " + (started == null ? "no screen"
                : started.getComponent().getShortClassName() + " " + started.toUri(0)));
    }

    @Test
    public void run() throws Exception {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Granted before any Doc call, so Doc.open takes the granted path rather than asking for
        // storage access.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Doc doc = new Doc();
        doc.canOpen(new JSONObject("{\"url\":\"http://example.com/files/report.pdf\"}"), host, print("Doc.canOpen"));
        doc.open(new JSONObject("{\"url\":\"http://example.com/files/report.pdf\"}"), host, print("Doc.open"));
        printStarted("Doc.open");

        PNotification notification = new PNotification();
        notification.notify(new JSONObject("{\"title\":\"Hello\",\"content\":\"A new message\",\"url\":\"http://example.com/news\"}"),
                host, print("PNotification.notify"));
        notification.setBadge(new JSONObject("{\"badge\":3}"), host, print("PNotification.setBadge"));
        notification.getBadge(new JSONObject(), host, print("PNotification.getBadge"));
        notification.requestAuth(new JSONObject(), host, print("PNotification.requestAuth"));

        PhotoViewPlugin.PhotoItem photo = new PhotoViewPlugin.PhotoItem();
        photo.url = "http://example.com/photos/1.jpg";
        photo.caption = "The first photo";
        PhotoViewPlugin.PhotoOptions options = new PhotoViewPlugin.PhotoOptions();
        options.photos = Collections.singletonList(photo);
        new PPhotoView().showPhotos(host, options);
        printStarted("PPhotoView.showPhotos");
    }
}
