package com.crashlytics.android;

/**
 * Stand-in for the crash-reporting library, which is not available to this build. It keeps the
 * two calls LMP makes (crash-report keys and the user identifier) and does nothing with them,
 * since no crash reporter is set up here.
 */
public class Crashlytics {

    private Crashlytics() {
    }

    public static void setString(String key, String value) {
    }

    public static void setUserIdentifier(String identifier) {
    }
}
