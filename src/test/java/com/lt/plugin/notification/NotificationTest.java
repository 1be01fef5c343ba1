/*
 * Checks the notification plug-in against Robolectric's shadow NotificationManager and
 * PackageManager. notify posts tappable notifications with increasing ids, and bad or disallowed
 * calls reply code 1 and post nothing. setBadge sends a badge broadcast and, when the manufacturer
 * is Xiaomi, keeps a single notification that carries the count. setUp registers the host as its
 * own launcher activity and a receiver for the badge action, so queries for either find a match.
 * Replies are collected in a list, and notify returns the first as a string.
 */
package com.lt.plugin.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.lt.plugin.HostActivity;
import com.lt.plugin.PluginCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final PNotification plugin = new PNotification();
    private final List<Object> replies = new ArrayList<>();
    private final PluginCallback callback = new PluginCallback() {
        @Override
        public void callback(Object result) {
            replies.add(result);
        }
    };
    private HostActivity host;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // A fully set-up activity is the host each plug-in call receives, and its system services
        // are the shadows queried below.
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        manager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
        // The host app's launcher activity, and a launcher that takes badge counts.
        ResolveInfo launcher = resolveInfo(host.getPackageName(), HostActivity.class.getName());
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(host.getPackageName()), launcher);
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.BADGE_COUNT_UPDATE"), resolveInfo("launcher.badges", "Receiver"));
    }

    private static ResolveInfo resolveInfo(String packageName, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = name;
        return info;
    }

    private String notify(String options) throws Exception {
        replies.clear();
        plugin.notify(new JSONObject(options), host, callback);
        // The JSON reply is compared as text, so the key order of the reply object matters to the
        // asserts.
        return replies.get(0).toString();
    }

    @Test
    public void notifyPostsOnTheDefaultChannelWithANewIdEachTime() throws Exception {
        assertEquals("{\"code\":0}", notify("{\"title\":\"Hi\",\"content\":\"News\",\"url\":\"http://localhost/n/1\"}"));
        // The first notification gets id 100000, and the next one in this test gets 100001.
        Notification first = notifications.getNotification(100000);
        assertEquals("default", first.getChannelId());
        assertEquals("Notifications", manager.getNotificationChannel("default").getName().toString());
        assertEquals(NotificationResources.DrawableIds.ic_notify, first.getSmallIcon().getResId());
        assertEquals("Hi", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("News", first.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(new ComponentName(host, HostActivity.class), tap.getComponent());
        assertEquals("http://localhost/n/1", tap.getDataString());

        // With openUrlInApp false, a tap opens the url as an implicit ACTION_VIEW intent instead
        // of the host activity.
        notify("{\"title\":\"Hi\",\"content\":\"More\",\"url\":\"http://localhost/n/2\",\"openUrlInApp\":false}");
        Notification second = notifications.getNotification(100001);
        tap = shadowOf(second.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertNull(tap.getComponent());
        assertEquals("http://localhost/n/2", tap.getDataString());
        // Both notifications stay posted, since each took its own id.
        assertEquals(2, notifications.size());
    }

    @Test
    public void notifyRepliesCodeOneForEachMistakeInItsOrder() throws Exception {
        // The title is checked before the content, and the reply names the missing title as text.
        assertEquals("{\"code\":1,\"message\":\"missing param text\"}", notify("{\"content\":\"News\"}"));
        assertEquals("{\"code\":1,\"message\":\"missing param content\"}", notify("{\"title\":\"Hi\"}"));
        // With notifications off, even empty options get the not-enabled reply, so that check
        // comes before the parameter checks; none of the three calls posted anything.
        notifications.setNotificationsEnabled(false);
        assertEquals("{\"code\":1,\"message\":\"Notification not enabled\"}", notify("{}"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void getBadgeAndRequestAuthReply() throws Exception {
        plugin.getBadge(new JSONObject(), host, callback);
        plugin.requestAuth(new JSONObject(), host, callback);
        notifications.setNotificationsEnabled(false);
        plugin.requestAuth(new JSONObject(), host, callback);
        // getBadge replies with the string "0", not a number; requestAuth replies whether
        // notifications are enabled.
        assertEquals("0", replies.get(0));
        assertEquals(true, replies.get(1));
        assertEquals(false, replies.get(2));
    }

    private int lastBadgeBroadcast() {
        List<Intent> sent = shadowOf(host.getApplication()).getBroadcastIntents();
        // Reads badge_count from the newest broadcast, or -1 if the extra is absent.
        return sent.get(sent.size() - 1).getIntExtra("badge_count", -1);
    }

    @Test
    public void setBadgeAppliesTheCountAndOnXiaomiKeepsOneCountNotification() throws Exception {
        plugin.setBadge(new JSONObject("{\"badge\":3}"), host, callback);
        assertEquals(3, lastBadgeBroadcast());
        assertEquals("{\"code\":0}", replies.get(0).toString());
        // A negative count is broadcast as 0, and when the manufacturer is not Xiaomi no
        // notification is posted.
        plugin.setBadge(new JSONObject("{\"badge\":-2}"), host, callback);
        assertEquals(0, lastBadgeBroadcast());
        assertEquals(0, notifications.size());

        // On Xiaomi the count travels in a notification: setting 7 cancels the one showing 5 and
        // posts a new one under the next id, so a single count notification remains; an empty
        // object clears it.
        ShadowBuild.setManufacturer("Xiaomi");
        plugin.setBadge(new JSONObject("{\"badge\":5}"), host, callback);
        assertEquals(host.getString(NotificationResources.StringIds.pn_notify, 5),
                notifications.getNotification(100001).extras.getString(Notification.EXTRA_TEXT));
        plugin.setBadge(new JSONObject("{\"badge\":7}"), host, callback);
        assertNull(notifications.getNotification(100001));
        assertEquals(1, notifications.size());
        assertEquals(host.getString(NotificationResources.StringIds.pn_notify, 7),
                notifications.getNotification(100002).extras.getString(Notification.EXTRA_TEXT));
        plugin.setBadge(new JSONObject("{}"), host, callback);
        assertEquals(0, notifications.size());
    }
}
