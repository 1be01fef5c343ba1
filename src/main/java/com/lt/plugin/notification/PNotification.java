/*
 * Posts local notifications and sets the launcher icon badge. notify checks the title, the content
 * and an optional url, creates the channel with id default on Android O and later, and posts a
 * notification whose tap opens the app or the url. setBadge sets or clears the badge through
 * ShortcutBadger, and on Xiaomi devices it also keeps one badge-carrying notification up to date.
 * Both paths share the lazily fetched NotificationManager and report through ResultSender, with
 * code 0 for success and 1 when notify rejects a request.
 */
package com.lt.plugin.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.lt.plugin.NotificationPlugin;
import com.lt.plugin.PermissionChecker;
import com.lt.plugin.PluginActivity;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.PluginUtils;
import com.lt.plugin.ResultSender;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class PNotification implements NotificationPlugin, PermissionChecker {

    /**
     * Id of the badge notification now shown. updateBadgeNotification cancels this id and then
     * increments it before posting, so the first post uses 100001 and the next cancels 100001 and
     * posts 100002.
     */
    private int badgeNotificationId = 100000;
    /**
     * Next id for notify. It is incremented after each post, so each call gets a fresh id (100000,
     * 100001, ...) and does not replace earlier notifications.
     */
    private int notificationId = 100000;
    /**
     * Fetched on first need by notify or updateBadgeNotification and then kept.
     * createDefaultChannel relies on it already being non-null.
     */
    private NotificationManager notificationManager = null;

    /**
     * notify refuses to post while this is false, and requestAuth only returns this value.
     */
    public boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public void notify(JSONObject options, PluginActivity activity, PluginCallback callback) {
        // The checks run in this order and stop at the first failure, so a disabled app is
        // reported before any missing parameter.
        if (!isNotificationEnabled(activity)) {
            ResultSender.sendResult(1, "Notification not enabled", callback);
            return;
        }
        String title = options.optString("title");
        if (TextUtils.isEmpty(title)) {
            ResultSender.sendResult(1, "missing param text", callback);
            return;
        }
        String content = options.optString("content");
        if (TextUtils.isEmpty(content)) {
            ResultSender.sendResult(1, "missing param content", callback);
            return;
        }

        Uri u = null;
        boolean openUrlInApp = true;
        String url = options.optString("url");
        if (!TextUtils.isEmpty(url)) {
            try {
                u = Uri.parse(url);
                // openUrlInApp is read only when a url is present. Without a url, the launch
                // intent path is taken regardless of this flag.
                openUrlInApp = options.optBoolean("openUrlInApp", true);
            } catch (Exception e) {
                e.printStackTrace();
                ResultSender.sendResult(1, "invalid url", callback);
                return;
            }
        }

        // On Android O and later a notification built for channel default is not shown unless that
        // channel exists, so the channel is created on every call; creating an existing channel
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (notificationManager != null) {
                CharSequence name = activity.getString(NotificationResources.StringIds.pn_notify_local);
                NotificationChannel channel = new NotificationChannel("default", name, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }
        }

        Intent intent;
        // With no url, or with a url meant for the app, the host's launch intent is used and
        // receives the uri (null when there is no url). Otherwise the url opens in whichever
        // activity handles ACTION_VIEW.
        if (u == null || openUrlInApp) {
            intent = PluginUtils.createLaunchIntent(activity, u);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, u);
        }

        // Every notification uses request code 0. Pending intents whose intents compare equal
        // apart from extras are therefore one and the same, and FLAG_UPDATE_CURRENT replaces their
        // extras with the newest ones.
        PendingIntent pendingResult = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(activity, "default")
                .setSmallIcon(NotificationResources.DrawableIds.ic_notify)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingResult)
                .setTicker("Hi All")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .build();
        NotificationManagerCompat.from(activity)
                .notify(notificationId++, notification);
        ResultSender.sendResult(0, null, callback);
    }

    /**
     * A missing key, 0 or a negative value clears the badge, and a positive value sets it. The
     * callback receives success in every case.
     */
    public void setBadge(JSONObject options, PluginActivity activity, PluginCallback callback) {
        int badge = options.optInt("badge", 0);
        if (badge > 0) {
            ShortcutBadger.applyCount(activity, badge);
        } else {
            ShortcutBadger.removeCount(activity);
        }
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            // A negative count is passed as 0, which makes updateBadgeNotification cancel the
            // current badge notification and post nothing.
            updateBadgeNotification(activity, badge <= 0 ? 0 : badge);
        }
        ResultSender.sendResult(0, null, callback);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateBadgeNotification(Context context, int badge) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (notificationManager == null) return;

        // Cancelling before the count check means a zero badge also removes the previous
        // notification.
        notificationManager.cancel(badgeNotificationId);
        if (badge < 1) {
            return;
        }
        int icon = 0;
        String title = "";
        Intent intent = null;
        // If the package lookup fails, icon stays 0, title stays empty and intent stays null. A
        // null nonLocalizedLabel also throws here, after icon is already set, so only the title
        // keeps its default.
        try {
            final PackageManager packageManager = context.getPackageManager();
            intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            PackageInfo pi = packageManager.getPackageInfo(context.getPackageName(), 0);

            icon = pi.applicationInfo.icon;
            if (pi.applicationInfo.labelRes > 0) {
                title = context.getResources().getString(pi.applicationInfo.labelRes);
            } else {
                title = pi.applicationInfo.nonLocalizedLabel.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        badgeNotificationId += 1;
        Notification.Builder notificationBuilder = new Notification.Builder(context.getApplicationContext())
                .setContentTitle(title)
                .setContentText(context.getString(NotificationResources.StringIds.pn_notify, badge))
                .setSmallIcon(icon)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));

        // This channel reuses the id "default" and the name that notify gives it; creating it again
        // keeps that name, and the system only ever lowers its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createDefaultChannel(context);
            notificationBuilder.setChannelId("default");
        }

        final Notification notification = notificationBuilder.build();
        // The count is attached to the notification before it is posted, because on this path the
        // badge travels with the notification.
        ShortcutBadger.applyNotification(context.getApplicationContext(), notification, badge);
        notificationManager.notify(badgeNotificationId, notification);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createDefaultChannel(Context context) {
        final String channelId = "default";
        // The user-visible name of the channel.
        CharSequence name = context.getString(NotificationResources.StringIds.pn_notify_local);

        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        notificationManager.createNotificationChannel(channel);
    }

    public void getBadge(JSONObject options, PluginActivity activity, PluginCallback callback) {
        // Answers with the constant string "0" without reading any badge state.
        ResultSender.sendResult("0", callback);
    }

    public void requestAuth(JSONObject options, PluginActivity activity, PluginCallback callback) {
        // Asks the user for nothing. It only reports the enabled state from isNotificationEnabled.
        ResultSender.sendResult(isNotificationEnabled(activity), callback);
    }
}
