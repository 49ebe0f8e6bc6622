/*
 * Builds and posts notifications that open the news detail screen for one item id. The constructor
 * gets the system notification manager and, on Android 8.0 and later, registers the channel that
 * every builder here targets. Callers build with getNotification or getPrimaryNotification, adjust
 * the builder if needed, then post it through notify.
 */
package com.vellatra.enterprise.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.vellatra.enterprise.ui.news.NewsDetailActivity;

/**
 * 系统消息通知
 */
public class NotificationHelper {

    /**
     * Shared by the channel registered in the constructor and by each builder.
     */
    private static final String CHANNEL_ID = "system_news";

    private final Context context;
    private final NotificationManager manager;

    public NotificationHelper(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so the constructor registers one only at
        // that level or above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "系统通知",
                    NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * 通知 (Android 8.0 及以上, 使用通知渠道)
     */
    public NotificationCompat.Builder getNotification(String title, String body, String id) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The detail screen receives the item id and a "main" extra set to true.
        intent.putExtra("id", id);
        intent.putExtra("main", true);
        // The id's hash is the request code, so each news id gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras when the same id is notified again.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
    }

    /**
     * 通知 (Android 8.0 以下, 声音和振动由通知自身设置)
     */
    public NotificationCompat.Builder getPrimaryNotification(String title, String body, String id) {
        // The same builder with default sound, vibration and lights added.
        return getNotification(title, body, id).setDefaults(NotificationCompat.DEFAULT_ALL);
    }

    public void notify(int id, NotificationCompat.Builder notification) {
        // Posting again with an id already shown replaces that notification.
        manager.notify(id, notification.build());
    }
}
