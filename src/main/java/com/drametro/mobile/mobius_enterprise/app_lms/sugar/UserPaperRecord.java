/*
 * Sugar ORM entity for one attempt by a user at a paper, with times, scores, status, a synced flag
 * and result texts. Its constructor forces the row id to equal uprId, so records can be found and
 * linked by that number.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class UserPaperRecord extends SugarRecord {
    public long uprId;
    public int userId;
    public long mobile_id;
    public long trainingObjectId;
    public int attempt;
    public long startTime;
    public long endTime;
    public int score;
    public int status;
    public int totalScore;
    public int maxScore;
    /**
     * A double, unlike the int score fields.
     */
    public double passingScore;
    public int synced;
    public String previousScore;
    public String result;
    public long created;
    public long updated;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public UserPaperRecord() {
    }

    /**
     * One argument per field, in field order, so the 10th argument is totalScore and the 13th is
     * synced. The row id is the server upr id, as for the records PaperUtils stores, so answers
     * link to it by that id.
     */
    public UserPaperRecord(long uprId, int userId, long mobile_id, long trainingObjectId, int attempt,
                           long startTime, long endTime, int score, int status, int totalScore,
                           int maxScore, double passingScore, int synced, long created, long updated,
                           String previousScore, String result) {
        // Setting the id before save() makes Sugar write the row under this id instead of a fresh
        // one, keeping getId() and uprId equal. For example, uprId 42 is stored as row 42.
        setId(uprId);
        this.uprId = uprId;
        this.userId = userId;
        this.mobile_id = mobile_id;
        this.trainingObjectId = trainingObjectId;
        this.attempt = attempt;
        this.startTime = startTime;
        this.endTime = endTime;
        this.score = score;
        this.status = status;
        this.totalScore = totalScore;
        this.maxScore = maxScore;
        this.passingScore = passingScore;
        this.synced = synced;
        // In the argument list, created and updated come before previousScore and result, unlike
        // the field order.
        this.created = created;
        this.updated = updated;
        this.previousScore = previousScore;
        this.result = result;
    }
}
