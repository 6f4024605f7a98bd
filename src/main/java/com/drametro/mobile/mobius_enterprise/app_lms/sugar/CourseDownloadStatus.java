/*
 * Sugar ORM entity recording a download status number for one courseId, stored with created and
 * updated times.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class CourseDownloadStatus extends SugarRecord {
    public long courseId;
    /**
     * A plain int; nothing in this class limits its range or checks the value on save.
     */
    public int downloadStatus;
    public long created;
    public long updated;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public CourseDownloadStatus() {
    }

    /**
     * downloadStatus: 0 not downloaded, 1 downloading, 2 downloaded.
     */
    public CourseDownloadStatus(long courseId, int downloadStatus, long created, long updated) {
        this.courseId = courseId;
        this.downloadStatus = downloadStatus;
        this.created = created;
        this.updated = updated;
    }
}
