/*
 * Sugar ORM entity for one object within a training. TrainingsPresenter selects type 1 rows joined
 * to training_object_course and type 3 rows joined to training_object_paper, and
 * getTrainingObjects lists a training's objects by trainingId in id order.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class TrainingObject extends SugarRecord {
    public int type;
    public int trainingId;
    public int dependencyId;
    public long created;
    public long updated;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public TrainingObject() {
    }

    public TrainingObject(int type, int trainingId, int dependencyId, long created, long updated) {
        this.type = type;
        this.trainingId = trainingId;
        this.dependencyId = dependencyId;
        this.created = created;
        this.updated = updated;
    }

    /**
     * Updates only this instance; call save() to write the change.
     */
    public void setDependencyId(int dependencyId) {
        this.dependencyId = dependencyId;
    }
}
