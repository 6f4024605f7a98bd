/*
 * Sugar ORM entity for one left/right pair of a question, each side with an id string and an
 * answer text.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class MatchPair extends SugarRecord {
    public long questionId;
    public String leftId;
    public String answerLeft;
    public String rightId;
    public String answerRight;
    public long created;
    public long updated;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public MatchPair() {
    }
}
