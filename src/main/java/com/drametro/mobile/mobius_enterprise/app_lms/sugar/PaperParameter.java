/*
 * Stores the settings of one paper as a Sugar ORM record: its paper id, duration, maximum
 * attempts, instruction text and two int modes for back tracing and mandatory mode, with created
 * and updated values.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class PaperParameter extends SugarRecord {
    public long regularPaperId;
    public int duration;
    public long max_attempts;
    public long created;
    public long updated;
    public String instruction;
    public int backTracing;
    public int mandatoryMode;

    public PaperParameter() {
    }

    /**
     * max_attempts is the third argument but is assigned last.
     */
    public PaperParameter(long regularPaperId, int duration, long max_attempts, long created,
                          long updated, String instruction, int backTracing,int mandatoryMode) {
        this.regularPaperId = regularPaperId;
        this.duration = duration;
        this.created = created;
        this.updated = updated;
        this.instruction = instruction;
        this.backTracing = backTracing;
        this.max_attempts = max_attempts;
        this.mandatoryMode = mandatoryMode;
    }
}
