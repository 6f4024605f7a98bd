/*
 * Sugar ORM entity holding one parameter/value string pair tagged with csrId, plus created and
 * updated times.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class CourseScormTrack extends SugarRecord {
    public long csrId;
    public String parameter;
    public String value;
    public long created;
    public long updated;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public CourseScormTrack() {
    }

    /**
     * Stores its arguments as given; the row id is left for Sugar to assign on save().
     */
    public CourseScormTrack(long csrId, String parameter, String value, long created, long updated) {
        this.csrId = csrId;
        this.parameter = parameter;
        this.value = value;
        this.created = created;
        this.updated = updated;
    }
}
