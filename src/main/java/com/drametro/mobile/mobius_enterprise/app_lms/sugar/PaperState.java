/*
 * Sugar ORM entity with no fields of its own; a row carries only the id that SugarRecord manages.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class PaperState extends SugarRecord {

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public PaperState() {
    }
}
