package com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.common.CourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnAssessmentListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnCourseListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.ITrainingObjectsView;
import com.drametro.mobile.mobius_enterprise.app_lms.common.PaperModel;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadContent;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseDownloadStatus;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseOtherRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.PaperParameter;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectPaper;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.CourseUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.FileUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.PaperUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Course and paper logic of a training's objects screen. The course part follows
 * course_sessions.CourseSessionsModel; the paper part wraps PaperUtils.
 */
public class TrainingObjectsPresenter {

    private static final String LMSAPP = "LMSAPP";
    private static final String ERROR_IN_UPDATING_DATABASE = "Error in updating database";
    private static final String ERROR_LAUNCHING_FLASH_CONTENT = "Error launching flash content";
    private static final String THIS_COURSE_HAS_EXPIRED = "This course has expired";
    private static final String MAXIMUM_ATTEMPTS_REACHED = "Maximum attempts reached";
    private static final String THIS_COURSE_IS_DEPENDENT_ON = "This course is dependent on ";
    private static final String PLEASE_ATTEMPT_IT_AND_SYNC_AGAIN_TO_ATTEMPT_THIS_COURSE = ". Please attempt it and sync again to attempt this course.";
    private static final String THIS_ASSESSMENT_IS_DEPENDENT_ON = "This assessment is dependent on ";
    private static final String PLEASE_ATTEMPT_IT_AND_SYNC_AGAIN_TO_ATTEMPT_THIS_ASSESSMENT = ". Please attempt it and sync again to attempt this assessment.";
    private static final String DOWNLOAD_AN_ATTEMPT_FIRST = "No downloaded attempt found. Download an attempt first.";
    private static final long MILLIS_PER_SECOND = 1000;
    private static final int SECONDS_PER_MINUTE = 60;

    private ITrainingObjectsView mView;
    private IOnAssessmentListener mAssessmentListener;
    private Context mContext;
    private int mUserId;
    private String mToken;

    public TrainingObjectsPresenter(ITrainingObjectsView view, IOnAssessmentListener assessmentListener, IOnCourseListener courseListener) {
        mView = view;
        mAssessmentListener = assessmentListener;
        mContext = LMP.getInstance();
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(mContext);
        mUserId = sharedPreferenceManager.getUserID();
        mToken = sharedPreferenceManager.getToken();
    }

    public int getUserID() {
        return mUserId;
    }

    /**
     * -1 when no COLOR_THEME preference exists.
     */
    public int getThemeColor() {
        List<Preference> preferenceList = Preference.find(Preference.class, "variable=?", "COLOR_THEME");
        return preferenceList.size() > 0 ? Color.parseColor(preferenceList.get(0).value) : -1;
    }

    /**
     * The training's objects in server id order; an empty list when there are none.
     */
    public List<TrainingObject> getTrainingObjects(long trainingId) {
        return TrainingObject.find(TrainingObject.class, "training_id=?", new String[]{String.valueOf(trainingId)}, null, "id", null);
    }

    public CourseModel getCourseModel(long trainingObjectId) {
        if (TrainingObjectsFragment.downloadServiceRunning) {
            CourseUtils.downloadServiceRunning = true;
        }
        return CourseUtils.getCourseModel(mContext, trainingObjectId, mUserId);
    }

    public PaperModel getPaperModel(long trainingObjectId) {
        return PaperUtils.getPaperModel(trainingObjectId, mUserId);
    }

    public boolean isCourseDownloaded(Context context, CourseModel courseModel) {
        return CourseUtils.isCourseDownloaded(courseModel.getId());
    }

    public boolean isCourseDownloadUnderProgress(CourseModel courseModel) {
        return CourseUtils.isCourseDownloadUnderProgress(courseModel.getId());
    }

    /**
     * 1 while the paper's end time is ahead, 3 when the paper is not found, otherwise the end time
     * in seconds.
     */
    public long validateEndTime(long trainingObjectId) {
        TrainingObjectPaper trainingObjectPaper = GetTrainingObjectPaper(trainingObjectId);
        if (trainingObjectPaper == null) {
            return 3;
        }
        long currentTime = System.currentTimeMillis() / MILLIS_PER_SECOND;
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
        long duration = paperParameter == null ? 0 : paperParameter.duration * SECONDS_PER_MINUTE;
        long currentTime = System.currentTimeMillis() / MILLIS_PER_SECOND;
        return currentTime + duration <= trainingObjectPaper.endTime;
    }

    /**
     * Starts the downloaded attempt unless an unmet dependency blocks it.
     */
    public void validateAssessment(int position, long trainingObjectId) {
        if (DependentTrainingObject(trainingObjectId, THIS_ASSESSMENT_IS_DEPENDENT_ON, PLEASE_ATTEMPT_IT_AND_SYNC_AGAIN_TO_ATTEMPT_THIS_ASSESSMENT)) {
            return;
        }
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
        if (DependentTrainingObject(trainingObjectId, THIS_ASSESSMENT_IS_DEPENDENT_ON, PLEASE_ATTEMPT_IT_AND_SYNC_AGAIN_TO_ATTEMPT_THIS_ASSESSMENT)) {
            return true;
        }
        TrainingObjectPaper trainingObjectPaper = GetTrainingObjectPaper(trainingObjectId);
        PaperParameter paperParameter = trainingObjectPaper == null ? null : GetPaperParameter(trainingObjectPaper);
        if (paperParameter != null && PaperUtils.GetTotalAttemptsMade(trainingObjectId, mUserId) >= paperParameter.max_attempts) {
            mView.showToast(TrainingObjectsFragment.MAXIMUM_ATTEMPTS_CROSSED);
            return true;
        }
        return false;
    }

    public void downloadAssessment(IOnAssessmentListener listener, int position, PaperModel paperModel) {
        PaperUtils.downloadAssessment(listener, position, LMP.getInstance().getDomainName(), mToken, paperModel.getTrainingObjectId(), mUserId);
    }

    public boolean TimeCheckCourse(CourseModel courseModel, int userId) {
        long currentTime = System.currentTimeMillis() / MILLIS_PER_SECOND;
        return courseModel.getEndTimeStamp() >= currentTime;
    }

    public void runCourse(CourseModel courseModel, int userId) {
        if (!ValidAttempt(courseModel, userId)) {
            return;
        }
        if (DependentTrainingObject(courseModel.getTrainingObjectId(), THIS_COURSE_IS_DEPENDENT_ON, PLEASE_ATTEMPT_IT_AND_SYNC_AGAIN_TO_ATTEMPT_THIS_COURSE)) {
            return;
        }
        UpdateDatabase(courseModel, userId);
    }

    /**
     * The download service echoes callerId back as "context" in its broadcasts.
     */
    public void downloadCourse(CourseModel courseModel, int position, String callerId) {
        String result = CourseUtils.hasSpaceToDownloadCourse(mContext, LMP.getInstance().getDomainName(), courseModel.getId(), courseModel.getContentId(), courseModel.getType(), Double.parseDouble(courseModel.getContentSize()), position);
        if (!result.equals(CourseUtils.NO_MORE_SPACE_NEEDED)) {
            mView.showToast(result);
            return;
        }

        String contentLink = LMP.getInstance().getDomainName() + "/index.php?r=mobile/api/getContent&contentID=" + courseModel.getContentId() + "&contentType=" + courseModel.getType() + "&courseID=" + courseModel.getId() + "&token=" + mToken;

        Intent download = new Intent(mContext, DownloadContent.class);
        download.putExtra("link", contentLink);
        download.putExtra("id", courseModel.getId());
        download.putExtra("type", courseModel.getType());
        download.putExtra("position", position);
        download.putExtra("context", callerId);
        LMP.getInstance().stopDownloading = false;

        mContext.startService(download);
    }

    public void downloadCourse(CourseModel courseModel, int position) {
        downloadCourse(courseModel, position, null);
    }

    public void deleteCourse(CourseModel courseModel) {
        String emailId = mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getString("loginID", null);
        FileUtils.deleteCourse(mContext, emailId, courseModel.getId(), courseModel.getType());
        Course course = Course.findById(Course.class, courseModel.getId());
        course.downloadUnderProgress = false;
        course.isDownloaded = false;
        course.save();

        List<CourseDownloadStatus> courseDownloadStatus = CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id = ? LIMIT 1", String.valueOf(course.getId()));
        if (!courseDownloadStatus.isEmpty()) {
            courseDownloadStatus.get(0).downloadStatus = 0;
            courseDownloadStatus.get(0).save();
        }
    }

    private boolean ValidAttempt(CourseModel courseModel, int userId) {
        int result = CourseUtils.isInvalidAttempt(mContext, courseModel, userId);
        if (result == CourseUtils.ATTEMPT_STATUS_VALID) {
            return true;
        }
        String errorText = "";
        if (result == CourseUtils.ATTEMPT_STATUS_COURSE_EXPIRED) {
            errorText = THIS_COURSE_HAS_EXPIRED;
        } else if (result == CourseUtils.ATTEMPTS_EXPIRED) {
            errorText = MAXIMUM_ATTEMPTS_REACHED;
        }
        mView.showToast(errorText);
        return false;
    }

    /**
     * True, after a toast naming the prerequisite, when the object's dependency is not satisfied.
     */
    private boolean DependentTrainingObject(long trainingObjectId, String prefix, String suffix) {
        JSONObject dependencyData = CourseUtils.dependentTrainingObject(trainingObjectId);
        if (dependencyData == null) {
            return false;
        }
        try {
            mView.showToast(prefix + dependencyData.getString("name") + " " + dependencyData.getString("type") + suffix);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    private void UpdateDatabase(CourseModel courseModel, int userId) {
        long recordId;
        if (courseModel.getType() == 1) {
            CourseScormRecord courseScormRecord = CourseUtils.createCourseScormRecord(mContext, courseModel, userId);
            if (courseScormRecord == null) {
                mView.showToast(MAXIMUM_ATTEMPTS_REACHED);
                return;
            }
            recordId = courseScormRecord.getId();
        } else {
            CourseOtherRecord courseOtherRecord = CourseUtils.createCourseOtherRecord(mContext, courseModel, userId);
            if (courseOtherRecord == null) {
                mView.showToast(MAXIMUM_ATTEMPTS_REACHED);
                return;
            }
            recordId = courseOtherRecord.getId();
        }

        Bundle courseDataBundle = CourseUtils.startCourse(mContext, courseModel, userId, recordId);
        String status = courseDataBundle.getString("status");
        Log.d(LMSAPP, "Course launch status: " + status);
        if ("Scorm".equals(status)) {
            mView.launchScormContent(userId, courseDataBundle.getLong("id"), courseDataBundle.getLong("csrId"));
        } else if ("Flash".equals(status)) {
            mView.launchFlashContent(courseDataBundle.getString("mimeType"), courseModel.getExtension(), courseDataBundle.getString("emailId"), courseDataBundle.getString("id"));
        } else if ("Error".equals(status)) {
            mView.showToast(ERROR_LAUNCHING_FLASH_CONTENT);
        } else {
            mView.showToast(ERROR_IN_UPDATING_DATABASE);
        }
    }

    private TrainingObjectPaper GetTrainingObjectPaper(long trainingObjectId) {
        List<TrainingObjectPaper> list = TrainingObjectPaper.find(TrainingObjectPaper.class, "training_object_id=?", String.valueOf(trainingObjectId));
        return list.isEmpty() ? null : list.get(0);
    }

    private PaperParameter GetPaperParameter(TrainingObjectPaper trainingObjectPaper) {
        List<PaperParameter> list = PaperParameter.find(PaperParameter.class, "regular_paper_id=?", String.valueOf(trainingObjectPaper.regularPaperId));
        return list.isEmpty() ? null : list.get(0);
    }
}
