/*
 * Sugar ORM link row between a user and a training. TrainingsPresenter joins
 * user_training.training_id to training.id and filters on user_id.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class UserTraining extends SugarRecord {
    public long userId;
    public int trainingId;
    public long created;
    public long updated;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public UserTraining() {
    }

    /**
     * Sets every field; the row id is assigned by Sugar on save().
     */
    public UserTraining(long userId, int trainingId, long created, long updated) {
        this.userId = userId;
        this.trainingId = trainingId;
        this.created = created;
        this.updated = updated;
    }
}
