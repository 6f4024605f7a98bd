/*
 * Three calls from CourseSessionsModel: a message for the user, then the two ways to open content,
 * SCORM by user, course and csr ids, and other files by MIME type and location.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.common;

/**
 * Listener of CourseSessionsModel: CourseSessionsPresenter, which hands each call on to its view,
 * or a course screen itself (ITrainingObjectsView).
 */
public interface IOnTrainingObjectListener {

    void showToast(String message);

    void launchScormContent(int userId, long courseId, long csrId);

    /**
     * The file is looked up at Download/emailId/courseId/courseId.extension on external storage.
     */
    void launchFlashContent(String mimeType, String extension, String emailId, String courseId);
}
