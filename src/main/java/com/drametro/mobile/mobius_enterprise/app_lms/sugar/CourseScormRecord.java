/*
 * Sugar ORM entity for one SCORM attempt by a user on a training object. It stores start and end
 * times, a status, score and maxScore as strings, and a synced flag. The static lookup picks the
 * row with the highest attempt number.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

import java.util.List;

@Keep
public class CourseScormRecord extends SugarRecord {
    public int userId;
    public long trainingObjectId;
    public int attempt;
    public long startTime;
    public long endTime;
    public String status;
    public String score;
    public String maxScore;
    public int synced;
    public long created;
    public long updated;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public CourseScormRecord() {
    }

    /**
     * Takes one argument per field, in field order; the row id is left for Sugar to assign on
     * save().
     */
    public CourseScormRecord(int userId, long trainingObjectId, int attempt, long startTime,
                             long endTime, String status, String score, String maxScore, int synced,
                             long created, long updated) {
        this.userId = userId;
        this.trainingObjectId = trainingObjectId;
        this.attempt = attempt;
        this.startTime = startTime;
        this.endTime = endTime;
        this.status = status;
        this.score = score;
        this.maxScore = maxScore;
        this.synced = synced;
        this.created = created;
        this.updated = updated;
    }

    /**
     * The user's latest attempt on the training object, or null when there is none.
     */
    public static CourseScormRecord getRecordForUserByTrainingObject(int userId,
                                                                     long trainingObjectId) {
        // The order is by the attempt column, not by row id. For rows with attempts 1, 2 and 3 for
        // user 5 and object 9, the limit of "1" returns attempt 3. When two rows share the highest
        // attempt, SQLite does not fix which one comes back.
        List<CourseScormRecord> records = CourseScormRecord.find(CourseScormRecord.class,
                "user_id=? AND training_object_id=?",
                new String[]{String.valueOf(userId), String.valueOf(trainingObjectId)},
                null, "attempt DESC", "1");
        // An empty result gives null, so callers must check before reading fields.
        return records.isEmpty() ? null : records.get(0);
    }
}
