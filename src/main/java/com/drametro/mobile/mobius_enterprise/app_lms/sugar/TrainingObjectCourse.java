/*
 * Sugar ORM entity for a course slot of a training object. Its trainingObjectId is joined to
 * training_object.id, and its name is listed under the training in TrainingsPresenter.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class TrainingObjectCourse extends SugarRecord {
    public String name;
    public int trainingObjectId;
    public int courseId;
    /**
     * Stored as int, unlike the long created and updated fields.
     */
    public int startTime;
    public int endTime;
    public int maxAttempts;
    public long created;
    public long updated;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public TrainingObjectCourse() {
    }

    /**
     * maxAttempts is the last argument.
     */
    public TrainingObjectCourse(String name, int trainingObjectId, int courseId, int startTime,
                                int endTime, long created, long updated, int maxAttempts) {
        // The fields are set in the order of the fields, not the argument order; either order
        // gives the same result.
        this.name = name;
        this.trainingObjectId = trainingObjectId;
        this.courseId = courseId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.created = created;
        this.updated = updated;
        this.maxAttempts = maxAttempts;
    }
}
