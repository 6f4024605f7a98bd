/*
 * Holds the data and launch logic for the course sessions screen: it queries course records,
 * reports download status, starts the DownloadContent service and runs a course. The constructor
 * reads the domain from the "instance_url" preference, and the user id and token from shared
 * preferences, once; later changes are not picked up. A course run passes three checks in order:
 * attempt validity, dependency, then record creation. Each check stops on failure with a toast.
 * Results go back through the IOnTrainingObjectListener, as toasts or as SCORM or flash launch
 * calls.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.course_sessions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.common.CourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnTrainingObjectListener;
import com.drametro.mobile.mobius_enterprise.app_lms.others.FileManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadContent;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseDownloadStatus;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseOtherRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.CourseUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseSessionsModel {

    public static final String ERROR_IN_UPDATING_DATABASE = "Error in updating database";
    public static final String ERROR_LAUNCHING_FLASH_CONTENT = "Error launching flash content";
    public static final String PLEASE_ATTEMPT_IT_AND_SYNC_AGAIN_TO_ATTEMPT_THIS_COURSE = ". Please attempt it and sync again to attempt this course.";
    public static final String ERROR_IN_LOADING_COURSE_CU56 = "Error in Loading Course [CU56]";
    public static final String THIS_COURSE_HAS_EXPIRED = "This course has expired";
    public static final String THIS_COURSE_IS_DEPENDENT_ON = "This course is dependent on ";
    private static final String MAXIMUM_ATTEMPTS_REACHED = "Maximum attempts reached";


    /**
     * Every user-facing result of this class goes through this listener, as a toast or a launch
     * callback.
     */
    private IOnTrainingObjectListener mListener;
    private Context mContext;
    private int mUserId;
    private String mDomain;
    private String mToken;
    /**
     * Converts System.currentTimeMillis to seconds so it can be compared with a course's end
     * timestamp.
     */
    private static final long MILLIS_PER_SECOND = 1000;

    public CourseSessionsModel(IOnTrainingObjectListener mPresenter, Context context) {

        mListener = mPresenter;
        mContext = context;
        // GetDomainName takes the first "instance_url" preference row, so at least one must exist;
        // get(0) on an empty list throws.
        mDomain = GetDomainName();
        mUserId = new SharedPreferenceManager(mContext).getUserID();
        mToken = new SharedPreferenceManager(mContext).getToken();
    }

    List<TrainingObject> getCourseTrainingObjects() {

        // Selects training objects with training_id -1 and type 1 that are linked to the current
        // user through user_training_object, newest first by creation time.
        return TrainingObject.findWithQuery(TrainingObject.class, "SELECT tobj.id, tobj.type, tobj.training_id, tobj.dependency_id, tobj.created, tobj.updated FROM training_object tobj JOIN user_training_object utobj ON utobj.training_object_id = tobj.id WHERE tobj.training_id = -1 AND tobj.type = 1 AND utobj.user_id=? ORDER BY tobj.created DESC", String.valueOf(mUserId));
    }

    CourseModel getCourseModel(long id) {
        // Copies the fragment's static flag into CourseUtils before the model is built. This only
        // ever sets it to true, never false.
        if (CourseSessionsFragment.downloadServiceRunning) {
            Log.d("CSF::courseUtils", "setting download service flag");
            CourseUtils.downloadServiceRunning = true;
        }
        return CourseUtils.getCourseModel(mContext, id, mUserId);
    }


    private String GetDomainName() {
        List<Preference> domainPreferenceList = Preference.find(Preference.class, "variable=?", "instance_url");
        return domainPreferenceList.get(0).value;
    }

    /**
     * Uses the fragment's caller tag, so the service's broadcasts pass the fragment receiver's
     * "context" filter.
     */
    void downloadCourse(CourseModel courseModel, int position) {
        downloadCourse(courseModel, position, CourseSessionsFragment.caller);
    }

    /**
     * The download service echoes caller back as "context" in its broadcasts.
     */
    public void downloadCourse(CourseModel courseModel, int position, String caller) {

        // The space check runs first. Any result other than NO_MORE_SPACE_NEEDED is shown as a
        // toast, and the service is not started. A content size that is not a number throws
        // NumberFormatException here.
        String result = CourseUtils.hasSpaceToDownloadCourse(mContext, mDomain, courseModel.getId(), courseModel.getContentId(), courseModel.getType(), Double.parseDouble(courseModel.getContentSize()), position);

        if (!result.equals(CourseUtils.NO_MORE_SPACE_NEEDED)) {
            mListener.showToast(result);
            return;
        }

        long contentId = courseModel.getContentId();
        int contentType = courseModel.getType();
        long courseId = courseModel.getId();

        // The content URL carries the content id, type, course id and the cached token as query
        // parameters.
        String contentLink = mDomain + "/index.php?r=mobile/api/getContent&contentID=" + contentId + "&contentType=" + contentType + "&courseID=" + courseId + "&token=" + mToken;

        Intent download = new Intent(mContext, DownloadContent.class);
        download.putExtra("link", contentLink);
        download.putExtra("id", courseId);
        download.putExtra("type", contentType);
        // The list position travels with the request so that each progress, completion and error
        // broadcast can name the row it belongs to.
        download.putExtra("position", position);
        download.putExtra("context", caller);
        LMP.getInstance().stopDownloading = false;

        mContext.startService(download);

    }

    /**
     * Maps the CourseUtils attempt status to a toast: expiry and maximum attempts have their own
     * messages. Any other non-valid code shows an empty message. It returns true only for
     * ATTEMPT_STATUS_VALID.
     */
    private boolean ValidAttempt(CourseModel model, int userId) {

        int result = CourseUtils.isInvalidAttempt(mContext, model, userId);
        if (result == CourseUtils.ATTEMPT_STATUS_VALID) {
            return true;
        }

        String error_text = "";

        if (result == CourseUtils.ATTEMPT_STATUS_COURSE_EXPIRED) {
            error_text = THIS_COURSE_HAS_EXPIRED;
        } else if (result == CourseUtils.ATTEMPTS_EXPIRED) {
            error_text = MAXIMUM_ATTEMPTS_REACHED;
        }

        mListener.showToast(error_text);
        return false;

    }

    /**
     * Returns true only when the first status row for the course has downloadStatus 2. No row, or
     * any other value, counts as not downloaded.
     */
    public boolean isCourseDownloaded(Context context, CourseModel cm) {
        List<CourseDownloadStatus> coursedownloadstatus = CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id = ?", String.valueOf(cm.getId()));
        Log.d("CourseIdTOM:", String.valueOf(cm.getId()));
        if (coursedownloadstatus.size() == 0) {
            Log.d("CourseIdTOM:", "Not1");
            return false;
        } else if (coursedownloadstatus.get(0).downloadStatus == 2) {
            Log.d("CourseIdTOM:", "Downloaded");
            return true;
        } else {
            Log.d("CourseIdTOM:", "Not3");
            return false;
        }
    }

    /**
     * Returns true only when the first status row has downloadStatus 1. deleteCourse resets the
     * value to 0, which makes both this check and isCourseDownloaded false.
     */
    public boolean isCourseDownloadUnderProgress(CourseModel model) {
        List<CourseDownloadStatus> coursedownloadstatus = CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id = ?", String.valueOf(model.getId()));
        if (coursedownloadstatus.size() == 0) {
            return false;
        } else return coursedownloadstatus.get(0).downloadStatus == 1;
    }

    /**
     * Returns true, and so blocks the run, whenever CourseUtils returns dependency data. It toasts
     * the dependency's name and type, and it still blocks if reading those fields throws
     * JSONException.
     */
    private boolean DependentTrainingObject(long mTrainingObjectDependencyID) {
        JSONObject dependencyData = CourseUtils.dependentTrainingObject(mTrainingObjectDependencyID);

        if (dependencyData == null) {
            return false;
        }

        try {
            mListener.showToast(THIS_COURSE_IS_DEPENDENT_ON + dependencyData.getString("name") + " " + dependencyData.getString("type") + PLEASE_ATTEMPT_IT_AND_SYNC_AGAIN_TO_ATTEMPT_THIS_COURSE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;

    }

    /**
     * Type 1 courses get a SCORM record and all others get an "other" record. A null record means
     * no attempt is left, so nothing launches. The new record's id is passed to
     * CourseUtils.startCourse, whose "status" string picks the SCORM launch, the flash launch or
     * an error toast.
     */
    private void UpdateDatabase(CourseModel model, int userId) {

        long recordId;

        if (model.getType() == 1) {
            CourseScormRecord courseScormRecord = CourseUtils.createCourseScormRecord(mContext, model, userId);

            if (courseScormRecord == null) {
                mListener.showToast("Maximum Attempts Reached");
                return;
            }

            recordId = courseScormRecord.getId();
        } else {
            CourseOtherRecord courseOtherRecord = CourseUtils.createCourseOtherRecord(mContext, model, userId);

            if (courseOtherRecord == null) {
                mListener.showToast("Maximum Attempts Reached");
                return;
            }

            recordId = courseOtherRecord.getId();
        }


        Bundle courseDataBundle = CourseUtils.startCourse(mContext, model, userId, recordId);
        if (courseDataBundle.getString("status").equals("Error")) {
            Log.d("LMSAPP", "Error");
            mListener.showToast(ERROR_LAUNCHING_FLASH_CONTENT);
        } else if (courseDataBundle.getString("status").equals("Scorm")) {
            Log.d("LMSAPP", "Scorm");
            Long scormCourseId = courseDataBundle.getLong("id");
            Long csrId = courseDataBundle.getLong("csrId");
            mListener.launchScormContent(userId, scormCourseId, csrId);
        } else if (courseDataBundle.getString("status").equals("Flash")) {
            Log.d("LMSAPP", "Flash");
            String mimeType = courseDataBundle.getString("mimeType");
            courseDataBundle.getString("Extension");
            String emailID = courseDataBundle.getString("emailId");
            String flashCourseId = courseDataBundle.getString("id");
            // The bundle's "emailId" is passed as the path argument, so launchFlashContent uses it
            // as the directory under Download/.
            mListener.launchFlashContent(mimeType, model.getExtension(), emailID, flashCourseId);
        } else {
            mListener.showToast(ERROR_IN_UPDATING_DATABASE);
        }
    }

    /**
     * Each stage must pass before the next one runs; a failure in either of the first two checks
     * creates no attempt record.
     */
    public void runCourse(CourseModel model) {
        if (!ValidAttempt(model, mUserId)) {
            Log.d("LMSAPP", "ValidAttempt: false");
            return;
        }

        if (DependentTrainingObject(model.getTrainingObjectId())) {
            return;
        }

        UpdateDatabase(model, mUserId);
    }

    /**
     * Removes the course files, clears the Course row's download flags, then resets the first
     * download status row to 0, if there is one.
     */
    public void deleteCourse(CourseModel cm) {
        new FileManager().deleteCourse(mContext, cm.getId(), cm.getType());
        Course course = Course.findById(Course.class, cm.getId());
        course.downloadUnderProgress = false;
        course.isDownloaded = false;
        course.save();

        List<CourseDownloadStatus> coursedownloadstatus = CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id = ? LIMIT 1", String.valueOf(course.getId()));
        if (coursedownloadstatus != null && !coursedownloadstatus.isEmpty()) {
            coursedownloadstatus.get(0).downloadStatus = 0;
            coursedownloadstatus.get(0).save();
        }
    }

    int getUserId() {
        return mUserId;
    }

    /**
     * Compares the end timestamp in seconds with the current time; equal still counts as valid.
     * For example, an end of 1000 with a current time of 1000 returns true, and with 1001 returns
     * false.
     */
    public boolean TimeCheckCourse(CourseModel cm) {
        long currentTime = System.currentTimeMillis() / MILLIS_PER_SECOND;
        if (cm.getEndTimeStamp() < currentTime) return false;
        else return true;
    }
}
