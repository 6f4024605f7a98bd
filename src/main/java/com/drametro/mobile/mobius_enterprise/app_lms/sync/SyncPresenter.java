/*
 * Runs one full sync as a chain of steps, each started by a SyncModel request whose result comes
 * back through the IOnSyncModelListener callbacks below. The order is: upload any local course and
 * paper data, then the course manifest, the paper manifest, the calendar, ask expert responses,
 * announcements and the training manifest, and finally updateLastSync. The course and paper steps
 * each compare the server's manifest with the training ids on the device, delete expired entries
 * and save the new sessions. Most failure paths report a message and still request the next step.
 * Progress reaches the UI through sendSyncReceiverMessage, and the per-run lists gather ids until
 * updateLastSync or reset clears them.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sync;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;

import com.android.volley.VolleyError;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserQueryReply;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.ErrorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPresenter implements SyncModel.IOnSyncModelListener {

    /**
     * Longest piece of text passed to one Log.d call when a long response or error is logged in
     * pieces; four loops in this class use it.
     */
    public static final int LOG_CHUNK_LENGTH = 2000;
    public static final String LMSAPP = "LMSAPP";
    /**
     * Matched as a substring of the course manifest error text in onDownloadCourseManifestError,
     * while NO_NEW_COURSES_AVAILABLE, with its full stop, is the text shown to the user.
     */
    public static final String NO_NEW_COURSES_NOTICE = "No new courses available";
    public static final String NO_NEW_COURSES_AVAILABLE = "No new courses available.";
    public static final String NO_NEW_ASSESSMENTS = "No new assessments!";

    /**
     * The constants from here on are user-facing texts passed to sendSyncReceiverMessage;
     * TRAININGS_UNKNOWN_PROBLEM_TRY_AGAIN_LATER_CODE has the response code appended to it.
     */
    public static final String AN_ERROR_OCCURRED_DOWNLOADING_COURSE_MANIFEST = "an error occurred downloading course manifest";
    public static final String FAULTY_RESPONSE_FROM_SERVER_FOR_COURSE_RESPONSE = "Faulty response from server for course response.";
    public static final String COURSE_INTERNET_ERROR_PLEASE_CHECK_THE_CONNECTION = "Course: Internet error. Please check the connection.";
    public static final String FAULTY_RESPONSE_FROM_SERVER_FOR_ASSESSMENT_RESPONSE = "Faulty response from server for assessment response.";
    public static final String ASSESSMENTS_INTERNET_ERROR_PLEASE_CHECK_THE_CONNECTION = "Assessments: Internet error. Please check the connection.";

    public static final String ASK_EXPERT_QUERY_INTERNET_ERROR_PLEASE_CHECK_THE_CONNECTION = "AskExpertQuery: Internet error. Please check the connection.";
    public static final String ASK_EXPERT_QUERY_SERVER_ISSUE_PLEASE_TRY_AGAIN_AFTER_SOMETIME = "AskExpertQuery: Server issue. Please try again after sometime.";
    public static final String ASK_EXPERT_NO_QUERY_FOUND = "Ask Expert: No query found";
    public static final String COULD_NOT_DOWNLOAD_ANNOUNCEMENTS = "Could not download announcements";
    public static final String ANNOUNCEMENTS_SERVER_ISSUE = "Announcements: Server Issue.";
    public static final String ANNOUNCEMENTS_DOWNLOADED_SUCCESSFULLY = "Announcements downloaded successfully";
    public static final String ANNOUNCEMENTS_SERVER_ISSUE_PLEASE_TRY_AGAIN_AFTER_SOMETIME = "Announcements: Server issue. Please try again after sometime.";
    public static final String ANNOUNCEMENTS_INTERNET_ERROR_PLEASE_CHECK_THE_CONNECTION = "Announcements: Internet error. Please check the connection.";
    public static final String ANNOUNCEMENTS_FAULTY_RESPONSE_FROM_SERVER_KINDLY_SYNC_AGAIN_LATER = "Announcements: Faulty response from server. Kindly sync again later.";
    public static final String ANNOUNCEMENTS_UNKNOWN_ERROR_OCCURRED_KINDLY_TRY_AGAIN_LATER = "Announcements: Unknown error occurred. Kindly try again later.";
    public static final String YOUR_COURSE_LIST_UPDATED_SUCCESSFULLY = "Your Course List updated successfully.";
    public static final String YOUR_ASSESSMENT_LIST_UPDATED_SUCCESSFULLY = "Your Assessment List updated successfully.";
    public static final String YOUR_TRAINING_LIST_UPDATED_SUCCESSFULLY = "Your Training List updated successfully.";
    public static final String NO_TRAINING_ASSIGNED = "No training assigned.";
    public static final String TRAININGS_SERVER_ISSUE_PLEASE_TRY_AGAIN_LATER = "Trainings: Server issue. Please try again later.";
    public static final String ASK_EXPERT_RESPONSES_DOWNLOADED_SUCCESSFULLY = "Ask Expert Responses downloaded successfully";
    public static final String TRAININGS_INTERNET_ERROR_PLEASE_CHECK_THE_CONNECTION = "Trainings: Internet error. Please check the connection.";
    public static final String TRAININGS_UNKNOWN_PROBLEM_TRY_AGAIN_LATER_CODE = "Trainings: Unknown Problem. Try again later. Code: ";
    public static final String TRAININGS_FAULTY_RESPONSE_PLEASE_TRY_SYNCING_AGAIN_LATER = "Trainings: Faulty response, please try syncing again later.";
    /**
     * Every status message is sent through this receiver, with result code -1 and the text under
     * the bundle key "msg".
     */
    public SyncFragment.SyncReceiver mSyncReceiver;
    /**
     * Used only when recording user activity through LMP at the start of a sync and on a training
     * download.
     */
    private Context mContext;

    /**
     * The view gets status text and enable or disable calls, while the model does the requests and
     * storage and calls back into this presenter.
     */
    private ISyncView mSyncView;
    private SyncModel mSyncModel;

    // declare all elements used for sync
    private List<Integer> mExpiredCoursesList, mCourseIDList;
    /**
     * Holds Long training ids. ClearPapers replaces it with whatever list the model returns, which
     * can be null.
     */
    private List<Long> mExpiredPapersList;
    /**
     * training_object_id values of papers in the manifest that are not yet on the device, and
     * which SaveAssessmentSessions should save.
     */
    private List<Integer> mDownloadablePapersList;
    /**
     * Upload payload built in forwardSync from the token and the local course and paper data.
     */
    private JSONObject mSyncData;
    /**
     * mCourseData and mPaperData hold local data waiting to upload. mCourseArray and mPaperArray
     * keep the manifest "data" arrays between the Process step and the later save call.
     * mAskExpertQueryData is only read in forwardSync and set in reset.
     */
    private JSONArray mCourseData, mPaperData, mPaperArray, mCourseArray, mAskExpertQueryData;

    /**
     * syncView must be a SyncFragment, because its context is taken by a cast to build the model;
     * any other ISyncView implementation throws ClassCastException. The model gets this presenter
     * as its listener and the same receiver.
     */
    public SyncPresenter(ISyncView syncView, SyncFragment.SyncReceiver syncReceiver, Context context) {
        mSyncView = syncView;
        mSyncModel = new SyncModel(((SyncFragment)syncView).getContext(), this,syncReceiver);
        mExpiredCoursesList = new ArrayList<>();
        mCourseIDList = new ArrayList<>();
        mExpiredPapersList = new ArrayList<>();
        mDownloadablePapersList = new ArrayList<>();
        mSyncReceiver = syncReceiver;
        mContext = context;
    }

    /**
     * Shows the model's stored last sync text for the given user in the view's sync status.
     */
    void updateLastSyncDetails(long userId) {
        mSyncView.setSyncStatus(mSyncModel.getLastSyncDetails(userId));
    }

    long getUserID() {
        return mSyncModel.getUserID();
    }

    /**
     * softReset and mediumReset only delegate to the model. mediumReset runs before every course
     * manifest download started from forwardSync or onUploadSyncSuccess.
     */
    void softReset() {
        mSyncModel.softReset();
    }

    void mediumReset() {
        mSyncModel.mediumReset();
    }

    public String getToken() {
        return mSyncModel.getToken();

    }

    /**
     * Starts a sync run. It clears the status fields and shows the wait message, then either goes
     * straight to the course manifest or uploads local data. An upload's result comes back through
     * onUploadSyncSuccess or onUploadSyncError, and both continue to the course manifest.
     */
    void forwardSync() {

        mSyncView.setSyncStatus("");
        mSyncView.setMessage(null, R.string.wait, 0);
        mSyncView.setStatus("", -1);

        mCourseData = mSyncModel.getCourseData();
        mPaperData = mSyncModel.getPaperData();
        Log.d("SyncPaper:", String.valueOf(mPaperData));

        // Course and paper data count as absent only when the model returns null. Ask expert data
        // counts as absent when it is null or has zero length.
        if (mCourseData == null && mPaperData == null && (mAskExpertQueryData == null || mAskExpertQueryData.length() == 0)) {

            Log.d(LMSAPP, "no data to sync so downloading course manifest");
            LMP.getInstance().addUserActivity("Found No Local Data to Sync", mContext);

            // if no data to sync to server, then simply get new data from the server.
            mediumReset();
            DownloadCourseManifest();

        } else {

            // A new payload object is built for each upload, so nothing from an earlier run is
            // sent again.
            mSyncData = new JSONObject();

            try {
                mSyncData.put("token", mSyncModel.getToken());
                mSyncData.put("courseData", mCourseData);
                mSyncData.put("paperData", mPaperData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(LMSAPP, "data to be synced has been collected");
            Log.d(LMSAPP, mSyncData.toString());

            mSyncModel.uploadSyncData(mSyncData);
        }
    }

    @Override
    public void onUploadSyncSuccess(JSONObject response) {
        mediumReset();
        try {
            JSONObject successJsonObject = response.getJSONObject("success");

            // if both course data and paper data were sent and were successfully uploaded
            if (successJsonObject.getBoolean("course") && successJsonObject.getBoolean("paper")) {

                Log.d(LMSAPP, "forward sync was successful");
                Log.d(LMSAPP, "now marking the data that was synced");

                // hasSynced receives the server's success object and reports whether the local
                // rows were marked.
                if (mSyncModel.hasSynced(successJsonObject)) {    // mark the data that was synced
                    Log.d(LMSAPP, "synced data marked, now downloading course manifest");

                    // if the local database was updated successfully, carry on with the subsequent sync process
                    DownloadCourseManifest();
                } else {
                    Log.d(LMSAPP, "could not mark synced data");
                    DownloadCourseManifest();

                    // This message is sent after the manifest request has already started, so it
                    // can reach the user after later step messages.
                    sendSyncReceiverMessage("Could not mark synced data");
                }
            } else {
                DownloadCourseManifest();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DownloadCourseManifest();
        }
    }

    @Override
    public void onUploadSyncError(String err) {
        // An upload failure does not stop the run. err is ignored and the chain moves to the
        // course manifest.
        DownloadCourseManifest();
    }

    private void DownloadCourseManifest() {
        Log.d(LMSAPP, "service to download course manifest called");
        mSyncModel.downloadCourseManifest();
    }

    @Override
    public void onDownloadCourseManifestSuccess(JSONObject response) throws JSONException {

        Log.d(LMSAPP, "course manifest was downloaded");
        Log.d(LMSAPP, "course manifest = " + response.toString());

        boolean errorResponse = response.getInt("error") == 1;

        if (errorResponse) {
            if (response.getString("msg") != null) {
                JSONObject msg = new JSONObject(response.getString("msg"));
                Iterator<String> keys = msg.keys();
                while(keys.hasNext()){
                    String key = keys.next();
                    // The replacements run in order, so the forms with a trailing space or colon
                    // are replaced before the bare words. For example "Error: expired" matches
                    // "Error:" and is sent as "Course: not syncing expired".
                    sendSyncReceiverMessage("Course: "+msg.getString(key).replaceAll("Error ","not syncing")
                            .replaceAll("error ", "not syncing").replaceAll("ERROR ", "not syncing")
                            .replaceAll("error:", "not syncing").replaceAll("Error:", "not syncing")
                            .replaceAll("ERROR:", "not syncing").replaceAll("Error", "not syncing")
                            .replaceAll("error", "not syncing").replaceAll("ERROR", "not syncing"));
                    // Called once for each message key, with third argument 1; the paper manifest
                    // branch passes 3.
                    mSyncModel.removeDeletedTrainingObjects(null,-1,1);
                }
            } else {
                mSyncView.enableSync(true);
                sendSyncReceiverMessage(AN_ERROR_OCCURRED_DOWNLOADING_COURSE_MANIFEST);
            }
            // Both error branches continue with the paper manifest.
            DownloadPaperManifest();
        } else {
            Log.d(LMSAPP, "processing the course manifest");
            // after downloading the course manifest, it is parsed and the course's that need to be downloaded
            // or deleted (because they have expired) are identified
            if(response.has("data")) {
                // Kept in a field because ProcessCourses, SaveAllCourseSessionsInManifest and
                // SaveRequiredCourseSessions all read it later in the chain.
                mCourseArray = response.getJSONArray("data");
                sendSyncReceiverMessage(YOUR_COURSE_LIST_UPDATED_SUCCESSFULLY);
                ProcessCourses();
            } else {
                DownloadPaperManifest();
            }
        }
    }

    @Override
    public void onDownloadCourseManifestError(String err) throws JSONException {

        Log.d(LMSAPP, "CourseManifest Error Response: " + err);

        if (err == null) {
            sendSyncReceiverMessage(COURSE_INTERNET_ERROR_PLEASE_CHECK_THE_CONNECTION);
            DownloadPaperManifest();
        } else {
            if (err.contains("error")) {

                if (err.contains(NO_NEW_COURSES_NOTICE)) {

                    // delete the expired courses
                    Log.d(LMSAPP, "no new courses are available so clean up the courses that have expired");
                    sendSyncReceiverMessage(NO_NEW_COURSES_AVAILABLE);
                    // ClearCourses deletes the model's expired courses when there are any, and
                    // ends by requesting the paper manifest or saving course sessions.
                    ClearCourses();
                } else {
                    Log.d(LMSAPP, "an error occurred downloading course manifest");
                    Log.d(LMSAPP, err);
                    DownloadPaperManifest();
                }

            } else {
                // invalid JSON is received as response
                Log.d(LMSAPP, "Invalid JSON received as response: " + err);
                sendSyncReceiverMessage(FAULTY_RESPONSE_FROM_SERVER_FOR_COURSE_RESPONSE);

                DownloadPaperManifest();
            }
        }
    }

    /**
     * Used when the device has no training ids. It collects every training_object_id that can be
     * read, skipping entries that throw. With none, the paper manifest is requested directly.
     * Otherwise the whole manifest is saved, with null in place of the id list. mCourseIDList is
     * appended to, so it must start the run empty, which updateLastSync and reset ensure.
     */
    private void SaveAllCourseSessionsInManifest() throws JSONException {

        JSONObject courseObject;

        for (int i = 0; i < mCourseArray.length(); i++) {
            try {
                courseObject = mCourseArray.getJSONObject(i);
                mCourseIDList.add(courseObject.getInt("training_object_id"));
            } catch (JSONException e) {
                // catch the json exception
                e.printStackTrace();
            }
        }
        // For example, a manifest of three entries with no training_object_id leaves the list
        // empty, and the chain goes on to the paper manifest.
        if(mCourseIDList.size() == 0){
            Log.d(LMSAPP+"_courses","no course sessions available so downloading assessment manifest");
            mSyncModel.downloadPaperManifest();
        }else
            mSyncModel.saveCourseSessions((int) getUserID(), mCourseArray, null, -1);
    }

    // this function parses through the courseData received from the server
    // and juxtaposes with the course database in the client
    // to identify the courses that need to be downloaded and deleted
    private void ProcessCourses() throws JSONException {

        // null from the model is treated as "nothing on the device", and every course in the
        // manifest is then saved.
        List<Integer> clientTrainingIDList = mSyncModel.getTrainingIDList();

        if (clientTrainingIDList == null) {

            Log.d(LMSAPP, "downloading all courses");
            SaveAllCourseSessionsInManifest();

        } else {

            Log.d(LMSAPP, "there are some courses present in the device, now preparing the list of " +
                    "courses to be downloaded and deleted.");

            JSONObject courseObject = null;

            int courseID, clientTrainingID;
            boolean idFound;

            // First pass: manifest ids missing on the device go into the download list. Example:
            // manifest ids [5, 7] and device ids [5, 9] give mCourseIDList [7]. The second pass
            // then finds 9 missing from the manifest and queues getCourseID(9) for deletion.
            for (int j = 0; j < mCourseArray.length(); j++) {
                try {
                    courseObject = mCourseArray.getJSONObject(j);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An entry that is not a JSON object makes the method return here, and no
                    // later sync step is requested from this path.
                    return;
                }
                // A missing training_object_id throws JSONException out to
                // onDownloadCourseManifestSuccess's caller instead of being skipped.
                courseID = courseObject.getInt("training_object_id");

                idFound = false;

                // Linear scan of the device ids for each manifest entry. The contains check below
                // keeps duplicate manifest ids from being queued twice.
                for (int k = 0; k < clientTrainingIDList.size(); k++) {
                    clientTrainingID = clientTrainingIDList.get(k);
                    Log.d(LMSAPP, "training object id in manifest, database = (" +
                            String.valueOf(courseID) + ", " + String.valueOf(clientTrainingID) +
                            ")");

                    if (clientTrainingID == courseID) {
                        Log.d(LMSAPP, "training object was found");
                        idFound = true;
                        break;
                    }
                }

                if (!idFound) {
                    if (!mCourseIDList.contains(courseID)) {
                        Log.d(LMSAPP, "training object was not founding so needs to be downloaded");
                        mCourseIDList.add(courseID);
                    }
                }
            }

            // Second pass: device ids that are no longer in the manifest mark their course as
            // expired.
            for (int i = 0; i < clientTrainingIDList.size(); i++) {

                clientTrainingID = clientTrainingIDList.get(i);

                // scan on the sync manifest to check for the training object id
                idFound = false;

                for (int j = 0; j < mCourseArray.length(); j++) {
                    try {
                        courseObject = mCourseArray.getJSONObject(j);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    courseID = courseObject.getInt("training_object_id");
                    if (clientTrainingID == courseID) {
                        idFound = true;
                        break;
                    }
                }

                // if the id was not found and its course is not present in the delete candidates,
                // then add that course
                if (!idFound) {
                    // The expired list holds course ids looked up from the model, not training
                    // ids; the paper path stores training ids directly.
                    int expiredCourseID = mSyncModel.getCourseID(clientTrainingID);
                    if (!mExpiredCoursesList.contains(expiredCourseID)) {
                        mExpiredCoursesList.add(expiredCourseID);
                    }
                }
            }

            Log.d(LMSAPP, "download and delete list of courses is ready");
            // Deletion runs first, and then SaveRequiredCourseSessions starts the download of the
            // queued ids.
            DeleteExpiredCourses();
        }
    }

    /**
     * With nothing queued the chain continues to the paper manifest. Otherwise only the queued ids
     * from mCourseArray are saved.
     */
    private void SaveRequiredCourseSessions() throws JSONException {
        if (mCourseIDList.size() == 0) {
            Log.d(LMSAPP, "download list is empty so downloading paper manifest");
            DownloadPaperManifest();
        } else {
            mSyncModel.saveCourseSessions((int) getUserID(), mCourseArray, mCourseIDList, -1);
        }
    }

    /**
     * Removes each expired course's file, database row and cover image, then calls
     * SaveRequiredCourseSessions exactly once. An empty list skips straight to that call.
     */
    private void DeleteExpiredCourses() throws JSONException {

        Log.d(LMSAPP, "deleting expired courses");

        int courseID;
        String coursePath, coverImagePath;
        File folder;

        if (mExpiredCoursesList.size() > 0) {

            for (int i = 0; i < mExpiredCoursesList.size(); i++) {

                courseID = mExpiredCoursesList.get(i);
                int courseType = mSyncModel.getCourseType(courseID);

                // The return keeps SaveRequiredCourseSessions from running a second time at the
                // end of the method.
                if (courseType == 0){
                    SaveRequiredCourseSessions();
                    return;
                }

                coursePath = mSyncModel.getCourseLocation(courseType, courseID);
                // The user folder is looked up again for each course, and the cover image path is
                // built from it.
                folder = mSyncModel.getUserFolder();
                coverImagePath = mSyncModel.getCoverImagePath(folder, courseID);

                // Deletion runs in a fixed order: course file, database row, cover image. As with
                // a course type of 0, the first failure sends a message, stops deleting and moves
                // on to SaveRequiredCourseSessions.
                if (!mSyncModel.deleteFile(coursePath)) {
                    Log.d(LMSAPP, "an error occurred while deleting the course file");
                    sendSyncReceiverMessage("Error deleting course file");
                    break;
                } else if (!mSyncModel.deleteCourse(courseID)) {
                    Log.d(LMSAPP, "an error occurred deleting the course from database");
                    sendSyncReceiverMessage("Error deleting course from database");
                    break;
                } else if (!mSyncModel.deleteFile(coverImagePath)) {
                    Log.d(LMSAPP, "an error occurred deleting the cover image file");
                    sendSyncReceiverMessage("Error deleting cover image");
                    break;
                }
            }
        }

        Log.d(LMSAPP, "downloading required courses");
        SaveRequiredCourseSessions();
    }

    /**
     * The model's list is stored as returned, so mExpiredCoursesList can become null here.
     * updateLastSync and reset handle that case.
     */
    private void ClearCourses() throws JSONException {

        // get the list of expired courses in user's client database
        mExpiredCoursesList = mSyncModel.getExpiredCourseList();
        // if there is no course, the i.e. the course list is empty, then simply download the paper manifest
        if (mExpiredCoursesList == null) {
            DownloadPaperManifest();
        } else {
            // else if the list of expired course is not empty but there are no new courses available
            // then delete the expired courses
            DeleteExpiredCourses();
        }
    }

    private void DownloadPaperManifest() {
        Log.d(LMSAPP, "service to download paper manifest called");
        mSyncModel.downloadPaperManifest();
    }

    @Override
    public void onDownloadPaperManifestSuccess(JSONObject response) throws JSONException {
        Log.d(LMSAPP,"paper manifest Response:");
        // Length / LOG_CHUNK_LENGTH + 1 chunks are logged. For example, 4500 characters give chunks 0-2000,
        // 2000-4000 and 4000-4500. An exact multiple such as 4000 ends with one empty chunk.
        for(int i=0;i<=response.toString().length()/LOG_CHUNK_LENGTH;i++){
            int start = i*LOG_CHUNK_LENGTH;
            int end = (i+1)*LOG_CHUNK_LENGTH;
            end = end > response.toString().length() ? response.toString().length() : end;
            Log.d(LMSAPP,response.toString().substring(start, end));
        }

        // Read outside the try, so a missing "error" key throws out of this method.
        boolean errorResponse = response.getInt("error") == 1;

        if (errorResponse) {
            if (response.getString("msg") != null) {
                JSONObject msg = new JSONObject(response.getString("msg"));
                Iterator<String> keys = msg.keys();
                while(keys.hasNext()){
                    String key = keys.next();
                    // Same ordered replacements as the course branch, prefixed with "Assessment:
                    // ".
                    sendSyncReceiverMessage("Assessment: "+msg.getString(key).replaceAll("Error ","not syncing")
                            .replaceAll("error ", "not syncing").replaceAll("ERROR ", "not syncing")
                            .replaceAll("error:", "not syncing").replaceAll("Error:", "not syncing")
                            .replaceAll("ERROR:", "not syncing").replaceAll("Error", "not syncing")
                            .replaceAll("error", "not syncing").replaceAll("ERROR", "not syncing"));
                    // Called once per message key, with third argument 3.
                    mSyncModel.removeDeletedTrainingObjects(null,-1,3);
                }
            }else {
                sendSyncReceiverMessage("Assessment: null received");
            }
            mSyncView.enableSync(true);
            ClearPapers();
        } else {

            Log.d(LMSAPP, "processing the paper manifest");
            // after downloading the paper manifest, it is parsed and the papers that need to be downloaded
            // or deleted (because they have expired) are identified
            try {
                if(response.has("data")) {
                    // Stored for ProcessPapers and the two save methods that follow it.
                    mPaperArray = response.getJSONArray("data");
                    sendSyncReceiverMessage(YOUR_ASSESSMENT_LIST_UPDATED_SUCCESSFULLY);
                    ProcessPapers();
                } else {
                    ClearPapers();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ClearPapers();
            }
        }
    }

    /**
     * The receiver gets result code -1 with the text under "msg"; every user-visible progress line
     * in this class goes through here.
     */
    public void sendSyncReceiverMessage(String msg){
        Bundle messageBundle = new Bundle();
        messageBundle.putString("msg", msg);
        mSyncReceiver.send(-1,messageBundle);
    }

    @Override
    public void onDownloadPaperManifestError(String err) throws JSONException {

        Log.d(LMSAPP, "Error Response: " + err);

        if (err == null) {
            sendSyncReceiverMessage(ASSESSMENTS_INTERNET_ERROR_PLEASE_CHECK_THE_CONNECTION);
            ClearPapers();
        } else {
            if (err.contains("error")) {
                // the new paper manifest is same as the previous and there is no new paper
                // so this function clears the paper that needs to be cleared
                ClearPapers();
                sendSyncReceiverMessage(NO_NEW_ASSESSMENTS);

            } else {
                // invalid JSON is received as response
                Log.d(LMSAPP, "Invalid JSON received as response");
                sendSyncReceiverMessage(FAULTY_RESPONSE_FROM_SERVER_FOR_ASSESSMENT_RESPONSE);

                ClearPapers();
            }
        }
    }

    /**
     * A null list from the model means nothing has expired, and the chain goes on to the calendar
     * manifest. Otherwise the stored list is deleted and the required sessions are saved.
     */
    private void ClearPapers() throws JSONException {

        // get a list of the paper id's that have expired
        mExpiredPapersList = mSyncModel.getExpiredPapersList();

        if (mExpiredPapersList == null) { // if no papers have expired
            Log.d(LMSAPP, "no papers to delete so downloading calendar manifest");
            DownloadCalendarManifest();
        } else {
            // delete the papers that need to be cleared
            DeleteExpiredPapers();
        }
    }

    /**
     * The model is asked to delete each id, and no result is checked. The instanceof test only
     * picks which log line is written. SaveRequiredAssessmentSessions always runs afterwards, even
     * for an empty list.
     */
    private void DeleteExpiredPapers() throws JSONException {

        if (mExpiredPapersList.size() > 0) {
            for (int i = 0; i < mExpiredPapersList.size(); i++) {
                if(mExpiredPapersList.get(i) instanceof Long) {
                    Log.d(LMSAPP,"Deleting: "+String.valueOf(mExpiredPapersList.get(i)));
                } else {
                    Log.d(LMSAPP,"Not Long");
                }
                mSyncModel.deleteExpiredPapers(mExpiredPapersList.get(i));
            }

        }
        SaveRequiredAssessmentSessions();
    }

    /**
     * With no papers queued the chain skips to the calendar manifest. Otherwise only the queued
     * ids from mPaperArray are saved.
     */
    private void SaveRequiredAssessmentSessions() throws JSONException {
        if (mDownloadablePapersList.size() == 0) {
            DownloadCalendarManifest();
        } else {
            mSyncModel.SaveAssessmentSessions((int) getUserID(), mPaperArray, mDownloadablePapersList, -1);
        }
    }

    private void DownloadCalendarManifest() {

        Log.d(LMSAPP, "service to download calendar manifest called");
        mSyncModel.downloadCalendarManifest();
    }

    @Override
    public void onDownloadCalendarManifestSuccess(final JSONObject response) {
        try {
            JSONObject calendarData = response;
            if(response.has("data")) {
                calendarData = calendarData.getJSONObject("data");
            }
            if (calendarData.getInt("classroomCount") > 0) {
                JSONArray array = calendarData.getJSONArray("classroomTrainings");
                mSyncModel.saveTrainings(array,0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DownloadAskQueryResponse();
    }

    @Override
    public void onDownloadCalendarManifestError(String err) {
        Log.d(LMSAPP,"DownloadCalendarManifest error: "+err);
        sendSyncReceiverMessage("Calendar error: "+err);
        DownloadAskQueryResponse();
    }

    private void DownloadAskQueryResponse() {
        Log.d(LMSAPP, "service to download askexpertquery manifest called");
        mSyncModel.downloadAskQueryResponse();
    }

    @Override
    public void onDownloadAskExpertQueryManifestSuccess(String response) {
        try {
            Log.d(LMSAPP,"ask expert query response = "+ response);
            JSONObject jsonObject = new JSONObject(response);
            boolean errorResponse = jsonObject.getInt("error") == 1;
            if(errorResponse) {
                onDownloadAskExpertQueryManifestError(jsonObject.getString("msg"));
                DownloadAnnouncements();
                // The return keeps DownloadAnnouncements at the end of the method from being
                // requested a second time.
                return;
            }
            JSONObject dataObj = jsonObject.getJSONObject("data");
            String dataString = dataObj.getString("response");
            Log.d(LMSAPP,"dataString: "+dataString);

            JSONArray dataArray =new JSONArray(dataString);
            Log.d(LMSAPP,"dataArray: ");
            // Logged in LOG_CHUNK_LENGTH pieces, the same way as the paper manifest.
            for(int i=0;i<=dataArray.toString().length()/LOG_CHUNK_LENGTH;i++){
                int start = i*LOG_CHUNK_LENGTH;
                int end = (i+1)*LOG_CHUNK_LENGTH;
                end = end > dataArray.toString().length() ? dataArray.toString().length() : end;
                Log.d(LMSAPP,dataArray.toString().substring(start, end));
            }
            if(dataArray.length()>0) {

                // Stored replies are deleted only when the server sent at least one entry. An
                // empty array keeps the old replies and still sends the success message.
                UserQueryReply.deleteAll(UserQueryReply.class);
                // Processed from last to first with each entry's own index. For example, three
                // entries are handled at indexes 2, 1, then 0.
                for(int x=dataArray.length()-1;x>=0;x--) {
                    JSONObject data = dataArray.getJSONObject(x);
                    mSyncModel.processAskExpertQueryManifest(data,x);
                }
            }
            sendSyncReceiverMessage(ASK_EXPERT_RESPONSES_DOWNLOADED_SUCCESSFULLY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DownloadAnnouncements();
    }

    @Override
    public void onDownloadAskExpertQueryManifestError(String err) {
        if(err == null){
            sendSyncReceiverMessage(ASK_EXPERT_QUERY_INTERNET_ERROR_PLEASE_CHECK_THE_CONNECTION);
        } else if(err.equals("com.android.volley.ServerError")){
            sendSyncReceiverMessage(ASK_EXPERT_QUERY_SERVER_ISSUE_PLEASE_TRY_AGAIN_AFTER_SOMETIME);
        } else if(err.equals("com.android.volley.TimeoutError")){
            sendSyncReceiverMessage(ASK_EXPERT_QUERY_INTERNET_ERROR_PLEASE_CHECK_THE_CONNECTION);
        } else {
            try {
                JSONObject errorObj = new JSONObject(err);
                // If err is not JSON, or has no "error" field, the catch keeps the raw text.
                err = errorObj.getString("error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String errFormat = err.replaceAll("Error ","not syncing")
                    .replaceAll("error ", "not syncing").replaceAll("ERROR ", "not syncing")
                    .replaceAll("error:", "not syncing").replaceAll("Error:", "not syncing")
                    .replaceAll("ERROR:", "not syncing").replaceAll("Error", "not syncing")
                    .replaceAll("error", "not syncing").replaceAll("ERROR", "not syncing");
            if(errFormat != null){
                sendSyncReceiverMessage(ASK_EXPERT_NO_QUERY_FOUND);
            }
        }
    }

    @Override
    public void onDownloadAnnouncementsSuccess(String response) {

        if(response == null){
            onDownloadAnnouncementsError(COULD_NOT_DOWNLOAD_ANNOUNCEMENTS);
            return;
        }
        try{
            JSONObject object = new JSONObject(response);
            // Any non-empty "message" from the server is shown whether or not the request
            // succeeded.
            if(object.has("message")){
                String message = object.getString("message");
                if (!message.equals(""))
                    sendSyncReceiverMessage("Announcements : " + message);
            }
            // "success" is compared as a string. A numeric 1 also reads as "1" through getString,
            // and a response without "success" counts as success.
            if(object.has("success") && !object.getString("success").equals("1")){
                sendSyncReceiverMessage(ANNOUNCEMENTS_SERVER_ISSUE);
                DownloadTrainingManifest();
                return;
            }
            if(object.has("result")){
                JSONArray array = object.getJSONArray("result");
                // An empty result array sends no message and saves nothing.
                if(array.length() > 0) {
                    sendSyncReceiverMessage(ANNOUNCEMENTS_DOWNLOADED_SUCCESSFULLY);
                    mSyncModel.saveAnnouncements(array);
                }
            }
            DownloadTrainingManifest();
        } catch (JSONException e){
            e.printStackTrace();
            // keep the sync chain going even if the announcements response is malformed
            DownloadTrainingManifest();
        }
    }

    @Override
    public void onDownloadAnnouncementsError(String errorType) {
        Log.d(LMSAPP,"DownloadAnnouncement error: "+errorType);
        if(errorType.equals("com.android.volley.ServerError"))
            sendSyncReceiverMessage(ANNOUNCEMENTS_SERVER_ISSUE_PLEASE_TRY_AGAIN_AFTER_SOMETIME);
        else if(errorType.equals("com.android.volley.TimeoutError"))
            sendSyncReceiverMessage(ANNOUNCEMENTS_INTERNET_ERROR_PLEASE_CHECK_THE_CONNECTION);
        else if(errorType.contains("com.android.volley.ParseError"))
            sendSyncReceiverMessage(ANNOUNCEMENTS_FAULTY_RESPONSE_FROM_SERVER_KINDLY_SYNC_AGAIN_LATER);
        else
            sendSyncReceiverMessage(ANNOUNCEMENTS_UNKNOWN_ERROR_OCCURRED_KINDLY_TRY_AGAIN_LATER);
        DownloadTrainingManifest();
    }

    @Override
    public void onDownloadTrainingManifestSuccess(String response) {
        LMP.getInstance().addUserActivity("Training Download Success",mContext);
        Log.d(LMSAPP,"TrainingManifest response:");
        for(int i=0;i<=response.length()/LOG_CHUNK_LENGTH;i++){
            int start = i*LOG_CHUNK_LENGTH;
            int end = (i+1)*LOG_CHUNK_LENGTH;
            end = end > response.length() ? response.length() : end;
            Log.d(LMSAPP,response.substring(start, end));
        }

        Log.d(LMSAPP, "training RESPONSE " + response);

        if (response.isEmpty()) {
            sendSyncReceiverMessage(NO_TRAINING_ASSIGNED);
            updateLastSync();
        } else {
            boolean errorResponse = false;
            try{
                JSONObject object = new JSONObject(response);
                // Equivalent to checking that "error" equals 1.
                errorResponse = !(object.getInt("error") != 1);
                Log.d("DownloadTraining:","Error");

                if(errorResponse){
                        // The rewritten msg becomes errorType. For example "Error: no data"
                        // becomes "not syncing no data", fails to parse as JSON there, and shows
                        // TRAININGS_FAULTY_RESPONSE_PLEASE_TRY_SYNCING_AGAIN_LATER.
                        onDownloadTrainingManifestError(object.getString("msg")
                                .replaceAll("Error ", "not syncing").replaceAll("error ", "not syncing")
                                .replaceAll("ERROR ", "not syncing").replaceAll("error:", "not syncing")
                                .replaceAll("Error:", "not syncing").replaceAll("ERROR:", "not syncing")
                                .replaceAll("Error", "not syncing").replaceAll("error", "not syncing")
                                .replaceAll("ERROR", "not syncing"),"1");
                    // The return is needed because the error handler already calls updateLastSync.
                    return;
                }
                if(object.has("data")){
                    JSONArray array = object.getJSONArray("data");
                    Log.d("DT:","noError");
                    sendSyncReceiverMessage(YOUR_TRAINING_LIST_UPDATED_SUCCESSFULLY);
                    mSyncModel.saveTrainingManifest(array);
                } else{
                    sendSyncReceiverMessage(NO_TRAINING_ASSIGNED);
                }
            } catch (JSONException e){
                e.printStackTrace();
            }

            updateLastSync();
        }
    }

    @Override
    public void onDownloadTrainingManifestError(String errorType, String responseCode) {

        Log.d(LMSAPP,"DownloadTrainingManifest: ");
        Log.d("Training Error:",responseCode);
        for(int i=0;i<=errorType.length()/LOG_CHUNK_LENGTH;i++){
            int start = i*LOG_CHUNK_LENGTH;
            int end = (i+1)*LOG_CHUNK_LENGTH;
            end = end > errorType.length() ? errorType.length() : end;
            Log.d(LMSAPP,errorType.substring(start, end));
        }
        Log.d(LMSAPP,"responseCode: "+responseCode);
        if(errorType.equals("com.android.volley.TimeoutError"))
            sendSyncReceiverMessage(TRAININGS_INTERNET_ERROR_PLEASE_CHECK_THE_CONNECTION);
        else if(errorType.equals("com.android.volley.ServerError") )
            sendSyncReceiverMessage(TRAININGS_SERVER_ISSUE_PLEASE_TRY_AGAIN_LATER);
        else{
            try {
                JSONObject erObj = new JSONObject(errorType);
                if(erObj.has("system")) {
                    if(erObj.getString("system") != null)
                        sendSyncReceiverMessage("Trainings: "+erObj.getString("system")
                                .replaceAll("Error ", "not syncing").replaceAll("error ", "not syncing")
                                .replaceAll("ERROR ", "not syncing").replaceAll("error:", "not syncing")
                                .replaceAll("Error:", "not syncing").replaceAll("ERROR:", "not syncing")
                                .replaceAll("Error", "not syncing").replaceAll("error", "not syncing")
                                .replaceAll("ERROR", "not syncing"));
                    else
                        sendSyncReceiverMessage(TRAININGS_UNKNOWN_PROBLEM_TRY_AGAIN_LATER_CODE+responseCode);
                }else
                    sendSyncReceiverMessage(TRAININGS_UNKNOWN_PROBLEM_TRY_AGAIN_LATER_CODE+responseCode);
            } catch (JSONException e) {
                e.printStackTrace();
                sendSyncReceiverMessage(TRAININGS_FAULTY_RESPONSE_PLEASE_TRY_SYNCING_AGAIN_LATER);
            }
        }

        updateLastSync();
    }

    private void DownloadAnnouncements() {
        Log.d(LMSAPP, "service to download announcements called");
        mSyncModel.downloadAnnouncements();
    }

    private void DownloadTrainingManifest() {

        Log.d(LMSAPP, "service to download training manifest called");

        mSyncModel.downloadTrainingManifest();
    }

    /**
     * Unlike the course version, a bad entry throws here. onDownloadPaperManifestSuccess catches
     * the JSONException and falls back to ClearPapers.
     */
    private void SaveAllAssessmentSessions() throws JSONException {

        JSONObject assignmentObject;

        for (int i = 0; i < mPaperArray.length(); i++) {

            assignmentObject = mPaperArray.getJSONObject(i);
            mDownloadablePapersList.add(assignmentObject.getInt("training_object_id"));
        }
        // With no ids collected the chain skips the save and goes on to the calendar manifest.
        if(mDownloadablePapersList.size() == 0){
            Log.d(LMSAPP,"no assessment sessions available so downloading calendar manifest");
            DownloadCalendarManifest();
        } else
            mSyncModel.SaveAssessmentSessions((int) getUserID(), mPaperArray, null, -1);
    }

    // this function parses through the papers received from the server
    // and juxtaposes it with the papers that the client has and identifies the list of papers that
    // should be downloaded and the paper that should be deleted
    private void ProcessPapers() throws JSONException {

        List<Integer> clientTrainingIDList = mSyncModel.getTrainingIDList();

        if (clientTrainingIDList == null) {
            SaveAllAssessmentSessions();
        } else {

            int clientTrainingID, paperID;

            JSONObject assignmentObject = null;

            for (int i = 0; i < mPaperArray.length(); i++) {

                try {
                    assignmentObject = mPaperArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Returning here requests no later sync step from this path.
                    return;
                }
                // scan the client training id list if the id of the paper received from server is present
                // in the list, a boolean variable will be set to true
                paperID = assignmentObject.getInt("training_object_id");
                boolean idFound = false;

                for (int k = 0; k < clientTrainingIDList.size(); k++) {
                    clientTrainingID = clientTrainingIDList.get(k);
                    if (clientTrainingID == paperID) {
                        idFound = true;
                        break;
                    }
                }

                // if the id of the paper was not found in the list of papers that are in the client database
                // then the list of papers that needs to be downloaded should contain that paper.
                if (!idFound) {
                    if (!mDownloadablePapersList.contains(paperID)) {
                        mDownloadablePapersList.add(paperID);
                    }
                }
            }


            // now it is time to iterate through the list of assignments in the client database and identify
            // for each of the assignment's training id, scan the list of assignment's received from the server
            // to scan if the training id is present in that list
            // if the training id is not present, then that means that the assignment has expired and it needs to be
            // deleted from the client database
            // if the assignment is not present in the list of the expired papers, then the assignment's id should be
            // added to the list of the papers that need to be deleted.
            for (int i = 0; i < clientTrainingIDList.size(); i++) {

                clientTrainingID = clientTrainingIDList.get(i);

                boolean idFound = false;

                // the training id of the paper in the client database
                // is non existent in the list of the papers received from the server
                for (int j = 0; j < mPaperArray.length(); j++) {
                    try {
                        assignmentObject = mPaperArray.getJSONObject(j);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    paperID = assignmentObject.getInt("training_object_id");
                    if (clientTrainingID == paperID) {
                        idFound = true;
                        break;
                    }
                }

                if (!idFound) {
                    // The casts are needed because the list holds Long. contains with an Integer
                    // would never match, since Integer.equals(Long) is false.
                    if (!mExpiredPapersList.contains((long) clientTrainingID)) {
                        mExpiredPapersList.add((long) clientTrainingID);
                    }
                }
            }
            DeleteExpiredPapers();
        }
    }

    @Override
    public void updateLastSync() {
        String lastSync = GetDate(System.currentTimeMillis());
        mSyncModel.updateUserLastSync(lastSync);
        Log.d("updateUserLastSync","Sync Completed");
        // The leading newline sets the completion line apart in the receiver's text.
        sendSyncReceiverMessage("\nSync Completed");
        mSyncView.setStatus("",-1);
        mSyncView.setSyncStatus(" " + lastSync);

        mCourseIDList.clear();
        mDownloadablePapersList.clear();
        // Either expired list can be null after ClearCourses or ClearPapers. A
        // NullPointerException from either clear() replaces both lists, which also covers the case
        // where the first clear succeeded.
        try {
            mExpiredCoursesList.clear();
            mExpiredPapersList.clear();
        } catch (NullPointerException e){
            mExpiredCoursesList = new ArrayList<>();
            mExpiredPapersList = new ArrayList<>();
        }

        mCourseData = new JSONArray();
        mPaperData = new JSONArray();

        mSyncData = new JSONObject();

        mSyncView.toggleDrawer(true);
        mSyncView.enableSync(true);

        mSyncModel.setNewTrainingCount();

        mSyncView.dismissDialogBox();
    }

    /**
     * Formats with an English-locale Calendar as "dd-MM-yyyy HH:mm:ss". HH is a 24-hour clock, so
     * 2 pm shows as 14.
     */
    private String GetDate(long milliSeconds) {

        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(milliSeconds);
        return DateFormat.format("dd-MM-yyyy HH:mm:ss", calendar).toString();
    }

    /**
     * Clears per-run state and re-enables the UI without recording a sync time. Used when a
     * request fails outright. Either expired list can be null after ClearCourses or ClearPapers,
     * so both are replaced rather than cleared.
     */
    void reset() {
        mExpiredCoursesList = new ArrayList<>();
        mCourseIDList.clear();
        mExpiredPapersList = new ArrayList<>();
        mDownloadablePapersList.clear();
        mCourseData = new JSONArray();
        mPaperData = new JSONArray();
        mAskExpertQueryData = new JSONArray();
        mSyncData = new JSONObject();
        mSyncView.toggleDrawer(true);
        mSyncView.enableSync(true);
    }

    @Override
    public void onError(VolleyError error) {
        reset();
        mSyncView.setMessage(null, ErrorUtils.getErrorMessage(error),-1);
    }

    @Override
    public void courseSessionsSaved() {
        DownloadPaperManifest();
    }

    @Override
    public void assessmentSessionsSaved() {
        DownloadCalendarManifest();
    }

    /**
     * Passes the model's theme colour through to the view.
     */
    public int getThemeColor(){
        return mSyncModel.getThemeColor();
    }
}
