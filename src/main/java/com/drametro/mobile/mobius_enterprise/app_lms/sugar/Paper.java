/*
 * Sugar ORM entity for a paper with a name, an int active flag, and created and updated times.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class Paper extends SugarRecord {
    public String name;
    public int active;
    public long created;
    public long updated;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public Paper() {
    }

    /**
     * Sets every field; the row id is assigned by Sugar on save().
     */
    public Paper(String name, int active, long created, long updated) {
        this.name = name;
        this.active = active;
        this.created = created;
        this.updated = updated;
    }
}
