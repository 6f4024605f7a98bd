/*
 * Drives PushMessagingService directly under Robolectric and checks what it produces. A new token
 * is written to shared preferences and announced by local broadcast. Each incoming message is
 * broadcast locally and also posted as a notification whose tap opens NotificationActivity with
 * the message. The first test keeps a SetupActivity open with a receiver on LocalBroadcastManager.
 * The second test first clears that manager's process-wide instance so no receiver is left, which
 * shows the notification does not depend on a listening screen.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.drametro.mobile.mobius_enterprise.app_lms.home.SetupActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.notification.NotificationActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.services.PushMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push token is kept for the login request; a push message shows a notification that opens the
 * message, whether the set-up screen is open or not.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void tokenIsStoredAndMessageBecomesNotification() {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // Collects broadcast actions in arrival order, so the assertion below also checks that the
        // token broadcast comes before the message broadcast.
        final List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter("registrationComplete");
        filter.addAction("pushNotification");
        // getInstance hands back one process-wide manager, so broadcasts the service sends reach
        // this receiver even though it is registered through the activity.
        LocalBroadcastManager.getInstance(setup).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        PushMessagingService push = Robolectric.setupService(PushMessagingService.class);

        push.onNewToken("token-1");
        push.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "New <b>course</b> added")));
        // LocalBroadcastManager delivers broadcasts by posting them to the main looper, so without
        // draining it here the heard list would still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        // The token is read back through the activity's preferences, so the file name and key here
        // must match what the service writes.
        assertEquals("token-1", setup.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null));
        assertEquals("[registrationComplete, pushNotification]", heard.toString());
        NotificationManager manager = (NotificationManager) setup.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(SetupActivity.ATUM_LMS, shadowOf(posted.get(0)).getContentTitle().toString());
        // The displayed text has the HTML tags dropped while the extra checked below keeps the raw
        // markup, e.g. "New <b>course</b> added" is shown as "New course added".
        assertEquals("New course added", shadowOf(posted.get(0)).getContentText().toString());
        // getSavedIntent recovers the intent wrapped in the notification's PendingIntent, which is
        // what a tap on the notification would start.
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("New <b>course</b> added", opens.getStringExtra("message"));
    }

    /** Once set up, the app finishes the set-up screen at once: no screen hears the message, the service posts it. */
    @Test
    public void messageNoScreenHearsStillBecomesNotification() throws Exception {
        Field instanceField = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instanceField.setAccessible(true);
        instanceField.set(null, null); // earlier tests' screens, still registered in the process-wide instance
        PushMessagingService push = Robolectric.setupService(PushMessagingService.class);
        // No looper idle follows, so the notification has to be posted within onMessageReceived
        // itself.
        push.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "Sync due")));

        NotificationManager manager = (NotificationManager) push.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Sync due", shadowOf(posted.get(0)).getContentText().toString());
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), opens.getComponent().getClassName());
    }
}
