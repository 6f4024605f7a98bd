/*
 * Sugar ORM entity for a training category; TrainingsPresenter shows its name for trainings whose
 * trainingCategoryId equals this row's id.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class TrainingCategory extends SugarRecord {
    public String name;
    public long created;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public TrainingCategory() {
    }

    public TrainingCategory(String name, long created) {
        this.name = name;
        this.created = created;
    }
}
