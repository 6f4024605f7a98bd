package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the push-messaging library's receiving service, which is not available to this
 * build. It is a plain Service with the two callbacks the app's PushMessagingService overrides;
 * whoever delivers pushes (a test, here) calls them directly.
 */
public class FirebaseMessagingService extends Service {

    /** Called with a newly issued registration token. */
    public void onNewToken(String token) {
    }

    /** Called for every push message received. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, while the library's service returns a binder.
        return null;
    }
}
