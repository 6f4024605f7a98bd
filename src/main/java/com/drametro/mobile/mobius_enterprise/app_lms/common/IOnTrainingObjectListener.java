package com.drametro.mobile.mobius_enterprise.app_lms.common;

/**
 * Listener of CourseSessionsModel, implemented by CourseSessionsPresenter, which hands each call
 * on to its view.
 */
public interface IOnTrainingObjectListener {

    void showToast(String message);

    void launchScormContent(int userId, long courseId, long csrId);

    void launchFlashContent(String mimeType, String extension, String emailId, String courseId);
}
