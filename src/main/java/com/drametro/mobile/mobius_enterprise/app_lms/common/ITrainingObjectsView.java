package com.drametro.mobile.mobius_enterprise.app_lms.common;

/**
 * View side of a course list (CourseSessionsFragment, TrainingObjectsFragment,
 * TrainingObjectsActivity). Positions are indexes into the screen's list.
 */
public interface ITrainingObjectsView {

    boolean isCourseDownloaded(CourseModel model);

    boolean isCourseDownloadUnderProgress(CourseModel model);

    /**
     * progress is the downloaded size in KB as sent by DownloadContent.
     */
    void updateContentProgress(String progress, int position);

    void processDownloadedContent(int position);

    void onCourseDownloadError(int position, String errorCode);

    void launchScormContent(int userId, long courseId, long csrId);

    /**
     * The file is looked up at Download/folder/courseId/courseId.extension on external storage.
     */
    void launchFlashContent(String mimeType, String extension, String folder, String courseId);

    void showToast(String message);

    void displayTrainingObjects();
}
