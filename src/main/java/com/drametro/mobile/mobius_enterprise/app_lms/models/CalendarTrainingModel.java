/*
 * Holds one training for calendar display: name, trainer, location, start and end dates as plain
 * strings, an int type and an iltName, each with a getter and setter. Being Serializable,
 * instances can be written with Java serialization, for example as an Intent extra.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.models;

import java.io.Serializable;

public class CalendarTrainingModel implements Serializable {

    private String mName;
    private String mTrainer;
    private String mLocation;
    private String mStartDate;
    private String mEndDate;
    private int mType;
    private String mIltName;

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String mEndDate) {
        this.mEndDate = mEndDate;
    }

    /**
     * Leaves every string null and the type 0 for filling in through the setters.
     */
    public CalendarTrainingModel() {

    }

    /**
     * The end date comes after the type and iltname comes last; start and end are both String, so
     * swapping them still compiles.
     */
    public CalendarTrainingModel(String mName, String mTrainer, String mLocation, String mStartDate, int mType, String endDate, String iltname) {
        this.mName = mName;
        this.mTrainer = mTrainer;
        this.mLocation = mLocation;
        this.mStartDate = mStartDate;
        this.mType = mType;
        // Goes through the setter, which only assigns, so this matches direct assignment.
        this.setEndDate(endDate);
        this.mIltName = iltname;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getName() {
        return mName;
    }

    public void setTrainer(String mTrainer) {
        this.mTrainer = mTrainer;
    }

    public String getTrainer() {
        return mTrainer;
    }

    public void setLocation(String mLocation) {
        this.mLocation = mLocation;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setStartDate(String mStartDate) {
        this.mStartDate = mStartDate;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public int getType() {
        return mType;
    }

    public String getIltName() {
        return mIltName;
    }

    public void setIltName(String mIltName) {
        this.mIltName = mIltName;
    }
}
