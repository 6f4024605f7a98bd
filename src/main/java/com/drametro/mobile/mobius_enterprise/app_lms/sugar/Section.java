/*
 * Sugar ORM entity for a named section with instructions, linked to a paper through
 * regularPaperId, with created and updated times.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class Section extends SugarRecord {
    public String name;
    public long regularPaperId;
    public long created;
    public long updated;
    public String instructions;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public Section() {
    }

    /**
     * Here instructions comes last, after created and updated, unlike the field order.
     */
    public Section(String name, long regularPaperId, long created, long updated, String instructions) {
        this.name = name;
        this.regularPaperId = regularPaperId;
        this.created = created;
        this.updated = updated;
        this.instructions = instructions;
    }
}
