/*
 * Holds one calendar entry of a training as a Sugar ORM record: training id and name, a type code,
 * dates, trainer, location, start and end dates as text, and created and updated values. @Keep
 * stops code shrinking from removing or renaming it.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class Calendar extends SugarRecord {
    public long trainingId;
    public String name;
    public int type;
    public String dates;
    public String trainer;
    public String location;
    public String startDate;
    public String endDate;
    public String trainingName;
    public long created;
    public long updated;
    public Calendar(){}
    /**
     * Arguments run in a different order from the fields: created and updated come before trainer.
     */
    public Calendar(long trainingId, String name, int type, String dates, long created, long updated,String trainer,String location,String startDate,String endDate,String trainingName) {
        this.trainingId = trainingId;
        this.name = name;
        this.type = type;
        this.dates = dates;
        this.created = created;
        this.updated = updated;
        this.trainer = trainer;
        this.location = location;
        this.startDate = startDate;
        this.endDate = endDate;
        this.trainingName = trainingName;
    }
}
