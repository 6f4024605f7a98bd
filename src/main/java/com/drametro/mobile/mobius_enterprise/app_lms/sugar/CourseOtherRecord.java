/*
 * Sugar ORM entity for a user's record on a training object, keyed by userId and trainingObjectId,
 * with an attempt number, a status text and a synced flag. The static lookup returns only the
 * newest such row.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

import java.util.List;

@Keep
public class CourseOtherRecord extends SugarRecord {
    public int userId;
    public long trainingObjectId;
    public int attempt;
    public String status;
    public int synced;
    public long created;
    public long updated;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public CourseOtherRecord() {
    }

    public CourseOtherRecord(int userId, long trainingObjectId, int attempt, String status,
                             int synced, long created, long updated) {
        this.userId = userId;
        this.trainingObjectId = trainingObjectId;
        this.attempt = attempt;
        this.status = status;
        this.synced = synced;
        this.created = created;
        this.updated = updated;
    }

    /**
     * The user's latest record on the training object, or null when there is none.
     */
    public static CourseOtherRecord getRecordForUserByTrainingObject(int userId,
                                                                     long trainingObjectId) {
        // Sugar's find takes the where clause, its arguments, group by, order by and limit in that
        // order. Here it sorts by row id descending and limits to one, so the most recently
        // inserted row wins. For example, rows with ids 4 and 7 for the same user and object give
        // row 7.
        List<CourseOtherRecord> records = CourseOtherRecord.find(CourseOtherRecord.class,
                "user_id=? AND training_object_id=?",
                new String[]{String.valueOf(userId), String.valueOf(trainingObjectId)},
                null, "id DESC", "1");
        // find gives an empty list rather than null when nothing matches, so the check is on
        // emptiness.
        return records.isEmpty() ? null : records.get(0);
    }
}
