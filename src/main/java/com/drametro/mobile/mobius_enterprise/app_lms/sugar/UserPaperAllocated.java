/*
 * Sugar ORM entity with only a no-argument constructor, so callers set its public fields,
 * including web_upaId and uprId, before save().
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class UserPaperAllocated extends SugarRecord {
    public long web_upaId;
    public long uprId;
    public long sectionId;
    public long questionId;
    public String markedAnswers;
    public int maxScore;
    public long created;
    public long updated;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public UserPaperAllocated() {
    }
}
