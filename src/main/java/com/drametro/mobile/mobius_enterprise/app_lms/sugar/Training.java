/*
 * Sugar ORM entity for a training. TrainingsPresenter joins it to user_training, sorts by created
 * newest first, and formats endDate with TimeUtils.getDate.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class Training extends SugarRecord {
    public String name;
    public String description;
    /**
     * Used directly as the TrainingCategory row id in TrainingsPresenter's findById lookup.
     */
    public int trainingCategoryId;
    public long endDate;
    public long created;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public Training() {
    }

    public Training(String name, String description, int trainingCategoryId, long endDate,
                    long created) {
        this.name = name;
        this.description = description;
        this.trainingCategoryId = trainingCategoryId;
        this.endDate = endDate;
        this.created = created;
    }
}
