/*
 * Supplies the main screen's data from shared preferences, local record tables and the LMP
 * singleton, and runs the forward sync that uploads local course and paper progress to the server.
 * The constructor reads the saved token and user id, pushes them into LMP and keeps the presenter
 * as its listener. forwardSync gathers data through SyncDataProvider, builds one JSON body and
 * hands it to uploadSyncData, whose Volley callbacks report back through MainListener. The count
 * methods turn row counts into display strings, with an empty string standing for zero.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SyncDataProvider;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Announcement;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormTrack;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Training;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MainModel {

    /**
     * Callbacks through which the model reports sync outcomes: an error gets a message string, a
     * success gets the raw server reply, and showLogin is used when there is nothing to upload.
     */
    interface MainListener {
        void onUploadSyncError(String message);
        void onUploadSyncSuccess(JSONObject response);
        void showLogin();
    }

    private SharedPreferenceManager mSharedPrefManager;
    /**
     * The last forward sync payload and its two parts, replaced on every forwardSync call.
     */
    private JSONObject syncData;
    private JSONArray courseData, paperData;
    private String mToken;
    private String mDomainName;
    private MainListener mListener;
    /**
     * Read as an int with -1 when no user is saved; held as long for SyncDataProvider but narrowed
     * back to int for LMP.
     */
    private long mUserID;

    MainModel(Context context, MainPresenter mainPresenter) {
        this.mSharedPrefManager = new SharedPreferenceManager(context);

        SharedPreferences userInfo = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        mToken = userInfo.getString("token", null);
        mUserID = userInfo.getInt("id", -1);
        mDomainName = LMP.getInstance().getDomainName();

        this.mListener = mainPresenter;

        // Pushes the saved credentials into the shared LMP instance; with no saved user this sets
        // a null token and id -1.
        LMP.getInstance().setUserToken(mToken);
        LMP.getInstance().setUserId((int) mUserID);
    }

    /**
     * Treats a null result for the key as no login id, so any stored value counts as present.
     */
    boolean hasLoginID() {
        return mSharedPrefManager.getString("loginID") != null;
    }

    boolean hasFullName() {
        return mSharedPrefManager.getString("full_name") != null;
    }

    int getFragment() {
        return mSharedPrefManager.getInt("fragment");
    }

    void setDBHardReset() {
        LMP.getInstance().hardReset();
    }

    void setDBHardResetKeepingPreferences() {
        LMP.getInstance().hardResetKeepingPreferences();
    }

    void setSharedPref(String key, boolean val) {
        mSharedPrefManager.setBool(key, val);
    }

    void setIntSharedPref(String key, int val) {
        mSharedPrefManager.setInt(key, val);
    }

    /**
     * True only when at least one Preference row with this variable name holds exactly "true"
     * (case-sensitive); no rows, or rows such as "false" and "TRUE", give false. Rows "false" and
     * "true" together give true.
     */
    boolean isPreferencePresent(String preferenceName) {
        List<Preference> preferences = Preference.find(Preference.class, "variable=?", preferenceName);
        if (preferences.isEmpty())
            return false;
        else {
            for (Preference preference : preferences) {
                if (preference.value.equals("true"))
                    return true;
            }
        }

        return false;
    }

    /**
     * Clears only the SCORM record and track tables; other tables and shared preferences stay.
     */
    void softReset() {
        CourseScormRecord.deleteAll(CourseScormRecord.class);
        CourseScormTrack.deleteAll(CourseScormTrack.class);
    }

    String getFullName() {
        return mSharedPrefManager.getString("full_name");
    }

    /**
     * Returns the first "new_courses" row's value as stored, or null when there is none; any
     * further rows are ignored.
     */
    String getNewCoursesCount() {
        List<Preference> preferences = Preference.find(Preference.class, "variable=?", "new_courses");

        if (preferences.isEmpty()) {
            return null;
        }
        return preferences.get(0).value;
    }

    /**
     * Counts training objects joined to TRAINING_OBJECT_COURSE whose TRAINING_ID is -1 by loading
     * the rows and taking the list size. Any exception is logged and the count stays 0, so the
     * result is "" rather than "0"; three rows give "3".
     */
    public String getTotalCoursesCount() {
        long total = 0;
        try {
            String selectQuery = "SELECT * "
                            + "FROM TRAINING_OBJECT "
                            + "JOIN TRAINING_OBJECT_COURSE ON "
                            + "TRAINING_OBJECT_COURSE.TRAINING_OBJECT_ID"
                            + " = "
                            + "TRAINING_OBJECT.ID "
                            + "WHERE "
                            + "TRAINING_OBJECT.TRAINING_ID = ?";
            // The -1 is bound as a string to the single placeholder.
            List<TrainingObject> trainingObjects = TrainingObject.findWithQuery(TrainingObject.class, selectQuery, String.valueOf(-1));

            total = trainingObjects.size();
        } catch (Exception e) {
            Log.d("LMSAPP", "Exception encountered: " + e);
        }

        if (total == 0) {
            return "";
        } else {
            return "" + total;
        }
    }

    /**
     * Same as the course count, but joined to TRAINING_OBJECT_PAPER; a failed query also yields
     * "".
     */
    public String getTotalPapersCount() {
        long total = 0;
        try {
            String selectQuery = "SELECT * "
                            + "FROM TRAINING_OBJECT "
                            + "JOIN TRAINING_OBJECT_PAPER ON "
                            + "TRAINING_OBJECT_PAPER.TRAINING_OBJECT_ID"
                            + " = "
                            + "TRAINING_OBJECT.ID "
                            + "WHERE "
                            + "TRAINING_OBJECT.TRAINING_ID = ?";
            List<TrainingObject> trainingObjects = TrainingObject.findWithQuery(TrainingObject.class, selectQuery, String.valueOf(-1));

            total = trainingObjects.size();
        } catch (Exception e) {
            Log.d("LMSAPP", "Exception encountered: " + e);
        }

        if (total == 0) {
            return "";
        } else {
            return "" + total;
        }
    }

    public String getTotalAnnouncementsCount() {
        long total = 0;
        try {
            String selectQuery = "SELECT * FROM Announcement";
            // The class argument decides the mapped row type, so this loads Announcement rows even
            // though it is called on TrainingObject.
            List<Announcement> announcements = TrainingObject.findWithQuery(Announcement.class, selectQuery);
            total = announcements.size();
        } catch (Exception e) {
            Log.d("LMSAPP", "Exception encountered: " + e);
        }

        if (total == 0) {
            return "";
        } else {
            return "" + total;
        }
    }

    /**
     * Unlike the other counts there is no try block, so a failure here reaches the caller.
     */
    public String getTotalTrainingsCount() {
        long total = Training.count(Training.class);

        if (total == 0) {
            return "";
        } else {
            return "" + total;
        }
    }

    /**
     * Returns the parsed COLOR_THEME value of the first matching row, or -1 when none exists.
     * Color.parseColor throws IllegalArgumentException for text it cannot parse, and that is not
     * caught here.
     */
    public int getThemeColor() {
        int color = -1;
        List<Preference> preferences = Preference.find(Preference.class, "variable=?", "COLOR_THEME");
        if (preferences.size() > 0) {
            Preference pr = preferences.get(0);
            color = Color.parseColor(pr.value);
        }

        return color;
    }

    /**
     * When both data sets are null no request is made and the listener goes straight to login. If
     * either exists both are put into the body; org.json drops a key whose value is null, so the
     * body then lacks that array.
     */
    void forwardSync() {
        courseData = getCourseData();
        paperData = getPaperData();

        if (courseData == null && paperData == null) {
            Log.d("LMSAPP", "no data to sync so Logging out");
            mListener.showLogin();
            return;
        } else {
            syncData = new JSONObject();
            // A JSONException here is only printed, and the upload still goes ahead with whatever
            // was put.
            try {
                syncData.put("token", mToken);
                syncData.put("courseData", courseData);
                syncData.put("paperData", paperData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d("LMSAPP", "data to be synced has been collected");
            Log.d("LMSAPP", syncData.toString());

            uploadSyncData(syncData);
        }
    }

    /**
     * forwardSync treats a null return as no course data.
     */
    JSONArray getCourseData() {
        return SyncDataProvider.getCourseData(mUserID, mToken);
    }

    JSONArray getPaperData() {
        return SyncDataProvider.getPaperData(mUserID);
    }

    /**
     * Posts the body to the configured domain's jxForwardSync endpoint; the outcome arrives only
     * through the listener callbacks.
     */
    void uploadSyncData(JSONObject data) {
        String url = mDomainName + "/index.php?r=mobile/api/jxForwardSync";

        LMP.getInstance().postJSONObject(url, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("LMSAPP", "UploadSync response: " + response);

                // A reply with an "error" object whose "course" text is non-empty is reported as
                // an error with the whole reply. An empty "course", or an "error" that is not an
                // object or lacks "course", falls to the success path, where the presenter checks
                // the "success" flags. For example, {"error":{"course":""}} goes to
                // onUploadSyncSuccess.
                if (response.has("error")) {
                    try {
                        JSONObject errorResp = response.getJSONObject("error");
                        if (!errorResp.getString("course").equals("")) {
                            mListener.onUploadSyncError(response.toString());
                        } else {
                            mListener.onUploadSyncSuccess(response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mListener.onUploadSyncSuccess(response);
                    }
                } else {
                    mListener.onUploadSyncSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("LMSAPP", "UploadSync Error: " + error);
                // Network and HTTP failures pass the VolleyError's text to the listener.
                mListener.onUploadSyncError(error.toString());
            }
        });
        // Logged after postJSONObject returns; the callbacks above may run later.
        Log.d("LMSAPP", "forward sync service called");
    }

}
