package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for the push-messaging library's message, which is not available to this build. It
 * carries the key/value data of one push message, which is what PushMessagingService reads.
 */
public class RemoteMessage {

    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = data;
    }

    public Map<String, String> getData() {
        // This may return null, unlike the library's getData, which never does.
        return mData;
    }
}
