/*
 * Plain holder for one row of the training list, filled by TrainingsPresenter and read through
 * package-private getters.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training;

import java.util.List;

/**
 * One training row: the training id and texts, plus the names of its courses and papers (never
 * null, may be empty).
 */
class TrainingModel {

    private long mId;
    private String mName;
    private String mDescription;
    /**
     * Null when the training's category row was not found.
     */
    private String mCategory;
    /**
     * Already formatted for display by TimeUtils.getDate rather than a raw time.
     */
    private String mEndDate;
    private List<String> mCourses;
    private List<String> mAssessments;

    /**
     * The lists are stored by reference, so later changes to them show through the getters.
     */
    TrainingModel(long id, String name, String description, String category, String endDate, List<String> courses, List<String> assessments) {
        mId = id;
        mName = name;
        mDescription = description;
        mCategory = category;
        mEndDate = endDate;
        mCourses = courses;
        mAssessments = assessments;
    }

    long getId() {
        return mId;
    }

    String getName() {
        return mName;
    }

    String getDescription() {
        return mDescription;
    }

    String getCategory() {
        return mCategory;
    }

    String getEndDate() {
        return mEndDate;
    }

    List<String> getCourses() {
        return mCourses;
    }

    List<String> getAssessments() {
        return mAssessments;
    }
}
