/*
 * Reads the user id and token once from shared preferences and uses them for every query and
 * download. The fragment asks it for the training objects, turns each into a PaperModel, and
 * before a download or a start asks for a refusal text, where null means go ahead. The checks run
 * in a fixed order (expiry, attempt count, prerequisite) and the first refusal found is the one
 * returned. The download itself is handed to PaperUtils along with the fragment as listener.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment_sessions;

import android.content.Context;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnAssessmentListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.PaperModel;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectPaper;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.CourseUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.PaperUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paper logic of the Self Evaluation screen: the user's papers outside any training, the checks
 * before a download or a start, and the download itself (PaperUtils).
 */
class AssessmentSessionsPresenter {

    static final String THIS_ASSESSMENT_GOT_EXPIRED = "This assessment has expired.";
    static final String MAXIMUM_ATTEMPTS_CROSSED = "Maximum attempts crossed!";
    private static final String THIS_ASSESSMENT_IS_DEPENDENT_ON = "This assessment is dependent on ";
    private static final String PLEASE_ATTEMPT_IT_AND_SYNC_AGAIN_TO_ATTEMPT_THIS_ASSESSMENT = ". Please attempt it and sync again to attempt this assessment.";
    private static final String DOWNLOAD_AN_ATTEMPT_FIRST = "No downloaded attempt found. Download an attempt first.";
    /**
     * Turns System.currentTimeMillis into seconds, the unit endTime is compared in.
     */
    private static final long MILLIS_PER_SECOND = 1000;

    /**
     * Read once in the constructor; a later change of the stored user is not seen by this
     * instance.
     */
    private int mUserId;
    private String mToken;

    AssessmentSessionsPresenter(Context context) {
        SharedPreferenceManager manager = new SharedPreferenceManager(context);
        mUserId = manager.getUserID();
        mToken = manager.getToken();
    }

    int getUserID() {
        return mUserId;
    }

    /**
     * Papers of the user that belong to no training (training_id -1), newest first.
     */
    List<TrainingObject> getPaperTrainingObjects() {
        // The join on user_training_object keeps only objects assigned to this user; only the
        // listed columns are read into each TrainingObject.
        return TrainingObject.findWithQuery(TrainingObject.class, "SELECT tobj.id, tobj.type, tobj.training_id, tobj.dependency_id, tobj.created, tobj.updated FROM training_object tobj JOIN user_training_object utobj ON utobj.training_object_id = tobj.id WHERE tobj.training_id = -1 AND tobj.type = 3 AND utobj.user_id=? ORDER BY tobj.created DESC", String.valueOf(mUserId));
    }

    /**
     * Null when the paper's session, paper or parameters are missing.
     */
    PaperModel getPaperModel(long trainingObjectId) {
        return PaperUtils.getPaperModel(trainingObjectId, mUserId);
    }

    /**
     * The reason a new attempt may not be downloaded, or null: the session has ended, no attempt
     * is left, or a prerequisite is not met.
     */
    String validateBeforeDownload(PaperModel paperModel) {
        if (isExpired(paperModel.getTrainingObjectId())) {
            return THIS_ASSESSMENT_GOT_EXPIRED;
        }
        // Example: attempt 3 with a maximum of 3 is refused, and with a maximum of 0 every
        // download is refused.
        if (paperModel.getAttempt() >= paperModel.getMaxAttempts()) {
            return MAXIMUM_ATTEMPTS_CROSSED;
        }
        // Null here means the expiry and attempt checks passed and no prerequisite is unmet.
        return getUnmetDependency(paperModel.getTrainingObjectId());
    }

    /**
     * The reason the downloaded attempt may not start, or null.
     */
    String validateBeforeStart(PaperModel paperModel) {
        // There is no attempt-count check here, so an attempt already downloaded can still start
        // after the count reaches the maximum.
        if (isExpired(paperModel.getTrainingObjectId())) {
            return THIS_ASSESSMENT_GOT_EXPIRED;
        }
        return getUnmetDependency(paperModel.getTrainingObjectId());
    }

    /**
     * Stamps the start of the downloaded attempt; -1 when there is none.
     */
    long startAttempt(PaperModel paperModel) {
        // The fragment turns a -1 from here into the DOWNLOAD_AN_ATTEMPT_FIRST message.
        return PaperUtils.updateUpr(mUserId, paperModel.getTrainingObjectId());
    }

    String getNoAttemptMessage() {
        return DOWNLOAD_AN_ATTEMPT_FIRST;
    }

    void downloadAssessment(IOnAssessmentListener listener, int position, PaperModel paperModel) {
        // The domain is read from LMP at each call, while the token is the one read at
        // construction.
        PaperUtils.downloadAssessment(listener, position, LMP.getInstance().getDomainName(), mToken, paperModel.getTrainingObjectId(), mUserId);
    }

    private boolean isExpired(long trainingObjectId) {
        List<TrainingObjectPaper> papers = TrainingObjectPaper.find(TrainingObjectPaper.class, "training_object_id=?", String.valueOf(trainingObjectId));
        // A session with no paper row counts as expired, which blocks both download and start.
        if (papers.isEmpty()) return true;
        // Only the first row is used. Example: 5,500 ms gives 5 s by integer division, so an
        // endTime of 5 already counts as expired.
        return System.currentTimeMillis() / MILLIS_PER_SECOND >= papers.get(0).endTime;
    }

    private String getUnmetDependency(long trainingObjectId) {
        JSONObject dependency = CourseUtils.dependentTrainingObject(trainingObjectId);
        // A null from CourseUtils means no unmet prerequisite, so no refusal.
        if (dependency == null) return null;
        try {
            return THIS_ASSESSMENT_IS_DEPENDENT_ON + dependency.getString("name") + " " + dependency.getString("type") + PLEASE_ATTEMPT_IT_AND_SYNC_AGAIN_TO_ATTEMPT_THIS_ASSESSMENT;
        } catch (JSONException e) {
            // When name or type is missing the text names no prerequisite; trim drops the trailing
            // space.
            return THIS_ASSESSMENT_IS_DEPENDENT_ON.trim();
        }
    }
}
