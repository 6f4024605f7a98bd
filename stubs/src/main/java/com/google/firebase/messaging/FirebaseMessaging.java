package com.google.firebase.messaging;

/**
 * Stand-in for the push-messaging library, which is not available to this build. SetupActivity
 * subscribes to a topic once a token has been registered; with no push backend here the
 * subscription does nothing.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Returns void, unlike the library, which returns a Task.
     */
    public void subscribeToTopic(String topic) {
    }
}
