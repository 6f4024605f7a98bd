/*
 * Application class that the rest of the app reaches through the static instance captured in
 * onCreate. The same onCreate also initialises Sugar ORM and builds the one Volley queue that
 * every request helper here adds to. The helpers differ only in verb, body, headers, error
 * handling and retry policy, and none of them waits for a reply: results arrive through the
 * listeners passed in. The reset methods empty the Sugar-backed tables at three levels, and the
 * two hard resets first remove each stored user's folders, which they find through the User rows.
 * The session token and user id live in public fields and are copied to Crashlytics, as is a JSON
 * activity trail kept in the "user" shared preferences.
 */
package com.drametro.mobile.mobius_enterprise.app_lms;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.orm.SugarContext;
import com.drametro.mobile.mobius_enterprise.app_lms.others.DatabaseManager;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Announcement;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Answer;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Calendar;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseDownloadStatus;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormTrack;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Dependency;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Paper;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.PaperParameter;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.PaperState;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Question;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Section;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Training;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingCategory;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectCourse;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectPaper;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.User;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperAllocated;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserQueryReply;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserTraining;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserTrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.InputStreamRequest;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multidex application that holds the shared Volley request queue
 * and initialises Sugar ORM.
 */
@SuppressWarnings("FieldCanBeLocal")
public class LMP extends MultiDexApplication {
    /**
     * Log tag for this class; it holds the same text as Tag.LOG, so both classes log under one
     * tag.
     */
    public static final String LMSAPP = "LMSAPP";
    /**
     * Session token set through setUserToken; assigning the field directly skips the Crashlytics
     * copy.
     */
    public  String token;
    /**
     * Set through setUserId; assigning it directly also leaves the Crashlytics identifier
     * unchanged.
     */
    public  int userId;
    /**
     * Assigned in onCreate; until then getInstance returns null.
     */
    private static LMP mInstance;
    private RequestQueue mRequestQueue;
    private SQLiteDatabase mSqLiteDatabase;
    public Intent downloadServiceIntent = null;
    public boolean stopDownloading = false;

    /**
     * Returns the instance captured in onCreate without creating one, and logs on every call.
     */
    public static LMP getInstance() {
        Log.d("volley_logs", "trying to get LMP instance");
        return mInstance;
    }

    /**
     * Initializes Sugar ORM and the Volley request queue.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("volley_logs", "initializing LMP instance");
        mInstance = this;
        // Sugar must be initialised before any record class used by the reset and preference
        // methods can touch the database.
        SugarContext.init(this);
        // One queue for the whole process, so every request sent through this class shares its
        // worker threads and cache.
        mRequestQueue = Volley.newRequestQueue(this);
    }

    /**
     * Adds a streaming request to the shared request queue.
     *
     * @param req the request to enqueue
     */
    public void addToRequestQueue(InputStreamRequest req) {
        // Unlike the JSON helpers, this keeps whatever retry policy and headers the request was
        // built with.
        mRequestQueue.add(req);
    }

    /**
     * Sends postBody as a JSON POST and reports through the listeners. The first attempt times out
     * after 10000 ms and one retry is allowed; with Volley's default backoff multiplier of 1 the
     * retry's timeout becomes 10000 + 10000 * 1 = 20000 ms.
     */
    public void postJSONObject(
            String url,
            JSONObject postBody,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST, url, postBody, listener, errorListener);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Despite its name, this sends whatever method is passed in, with the caller's map as the
     * headers and Volley's default retry policy.
     */
    public void getJSONObject(
            int method,
            String url, JSONObject postBody,
            final Map<String, String> header,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                method,
                url, postBody,
                listener,
                errorListener
        ) {
            // Replaces Volley's default empty header map with the caller's map; only the reference
            // is held, so changes made to the map before the request is sent are seen.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return header;
            }
        };
        Log.d("Request", "Request : " + jsonObjectRequest);
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Volley picks GET for this constructor when the body is null, and the default retry policy
     * applies.
     */
    public void getJSONObject(
            String url,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(url, null, listener, errorListener);
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * GET for a JSON array. Failures are only logged at info level, so on error the caller is
     * never called back.
     */
    public void getJSONArray(String url, @NonNull Response.Listener<JSONArray> listener) {
        JsonArrayRequest jsonArrayRequest =
                new JsonArrayRequest(
                        Request.Method.GET, url, null, listener,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.i(LMSAPP, "ErrorResponse: " + error);
                            }
                        });
        mRequestQueue.add(jsonArrayRequest);
    }

    /**
     * Same GET, except the caller's error listener receives failures.
     */
    public void getJSONArray(
            String url,
            @NonNull Response.Listener<JSONArray> listener,
            @NonNull Response.ErrorListener errorListener) {
        JsonArrayRequest jsonArrayRequest =
                new JsonArrayRequest(Request.Method.GET, url, null, listener, errorListener);
        mRequestQueue.add(jsonArrayRequest);
    }

    /**
     * Returns the private app directory with this name; the platform creates it if it is missing.
     */
    public File getDir(String name) {
        return getApplicationContext().getDir(name, MODE_PRIVATE);
    }

    /**
     * Looks up the Preference row whose variable is Tag.INSTANCE_URL and returns its value, or
     * null when no row matches; if several match, the first row returned is used.
     */
    public String getDomainName() {
        List<Preference> preferences = Preference.find(Preference.class, "variable=?",
                Tag.INSTANCE_URL);
        if (preferences.isEmpty()) {
            return null;
        }
        return preferences.get(0).value;
    }

    /**
     * Folders are deleted first because DeleteData finds them through the User rows, which
     * DropTables then removes.
     */
    public void hardReset() {
        DeleteData();
        DropTables();
    }

    /**
     * Same as hardReset, but the Preference rows survive, so getDomainName still finds the stored
     * instance URL.
     */
    public void hardResetKeepingPreferences() {
        DeleteData();
        DropTablesExceptPreferences();
    }

    /**
     * Empties only the content tables; Preference, User and CourseDownloadStatus rows and the
     * users' folders stay. The sequence counters are then left to DatabaseManager.
     */
    public void mediumReset() {
        DropContentTables();
        new DatabaseManager(getApplicationContext()).deleteAutoIncrements();
    }

    /**
     * Removing a table's SQLITE_SEQUENCE row makes SQLite restart that table's AUTOINCREMENT ids,
     * so once the table is empty the next inserted id is 1 again. Each statement runs through a
     * Sugar record class but acts on the shared sequence table. For user_paper_record the counter
     * is set to 0 instead of removed, which gives the same next id on an empty table.
     */
    public void resetAutoIncrements() {
        Log.d("LMP:", "deleting autoincrements");
        TrainingObject.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='training_object'");
        TrainingObjectCourse.executeQuery(
                "DELETE FROM SQLITE_SEQUENCE WHERE NAME ='training_object_course'");
        Course.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='course'");
        CourseScormRecord.executeQuery(
                "DELETE FROM SQLITE_SEQUENCE WHERE NAME ='course_scorm_record'");
        CourseScormTrack.executeQuery(
                "DELETE FROM SQLITE_SEQUENCE WHERE NAME ='course_scorm_track'");
        Paper.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='paper'");
        PaperParameter.executeQuery(
                "DELETE FROM SQLITE_SEQUENCE WHERE NAME ='paper_parameters'");
        Section.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='section'");
        Question.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='question'");
        Answer.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='answer'");
        UserPaperRecord.executeQuery(
                "UPDATE SQLITE_SEQUENCE SET SEQ=0 WHERE NAME='user_paper_record'");
        UserPaperAllocated.executeQuery(
                "DELETE FROM SQLITE_SEQUENCE WHERE NAME ='user_paper_allocated'");
        PaperState.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='paper_state'");
        Calendar.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='calendar'");
        UserTraining.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='user_training'");
        UserTrainingObject.executeQuery(
                "DELETE FROM SQLITE_SEQUENCE WHERE NAME ='user_training_object'");
        UserQueryReply.executeQuery(
                "DELETE FROM SQLITE_SEQUENCE WHERE NAME ='user_query_reply'");
        Announcement.executeQuery(
                "DELETE FROM SQLITE_SEQUENCE WHERE NAME ='announcements'");
        Dependency.executeQuery(
                "DELETE FROM SQLITE_SEQUENCE WHERE NAME ='dependency'");
        Training.executeQuery(
                "DELETE FROM SQLITE_SEQUENCE WHERE NAME ='training'");
        TrainingCategory.executeQuery(
                "DELETE FROM SQLITE_SEQUENCE WHERE NAME ='training_category'");
    }

    /**
     * deleteAll removes rows, not tables, so each schema stays in place for new inserts.
     */
    private void DropContentTables() {
        TrainingObject.deleteAll(TrainingObject.class);
        TrainingObjectCourse.deleteAll(TrainingObjectCourse.class);
        Course.deleteAll(Course.class);
        CourseScormRecord.deleteAll(CourseScormRecord.class);
        CourseScormTrack.deleteAll(CourseScormTrack.class);
        TrainingObjectPaper.deleteAll(TrainingObjectPaper.class);
        Paper.deleteAll(Paper.class);
        PaperParameter.deleteAll(PaperParameter.class);
        Section.deleteAll(Section.class);
        Question.deleteAll(Question.class);
        Answer.deleteAll(Answer.class);
        UserPaperRecord.deleteAll(UserPaperRecord.class);
        UserPaperAllocated.deleteAll(UserPaperAllocated.class);
        PaperState.deleteAll(PaperState.class);
        Calendar.deleteAll(Calendar.class);
        UserTraining.deleteAll(UserTraining.class);
        UserTrainingObject.deleteAll(UserTrainingObject.class);
        UserQueryReply.deleteAll(UserQueryReply.class);
        Announcement.deleteAll(Announcement.class);
        Dependency.deleteAll(Dependency.class);
        Training.deleteAll(Training.class);
        TrainingCategory.deleteAll(TrainingCategory.class);
        Log.d(LMSAPP, "All Tables dropped except Preferences.3");
    }

    /**
     * Unlike DropContentTables, this also clears Preference, User and CourseDownloadStatus, so
     * every table listed in this class ends up empty.
     */
    private void DropTables() {
        Preference.deleteAll(Preference.class);
        User.deleteAll(User.class);
        TrainingObject.deleteAll(TrainingObject.class);
        TrainingObjectCourse.deleteAll(TrainingObjectCourse.class);
        Course.deleteAll(Course.class);
        CourseScormRecord.deleteAll(CourseScormRecord.class);
        CourseScormTrack.deleteAll(CourseScormTrack.class);
        TrainingObjectPaper.deleteAll(TrainingObjectPaper.class);
        Paper.deleteAll(Paper.class);
        PaperParameter.deleteAll(PaperParameter.class);
        Section.deleteAll(Section.class);
        Question.deleteAll(Question.class);
        Answer.deleteAll(Answer.class);
        UserPaperRecord.deleteAll(UserPaperRecord.class);
        UserPaperAllocated.deleteAll(UserPaperAllocated.class);
        PaperState.deleteAll(PaperState.class);
        Calendar.deleteAll(Calendar.class);
        UserTraining.deleteAll(UserTraining.class);
        UserTrainingObject.deleteAll(UserTrainingObject.class);
        UserQueryReply.deleteAll(UserQueryReply.class);
        Announcement.deleteAll(Announcement.class);
        Dependency.deleteAll(Dependency.class);
        Training.deleteAll(Training.class);
        TrainingCategory.deleteAll(TrainingCategory.class);
        CourseDownloadStatus.deleteAll(CourseDownloadStatus.class);
        Log.d(LMSAPP, "All Tables dropped.");
    }

    /**
     * Same list as DropTables without Preference.
     */
    private void DropTablesExceptPreferences() {

        User.deleteAll(User.class);
        TrainingObject.deleteAll(TrainingObject.class);
        TrainingObjectCourse.deleteAll(TrainingObjectCourse.class);
        Course.deleteAll(Course.class);
        CourseScormRecord.deleteAll(CourseScormRecord.class);
        CourseScormTrack.deleteAll(CourseScormTrack.class);
        TrainingObjectPaper.deleteAll(TrainingObjectPaper.class);
        Paper.deleteAll(Paper.class);
        PaperParameter.deleteAll(PaperParameter.class);
        Section.deleteAll(Section.class);
        Question.deleteAll(Question.class);
        Answer.deleteAll(Answer.class);
        UserPaperRecord.deleteAll(UserPaperRecord.class);
        UserPaperAllocated.deleteAll(UserPaperAllocated.class);
        PaperState.deleteAll(PaperState.class);
        Calendar.deleteAll(Calendar.class);
        UserTraining.deleteAll(UserTraining.class);
        UserTrainingObject.deleteAll(UserTrainingObject.class);
        UserQueryReply.deleteAll(UserQueryReply.class);
        Announcement.deleteAll(Announcement.class);
        Dependency.deleteAll(Dependency.class);
        Training.deleteAll(Training.class);
        TrainingCategory.deleteAll(TrainingCategory.class);
        CourseDownloadStatus.deleteAll(CourseDownloadStatus.class);
        Log.d(LMSAPP, "All Tables dropped except Preferences.");
    }

    /**
     * Deletes each user's external download folder and private app folder. A folder that cannot be
     * fully deleted keeps what could not be removed, and the folders after it are still deleted.
     * With no User rows nothing is touched.
     */
    private void DeleteData() {
        String path;
        List<User> users = User.listAll(User.class);
        if (users.isEmpty()) {
            return;
        }
        for (User u : users) {
            // Example: loginId "u1" gives <external storage path>/Download/u1.
            path = Environment.getExternalStorageDirectory().getPath()
                    + "/Download/" + u.loginId;
            DeleteFolder(path);
            // Context.getDir creates the folder if it is missing, so a user without one gets it
            // created and then removed.
            path = getDir(u.loginId, MODE_PRIVATE).getAbsolutePath();
            DeleteFolder(path);
        }
    }

    /**
     * Deletes path and everything under it, and returns whether it is gone. A missing path counts
     * as success and a plain file is deleted directly. Children are handled depth first, and the
     * first child that fails stops the loop, so its later siblings and the folder itself are kept.
     */
    private boolean DeleteFolder(String path) {
        Log.d(LMSAPP, path);
        File dir = new File(path);
        if (!dir.exists()) {
            return true;
        }
        if (!dir.isDirectory()) {
            return dir.delete();
        }
        File[] files = dir.listFiles();
        if (files != null) {
            boolean isError = false;
            for (File child : files) {
                // Each child path is rebuilt from the parent string with "/" and passed back into
                // this method as text.
                String childPath = path + "/" + child.getName();
                if (!DeleteFolder(childPath)) {
                    isError = true;
                    break;
                }
            }
            if (isError) {
                return false;
            }
            // A folder can only be deleted once it is empty, so this runs only after every child
            // has been removed.
            return dir.delete();
        }
        // Directory contents could not be listed; treated as nothing to delete
        return true;
    }

    /**
     * Kept on the instance and also set as a Crashlytics custom key under Tag.TOKEN, so crash
     * reports carry it.
     */
    public void setUserToken(String token) {
        this.token = token;
        Crashlytics.setString(Tag.TOKEN, this.token);
    }

    /**
     * Crashlytics takes the identifier as a string, so the int is converted; 42 becomes "42".
     */
    public void setUserId(int userId) {
        this.userId = userId;
        Crashlytics.setUserIdentifier(String.valueOf(this.userId));
    }

    /**
     * Puts activity at the front of the JSON trail stored under Tag.USER_ACTIVITY_TRAIL in the
     * "user" preferences, then sets the whole trail as a Crashlytics key. The activity is changed
     * in place: it gets an "index" equal to the number of entries already stored. A stored value
     * that is not a JSON array of objects throws JSONException before anything is written, and the
     * trail is never trimmed.
     */
    public void addUserActivity(JSONObject activity, Context context)
            throws JSONException {
        SharedPreferences preferences = context.getSharedPreferences(
                Tag.USER, MODE_PRIVATE
        );

        String tail = preferences.getString(Tag.USER_ACTIVITY_TRAIL, null);

        JSONArray queue;
        int index = 0;
        if (tail == null) {
            queue = new JSONArray();
        } else {
            Log.d("addUserActivity::1", tail);
            queue = new JSONArray(tail);
            index = queue.length();
        }
        // Example: after three calls the entries carry indexes 2, 1, 0 in that order, so the
        // newest entry is both first and highest.
        activity.put("index", index);
        // Newest activity first, followed by the previous trail
        JSONArray newTail = new JSONArray();
        newTail.put(activity);
        if (tail != null && tail.length() > 0) {
            for (int i = 0; i < queue.length(); i++) {
                newTail.put(queue.getJSONObject(i));
            }
        }

        String trail = newTail.toString();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Tag.USER_ACTIVITY_TRAIL, trail);
        // apply writes to disk in the background, but reads made right after already see the new
        // trail.
        editor.apply();
        if (tail != null) {
            Log.d("addUserActivity::2", tail);
        }
        Crashlytics.setString(Tag.USER_ACTIVITY_TRAIL, trail);
    }

    /**
     * Wraps the text as {"activity": text}. If the stored trail cannot be parsed, the exception is
     * printed and this activity is not recorded.
     */
    public void addUserActivity(String activity, Context context) {
        JSONObject object = new JSONObject();
        try {
            object.put("activity", activity);
            addUserActivity(object, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Putting null removes the key, so the next addUserActivity starts a new trail at index 0; the
     * last value sent to Crashlytics is not cleared.
     */
    public void clearPreviousActivities(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                Tag.USER, MODE_PRIVATE
        ).edit();
        editor.putString(Tag.USER_ACTIVITY_TRAIL, null);
        editor.apply();
    }
}
