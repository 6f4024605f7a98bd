/*
 * Sugar ORM entity for a user with loginId, fullName, an int active flag, lastSync kept as a
 * string, and created and updated times.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class User extends SugarRecord {
    public String loginId;
    public String fullName;
    public String lastSync;
    public int active;
    public long created;
    public long updated;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public User() {
    }

    /**
     * Sets every field; the row id is assigned by Sugar on save().
     */
    public User(String loginId, String fullName, String lastSync, int active, long created,
                long updated) {
        this.loginId = loginId;
        this.fullName = fullName;
        this.lastSync = lastSync;
        this.active = active;
        this.created = created;
        this.updated = updated;
    }
}
