/*
 * Sugar ORM link row pairing a userId with a trainingObjectId, with created and updated times.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class UserTrainingObject extends SugarRecord {
    public long userId;
    public long trainingObjectId;
    public long created;
    public long updated;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public UserTrainingObject() {
    }

    /**
     * Both ids are longs here, while TrainingObject's trainingId is an int.
     */
    public UserTrainingObject(long userId, long trainingObjectId, long created, long updated) {
        this.userId = userId;
        this.trainingObjectId = trainingObjectId;
        this.created = created;
        this.updated = updated;
    }
}
