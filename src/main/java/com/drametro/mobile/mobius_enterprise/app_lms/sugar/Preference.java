/*
 * Sugar ORM key/value store. TrainingObjectsPresenter.getThemeColor reads the row whose variable
 * is COLOR_THEME and parses its value as a colour string.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class Preference extends SugarRecord {
    /**
     * Matched by exact string in queries such as "variable=?".
     */
    public String variable;
    public String value;
    public long created;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public Preference() {
    }

    public Preference(String variable, String value, long created) {
        this.variable = variable;
        this.value = value;
        this.created = created;
    }
}
