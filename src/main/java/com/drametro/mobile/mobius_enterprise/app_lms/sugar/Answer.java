/*
 * Sugar ORM entity for an answer text tied to a question through questionId, with created and
 * updated times stored as raw longs.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class Answer extends SugarRecord {
    /**
     * Holds the id of the question the answer belongs to; no constraint ties it to an existing
     * row.
     */
    public long questionId;
    public String text;
    public long created;
    public long updated;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public Answer() {
    }

    /**
     * text comes before questionId.
     */
    public Answer(String text, long questionId, long created, long updated) {
        this.text = text;
        this.questionId = questionId;
        this.created = created;
        this.updated = updated;
    }
}
