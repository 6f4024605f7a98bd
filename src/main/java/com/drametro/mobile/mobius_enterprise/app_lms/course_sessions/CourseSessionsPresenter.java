/*
 * Presenter for the course sessions screen. Course queries and actions from the fragment go
 * unchanged to a CourseSessionsModel that the presenter builds itself. The model's results come
 * back through the listener methods, which pass them straight to the view. No state is kept beyond
 * the three references, so each call returns whatever the model answers at that moment.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.course_sessions;

import android.content.Context;

import com.drametro.mobile.mobius_enterprise.app_lms.common.CourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnCourseListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnTrainingObjectListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.ITrainingObjectsView;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;

import java.util.List;

/**
 * Sits between CourseSessionsFragment and CourseSessionsModel. The model reports back through
 * IOnTrainingObjectListener, and each such call is handed on to the view.
 */
public class CourseSessionsPresenter implements IOnTrainingObjectListener {

    private ITrainingObjectsView mView;
    private IOnCourseListener mListener;
    private CourseSessionsModel mModel;

    /**
     * The view must be a CourseSessionsFragment that is already attached, because the model is
     * built with its activity.
     */
    CourseSessionsPresenter(ITrainingObjectsView view, IOnCourseListener listener) {
        mView = view;
        mListener = listener;
        // The cast throws ClassCastException for any other ITrainingObjectsView implementation.
        // Passing this presenter makes it the model's listener, so the overridden methods below
        // are how the model reports back.
        mModel = new CourseSessionsModel(this, ((CourseSessionsFragment) mView).getActivity());
    }

    /**
     * The forwarders from here down to getCourseModel add no logic; any check or side effect lives
     * in the model.
     */
    boolean isCourseDownloaded(Context context, CourseModel model) {
        return mModel.isCourseDownloaded(context, model);
    }

    boolean isCourseDownloadUnderProgress(CourseModel model) {
        return mModel.isCourseDownloadUnderProgress(model);
    }

    void downloadCourse(CourseModel model, int position) {
        mModel.downloadCourse(model, position);
    }

    boolean TimeCheckCourse(CourseModel model) {
        return mModel.TimeCheckCourse(model);
    }

    void runCourse(CourseModel model) {
        mModel.runCourse(model);
    }

    void deleteCourse(CourseModel model) {
        mModel.deleteCourse(model);
    }

    int getUserID() {
        return mModel.getUserId();
    }

    List<TrainingObject> getCourseTrainingObjects() {
        return mModel.getCourseTrainingObjects();
    }

    CourseModel getCourseModel(long trainingObjectId) {
        return mModel.getCourseModel(trainingObjectId);
    }

    /**
     * The three listener methods relay model callbacks to the view with the same arguments.
     */
    @Override
    public void showToast(String message) {
        mView.showToast(message);
    }

    @Override
    public void launchScormContent(int userId, long courseId, long csrId) {
        // userId, courseId and csrId reach the view unchanged; the presenter neither validates nor
        // stores them.
        mView.launchScormContent(userId, courseId, csrId);
    }

    @Override
    public void launchFlashContent(String mimeType, String extension, String emailId, String courseId) {
        mView.launchFlashContent(mimeType, extension, emailId, courseId);
    }
}
