/*
 * Sugar ORM entity for one announcement row. Sugar persists the public fields as columns named
 * after them, and @Keep stops code shrinking from renaming or dropping a class the ORM reaches by
 * reflection.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class Announcement extends SugarRecord {
    public long userId;
    public String title;
    public String message;
    public String announcer;
    public long created;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public Announcement() {
    }

    /**
     * Sets every field; the row id stays unset until Sugar assigns one on save().
     */
    public Announcement(long userId, String title, String message, String announcer, long created) {
        this.userId = userId;
        this.title = title;
        this.message = message;
        this.announcer = announcer;
        this.created = created;
    }
}
