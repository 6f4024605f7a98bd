/*
 * Sugar ORM entity for a paper slot of a training object. TrainingObjectsPresenter compares
 * endTime with the current time in seconds and looks up PaperParameter by regularPaperId.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class TrainingObjectPaper extends SugarRecord {
    public String name;
    public int trainingObjectId;
    /**
     * Matched as a string against PaperParameter's regular_paper_id column.
     */
    public int regularPaperId;
    public int startTime;
    /**
     * Compared with System.currentTimeMillis() / 1000, so it holds seconds since the epoch.
     */
    public int endTime;
    public long created;
    public long updated;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public TrainingObjectPaper() {
    }

    public TrainingObjectPaper(String name, int trainingObjectId, int regularPaperId, int startTime,
                               int endTime, long created, long updated) {
        this.name = name;
        this.trainingObjectId = trainingObjectId;
        this.regularPaperId = regularPaperId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.created = created;
        this.updated = updated;
    }
}
