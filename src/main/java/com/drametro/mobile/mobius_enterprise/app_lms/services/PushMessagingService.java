/*
 * Firebase messaging callbacks. onNewToken stores the registration token and announces it with a
 * local registrationComplete broadcast. onMessageReceived forwards the text in a local
 * pushNotification broadcast, and only when no receiver takes it does it show a system
 * notification through SetupActivity that opens NotificationActivity.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.drametro.mobile.mobius_enterprise.app_lms.home.SetupActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.notification.NotificationActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives push registration and messages. The token is kept for the login request (prefs
 * "ah_firebase", "regId"); the screens hear of both through local broadcasts. A message that no
 * screen takes is posted as a notification here, as the set-up screen does.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // apply updates the in-memory value at once, so a receiver that reads regId after the
        // broadcast sees the new token.
        getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit().putString("regId", token).apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }

    /**
     * The message text (HTML allowed) comes in the data entry "message".
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent pushNotification = new Intent("pushNotification");
        // Null when the data has no "message" entry; the null then goes into both the broadcast
        // and the notification.
        String messageText = remoteMessage.getData().get("message");
        pushNotification.putExtra("messageText", messageText);
        // sendBroadcast returns false when no registered receiver matched the action, meaning no
        // screen is listening.
        if (!LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification)) {
            Intent notification = NotificationActivity.newInstance(getApplicationContext(), "", messageText);
            SetupActivity.ShowNotificationMessage(getApplicationContext(), SetupActivity.ATUM_LMS, messageText, "", notification);
        }
    }
}
