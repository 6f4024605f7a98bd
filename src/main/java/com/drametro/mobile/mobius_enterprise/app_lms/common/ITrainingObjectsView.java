/*
 * Adds a card's download lifecycle to the model callbacks: the view is asked whether a course is
 * downloaded or still downloading, receives progress updates, then either the finished download or
 * an error code, and can redraw its whole list.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.common;

/**
 * View side of a course list (CourseSessionsFragment, TrainingObjectsFragment,
 * TrainingObjectsActivity). Positions are indexes into the screen's list. As an
 * IOnTrainingObjectListener it can hear CourseSessionsModel directly.
 */
public interface ITrainingObjectsView extends IOnTrainingObjectListener {

    boolean isCourseDownloaded(CourseModel model);

    boolean isCourseDownloadUnderProgress(CourseModel model);

    /**
     * progress is the downloaded size in KB as sent by DownloadContent.
     */
    void updateContentProgress(String progress, int position);

    void processDownloadedContent(int position);

    void onCourseDownloadError(int position, String errorCode);

    void displayTrainingObjects();
}
