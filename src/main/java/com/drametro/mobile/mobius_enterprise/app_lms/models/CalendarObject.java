/*
 * Holds one calendar entry: a date kept as plain text with no parsing, the id of its training and
 * an iltName, all set by the constructor and each replaceable through its setter.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.models;

public class CalendarObject {

    private String mDate;
    private int mTrainingID;
    private String iltName;

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public void setTrainingID(int mTrainingID) {
        this.mTrainingID = mTrainingID;
    }

    public CalendarObject(String mDate, int mTrainingID, String iltName) {
        this.mDate = mDate;
        this.mTrainingID = mTrainingID;
        this.iltName = iltName;
    }

    public int getTrainingID() {
        return mTrainingID;
    }

    public String getDate() {
        return mDate;
    }

    public void setIltName(String iltName) {
        this.iltName = iltName;
    }

    public String getIltName() {
        return iltName;
    }

}
