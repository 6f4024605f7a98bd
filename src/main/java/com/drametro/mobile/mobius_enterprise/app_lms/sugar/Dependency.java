/*
 * Sugar ORM entity describing a prerequisite for a training object, with int flags for whether it
 * is satisfied and whether that is satisfied but not yet synced. The setter only changes the
 * in-memory field; save() must be called for the table to change.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class Dependency extends SugarRecord {
    public int trainingObjectId;
    public String trainingObjectName;
    public String trainingObjectType;
    /**
     * Stored as an int flag rather than a boolean column.
     */
    public int satisfied;
    public int satisfiedNotSynced;
    public long created;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public Dependency() {
    }

    /**
     * trainingObjectId is the dependent object; trainingObjectName and trainingObjectType describe
     * the prerequisite. satisfiedNotSynced starts at 0.
     */
    public Dependency(int trainingObjectId, String trainingObjectName, String trainingObjectType,
                      int satisfied, long created) {
        this.trainingObjectId = trainingObjectId;
        this.trainingObjectName = trainingObjectName;
        this.trainingObjectType = trainingObjectType;
        this.satisfied = satisfied;
        this.created = created;
    }

    /**
     * Changes only the field on this instance; the stored row is unchanged until save() runs.
     */
    public void setSatisfied(int satisfied) {
        this.satisfied = satisfied;
    }
}
