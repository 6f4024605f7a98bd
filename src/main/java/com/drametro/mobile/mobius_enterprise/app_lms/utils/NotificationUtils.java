/*
 * Posts a push message as one replaceable notification and clears all of the app's notifications.
 * An instance keeps the context it was built with, while clearing takes a context on each call.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

/**
 * Shows push messages in the notification area.
 */
public class NotificationUtils {

    /**
     * The id is fixed, so each new message replaces the notification already shown instead of
     * adding another.
     */
    private static final int NOTIFICATION_ID = 100;

    private final Context mContext;

    public NotificationUtils(Context context) {
        mContext = context;
    }

    /**
     * Posts a notification with the title and the message (HTML, shown as plain styled text);
     * tapping it starts the intent. The time stamp is not shown.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent, so a
        // replaced notification can't launch with the previous intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        CharSequence text = Html.fromHtml(message);
        // Auto-cancel removes the notification once it is tapped. The same spanned text feeds both
        // the collapsed line and the expanded big-text view.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager manager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Removes every notification this app has posted.
     */
    public static void clearNotifications(Context context) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
