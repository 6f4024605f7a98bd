/*
 * Immutable holder for one announcement's title, message and announcer, filled by the constructor
 * and read through getters; nothing here renders or changes the message text.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.models;

/**
 * One announcement as shown in the announcement list; the message may hold HTML.
 */
public class AnnouncmentModel {
    private String mTitle;
    private String mMessage;
    private String mAnnouncer;

    public AnnouncmentModel(String title, String message, String announcer) {
        this.mTitle = title;
        this.mMessage = message;
        this.mAnnouncer = announcer;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getAnnouncer() {
        return mAnnouncer;
    }
}
