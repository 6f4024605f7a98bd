/*
 * Backs a training's objects screen. It reads training objects, the theme colour and paper timing
 * from Sugar tables, and decides whether a paper may be downloaded or started. Course questions go
 * straight to a CourseSessionsModel built on the same view; paper models, attempt counts,
 * downloads and attempt lookup go through PaperUtils. Paper checks share two lookups, the
 * TrainingObjectPaper by training object id and then its PaperParameter by regularPaperId, and
 * every paper action first runs the dependency check, which toasts and blocks.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects2;

import android.content.Context;
import android.graphics.Color;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.common.CourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.course_sessions.CourseSessionsModel;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnAssessmentListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnCourseListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.ITrainingObjectsView;
import com.drametro.mobile.mobius_enterprise.app_lms.common.PaperModel;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.PaperParameter;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectPaper;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.CourseUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.PaperUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Course and paper logic of a training's objects screen. The course part is
 * course_sessions.CourseSessionsModel's, heard by the view; the paper part wraps PaperUtils.
 */
public class TrainingObjectsPresenter {

    /**
     * The two texts wrap the prerequisite's name and type. For example, name "Safety" and type
     * "Course" give "This assessment is dependent on Safety Course. Please attempt it and sync
     * again to attempt this assessment."
     */
    private static final String THIS_ASSESSMENT_IS_DEPENDENT_ON = "This assessment is dependent on ";
    private static final String PLEASE_ATTEMPT_IT_AND_SYNC_AGAIN_TO_ATTEMPT_THIS_ASSESSMENT = ". Please attempt it and sync again to attempt this assessment.";
    private static final String DOWNLOAD_AN_ATTEMPT_FIRST = "No downloaded attempt found. Download an attempt first.";
    /**
     * Paper end times are in seconds, so millisecond clock readings are divided by this. Paper
     * durations are multiplied by SECONDS_PER_MINUTE to reach the same unit.
     */
    private static final long MILLIS_PER_SECOND = 1000;
    private static final int SECONDS_PER_MINUTE = 60;

    private ITrainingObjectsView mView;
    private IOnAssessmentListener mAssessmentListener;
    private Context mContext;
    private int mUserId;
    private String mToken;
    private CourseSessionsModel mCourseSessionsModel;

    /**
     * The user id and token are read once here, so later changes in shared preferences are not
     * seen by this instance.
     */
    public TrainingObjectsPresenter(ITrainingObjectsView view, IOnAssessmentListener assessmentListener, IOnCourseListener courseListener) {
        mView = view;
        mAssessmentListener = assessmentListener;
        // The application instance from LMP serves as the context for preferences and for the
        // course model, not the view's own context.
        mContext = LMP.getInstance();
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(mContext);
        mUserId = sharedPreferenceManager.getUserID();
        mToken = sharedPreferenceManager.getToken();
        // Gets the same view, so course progress and toasts from the model reach this screen.
        mCourseSessionsModel = new CourseSessionsModel(view, mContext);
    }

    public int getUserID() {
        return mUserId;
    }

    /**
     * -1 when no COLOR_THEME preference exists.
     */
    public int getThemeColor() {
        // Only the first matching row is used; Color.parseColor throws IllegalArgumentException
        // for a value it cannot parse.
        List<Preference> preferenceList = Preference.find(Preference.class, "variable=?", "COLOR_THEME");
        return preferenceList.size() > 0 ? Color.parseColor(preferenceList.get(0).value) : -1;
    }

    /**
     * The training's objects in server id order; an empty list when there are none.
     */
    public List<TrainingObject> getTrainingObjects(long trainingId) {
        // Sorts ascending by the id column with no limit; find returns an empty list, not null,
        // when the training has no objects.
        return TrainingObject.find(TrainingObject.class, "training_id=?", new String[]{String.valueOf(trainingId)}, null, "id", null);
    }

    public CourseModel getCourseModel(long trainingObjectId) {
        // The flag is only ever copied when true; this method never sets
        // CourseUtils.downloadServiceRunning back to false.
        if (TrainingObjectsFragment.downloadServiceRunning) {
            CourseUtils.downloadServiceRunning = true;
        }
        return CourseUtils.getCourseModel(mContext, trainingObjectId, mUserId);
    }

    public PaperModel getPaperModel(long trainingObjectId) {
        return PaperUtils.getPaperModel(trainingObjectId, mUserId);
    }

    public boolean isCourseDownloaded(Context context, CourseModel courseModel) {
        return mCourseSessionsModel.isCourseDownloaded(context, courseModel);
    }

    public boolean isCourseDownloadUnderProgress(CourseModel courseModel) {
        return mCourseSessionsModel.isCourseDownloadUnderProgress(courseModel);
    }

    /**
     * 1 while the paper's end time is ahead, 3 when the paper is not found, otherwise the end time
     * in seconds.
     */
    public long validateEndTime(long trainingObjectId) {
        // Example: endTime 5000 and now 4000 gives 1; now 6000 gives 5000. A missing paper gives 3
        // before any time is read.
        TrainingObjectPaper trainingObjectPaper = GetTrainingObjectPaper(trainingObjectId);
        if (trainingObjectPaper == null) {
            return 3;
        }
        long currentTime = System.currentTimeMillis() / MILLIS_PER_SECOND;
        // Strictly less than, so at exactly endTime the end time itself is returned.
        if (currentTime < trainingObjectPaper.endTime) {
            return 1;
        }
        return trainingObjectPaper.endTime;
    }

    /**
     * True when the paper's whole duration still fits before its end time.
     */
    public boolean TimeCheckAssessment(long trainingObjectId) {
        TrainingObjectPaper trainingObjectPaper = GetTrainingObjectPaper(trainingObjectId);
        if (trainingObjectPaper == null) {
            return false;
        }
        PaperParameter paperParameter = GetPaperParameter(trainingObjectPaper);
        // A missing PaperParameter counts as zero duration, so only the end time decides. Example:
        // duration 30 gives 1800 seconds; with now 1000, endTime 2800 passes and 2799 fails.
        long duration = paperParameter == null ? 0 : paperParameter.duration * SECONDS_PER_MINUTE;
        long currentTime = System.currentTimeMillis() / MILLIS_PER_SECOND;
        return currentTime + duration <= trainingObjectPaper.endTime;
    }

    /**
     * Starts the downloaded attempt unless an unmet dependency blocks it.
     */
    public void validateAssessment(int position, long trainingObjectId) {
        // The dependency check runs first, so a blocked paper never reaches PaperUtils.updateUpr;
        // the toast has already been shown.
        if (DependentTrainingObject(trainingObjectId)) {
            return;
        }
        // -1 is treated as no downloaded attempt. Any other value is passed to the listener
        // together with the list position.
        long uprId = PaperUtils.updateUpr(mUserId, trainingObjectId);
        if (uprId == -1) {
            mView.showToast(DOWNLOAD_AN_ATTEMPT_FIRST);
            return;
        }
        mAssessmentListener.launchAssessment(position, uprId);
    }

    /**
     * True blocks the download: an unmet dependency or no attempts left.
     */
    public boolean validateAssessmentBeforeDownload(int position, long trainingObjectId) {
        // The toast naming the prerequisite is shown inside the check, so the caller only has to
        // stop.
        if (DependentTrainingObject(trainingObjectId)) {
            return true;
        }
        TrainingObjectPaper trainingObjectPaper = GetTrainingObjectPaper(trainingObjectId);
        // Without a paper or its parameter the attempt limit is skipped and the download is
        // allowed.
        PaperParameter paperParameter = trainingObjectPaper == null ? null : GetPaperParameter(trainingObjectPaper);
        // The limit is inclusive. With max_attempts 3, three attempts made blocks the download and
        // two allows it.
        if (paperParameter != null && PaperUtils.GetTotalAttemptsMade(trainingObjectId, mUserId) >= paperParameter.max_attempts) {
            mView.showToast(TrainingObjectsFragment.MAXIMUM_ATTEMPTS_CROSSED);
            return true;
        }
        return false;
    }

    public void downloadAssessment(IOnAssessmentListener listener, int position, PaperModel paperModel) {
        // Results go to the listener passed in, which need not be mAssessmentListener. The domain
        // comes from LMP, and the token was read at construction.
        PaperUtils.downloadAssessment(listener, position, LMP.getInstance().getDomainName(), mToken, paperModel.getTrainingObjectId(), mUserId);
    }

    public boolean TimeCheckCourse(CourseModel courseModel, int userId) {
        return mCourseSessionsModel.TimeCheckCourse(courseModel);
    }

    public void runCourse(CourseModel courseModel, int userId) {
        mCourseSessionsModel.runCourse(courseModel);
    }

    /**
     * The download service echoes callerId back as "context" in its broadcasts.
     */
    public void downloadCourse(CourseModel courseModel, int position, String callerId) {
        // The callerId is passed through unchanged to the course model.
        mCourseSessionsModel.downloadCourse(courseModel, position, callerId);
    }

    public void downloadCourse(CourseModel courseModel, int position) {
        // Sends null as callerId, so the broadcasts carry no caller value.
        downloadCourse(courseModel, position, null);
    }

    public void deleteCourse(CourseModel courseModel) {
        mCourseSessionsModel.deleteCourse(courseModel);
    }

    /**
     * True, after a toast naming the prerequisite, when the paper's dependency is not satisfied.
     */
    private boolean DependentTrainingObject(long trainingObjectId) {
        // Null means no unmet prerequisite. Otherwise the object is read for "name" and "type".
        JSONObject dependencyData = CourseUtils.dependentTrainingObject(trainingObjectId);
        if (dependencyData == null) {
            return false;
        }
        // If either key is missing, the toast is skipped but the object still counts as blocked
        // and true is returned.
        try {
            mView.showToast(THIS_ASSESSMENT_IS_DEPENDENT_ON + dependencyData.getString("name") + " " + dependencyData.getString("type") + PLEASE_ATTEMPT_IT_AND_SYNC_AGAIN_TO_ATTEMPT_THIS_ASSESSMENT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    private TrainingObjectPaper GetTrainingObjectPaper(long trainingObjectId) {
        // No order is given, so with several rows for one object the first row SQLite returns is
        // used.
        List<TrainingObjectPaper> list = TrainingObjectPaper.find(TrainingObjectPaper.class, "training_object_id=?", String.valueOf(trainingObjectId));
        return list.isEmpty() ? null : list.get(0);
    }

    private PaperParameter GetPaperParameter(TrainingObjectPaper trainingObjectPaper) {
        // Looked up by regularPaperId as a string; with no match the caller gets null and treats
        // the duration and attempt limit as absent.
        List<PaperParameter> list = PaperParameter.find(PaperParameter.class, "regular_paper_id=?", String.valueOf(trainingObjectPaper.regularPaperId));
        return list.isEmpty() ? null : list.get(0);
    }
}
