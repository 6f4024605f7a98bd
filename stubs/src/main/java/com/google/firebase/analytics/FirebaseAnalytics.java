package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics library, which is not available to this build. SetupActivity only
 * obtains and keeps an instance, so that is all this provides; it records nothing.
 */
public class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        // The context argument is ignored in this stub.
        return INSTANCE;
    }
}
