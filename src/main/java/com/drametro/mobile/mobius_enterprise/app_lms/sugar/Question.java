/*
 * Sugar ORM entity for a question with its text, an int type, an int answerShuffle flag, and
 * created and updated times.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class Question extends SugarRecord {
    public String text;
    public int type;
    public int answerShuffle;
    public long created;
    public long updated;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public Question() {
    }

    /**
     * Arguments follow field order; the row id is assigned by Sugar on save().
     */
    public Question(String text, int type, int answerShuffle, long created, long updated) {
        this.text = text;
        this.type = type;
        this.answerShuffle = answerShuffle;
        this.created = created;
        this.updated = updated;
    }
}
