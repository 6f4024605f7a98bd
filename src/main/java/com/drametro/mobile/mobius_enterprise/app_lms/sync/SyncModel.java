/*
 * Pulls the learner's course, assessment, calendar, ask-expert, announcement and training
 * manifests from the server, stores their contents as Sugar ORM records whose ids are the server
 * ids, and posts local progress back in a forward sync. The download methods form a chain: each
 * checks that its module's Preference row holds "true", then sends a token-only POST and hands the
 * reply to the listener; when the module is off it calls the next download directly. When training
 * is off as well, the chain ends in updateLastSync. The save methods take manifest arrays and
 * apply upserts or insert-if-absent writes; a null id filter means save everything and prune
 * training objects the server no longer sends. The user id, token and login id are read once in
 * the constructor and shared by every query, path and request.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.others.FileManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SyncDataProvider;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Announcement;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Answer;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Calendar;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseDownloadStatus;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseOtherRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormTrack;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Dependency;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Paper;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.PaperParameter;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Question;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Section;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Training;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingCategory;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectCourse;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectPaper;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.User;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserQueryReply;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserTraining;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserTrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.CourseUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.PaperUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is bound to the user whose id, token and login id were in preferences at
 * construction time, so a login change needs a new instance for queries and paths to follow it.
 */
class SyncModel {
    private final Context mContext;
    /**
     * Read from the "user" preferences key "id", with -1 when the key is absent; every user-scoped
     * query and every row written by the standalone save methods uses this value.
     */
    private long mUserID;
    /**
     * Sent as the only field of every download request body; null when the "user" preferences hold
     * no token.
     */
    private String mToken;
    public SyncFragment.SyncReceiver mSyncReceiver;

    private String mDomainName;
    /**
     * Names the per-user storage folder, both the internal one from FileManager and the external
     * Download subfolder used for non-SCORM courses.
     */
    private String mLoginID;
    Context mThisContext;
    /**
     * Receives every network result and the "sessions saved" signals; the constructor takes a
     * SyncPresenter, so the presenter is the implementation in use.
     */
    private IOnSyncModelListener mListener;
    /**
     * Created afresh on each processAskExpertQueryManifest call, and read from there only.
     */
    SharedPreferenceManager mSharedPreferenceManager;
    /**
     * Owner id stored on ask-expert replies; it comes from SharedPreferenceManager rather than
     * from mUserID.
     */
    int mPreferenceUserID;


    public static final String LMSAPP = "LMSAPP";
    public static final int MILLIS_PER_SECOND = 1000;
    /**
     * Passed as the code argument of onDownloadTrainingManifestError when the training request
     * fails at the network level, so the listener can tell a transport failure from a code in a
     * server reply.
     */
    public static final String RESPONSE_CODE = "-9999";

    /**
     * saveTrainings reads "trainer" and "location" only for this type; for any other type both
     * stay null in the saved Calendar row.
     */
    private static final int CLASSROOM_TYPE = 0;
    private static final int DIGITAL_TYPE = 1;


    /**
     * Callbacks for the sync steps. The course and paper manifest callbacks may throw
     * JSONException; the request handlers catch and print it, so a parse failure there ends that
     * branch without reaching any error callback.
     */
    interface IOnSyncModelListener {
        void onDownloadPaperManifestSuccess(JSONObject response) throws JSONException;

        void onDownloadPaperManifestError(String error) throws JSONException;

        void onDownloadCourseManifestSuccess(JSONObject response) throws JSONException;

        void onDownloadCourseManifestError(String error) throws JSONException;

        /**
         * Fired only when a standalone session list (training id -1) has been saved; sessions
         * saved as part of a training fire nothing.
         */
        void courseSessionsSaved();
        void assessmentSessionsSaved();

        void onError(VolleyError error);

        void onUploadSyncSuccess(JSONObject response);

        void onUploadSyncError(String error);

        void onDownloadCalendarManifestSuccess(JSONObject response);

        void onDownloadCalendarManifestError(String error);

        void onDownloadAnnouncementsSuccess(String response);

        void onDownloadAnnouncementsError(String error);

        void onDownloadAskExpertQueryManifestSuccess(String response);

        void onDownloadAskExpertQueryManifestError(String error);

        void updateLastSync();

        void onDownloadTrainingManifestSuccess(String response);

        void onDownloadTrainingManifestError(String error, String code);
    }


    /**
     * All identity values are captured here once. The login id is read through
     * SharedPreferenceManager, while the token and id come straight from the "user" preferences
     * file, so the two sources must agree for paths and queries to refer to the same user.
     */
    SyncModel(Context context, SyncPresenter listener, SyncFragment.SyncReceiver syncReceiver) {
        SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        mContext = context;
        mListener = listener;
        mLoginID = new SharedPreferenceManager(context).getString("loginID");
        mToken = preferences.getString("token", null);
        mUserID = preferences.getInt("id", -1);
        mDomainName = LMP.getInstance().getDomainName();
        mSyncReceiver = syncReceiver;
    }

    /**
     * Gates each download step. Any row with this variable whose value equals "true" exactly (case
     * sensitive) enables the module; no rows, or rows holding anything else, disable it and send
     * the chain to the next step.
     */
    private boolean IsPreferencePresent(String preference) {
        List<Preference> preferenceList = Preference.find(Preference.class, "variable=?", preference);
        if (preferenceList.isEmpty()) {
            return false;
        } else {
            for (Preference finalPreference : preferenceList) {
                if (finalPreference.value.equals("true")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the stored lastSync text, or null when no User row has this id. The row is looked up
     * twice, once to test and once to read.
     */
    String getLastSyncDetails(long userId) {
        if (User.findById(User.class, userId) != null) {
            return User.findById(User.class, userId).lastSync;
        }
        return null;
    }

    /**
     * Is -1 when the preferences held no id, and every user-scoped query below then matches no
     * rows.
     */
    long getUserID() {
        return mUserID;
    }

    public String getToken() {
        return mToken;
    }

    JSONArray getCourseData() {
        return SyncDataProvider.getCourseData(mUserID, mToken);
    }

    JSONArray getPaperData() {
        return SyncDataProvider.getPaperData(mUserID);
    }

    /**
     * Both "course" and "paper" must be present as booleans in the forward payload; a missing key
     * throws JSONException to the caller before anything is marked. The final -1L argument is
     * passed as is to SyncDataProvider.setSynced.
     */
    boolean hasSynced(JSONObject forwardData) throws JSONException {
        return SyncDataProvider.setSynced(forwardData.getBoolean("course"), forwardData.getBoolean("paper"), getUserID(), -1L);
    }

    /**
     * Returns null rather than an empty list when nothing matches. saveCourseSessions and
     * SaveAssessmentSessions treat a null list as no filter and save every session. Ids are
     * narrowed from long to int. Only objects outside a training (training_id -1) are listed, as
     * only those come in the course manifest.
     */
    List<Integer> getTrainingIDList() {
        List<Integer> trainingIDList = new ArrayList<>();
        // Type 1 is the type under which course sessions are stored and pruned (see
        // SaveAllCourseSessions), so this lists the user's standalone course objects. The SQL
        // arguments are passed as strings and bound by SQLite.
        List<UserTrainingObject> userTrainingObjectList = UserTrainingObject.findWithQuery(UserTrainingObject.class, "SELECT * FROM user_training_object uto JOIN training_object t_o ON uto.training_object_id = t_o.id WHERE t_o.type = ? AND uto.user_id = ? AND t_o.training_id = ?", String.valueOf(1), String.valueOf(mUserID), String.valueOf(-1));
        if (userTrainingObjectList.isEmpty()) {
            return null;
        }
        for (UserTrainingObject userTrainingObject : userTrainingObjectList) {
            trainingIDList.add((int) userTrainingObject.trainingObjectId);
        }
        Log.d(LMSAPP, String.valueOf(trainingIDList));
        return trainingIDList;
    }

    /**
     * Lists the id of every course reachable from the user's training objects; the query has no
     * date condition. A course linked through several training objects appears once per link.
     * Returns null, not an empty list, when there are none, and ids are narrowed to int.
     */
    List<Integer> getExpiredCourseList() {
        List<Integer> expiredCourseList = new ArrayList<>();
        List<Course> courseList = Course.findWithQuery(Course.class, "SELECT * FROM course c JOIN training_object_course toc ON toc.course_id = c.id JOIN user_training_object uto ON toc.training_object_id = uto.training_object_id WHERE uto.user_id = ?", String.valueOf(mUserID));

        if (courseList.isEmpty()) {
            return null;
        }
        for (Course singleCourse : courseList) {
            expiredCourseList.add(singleCourse.getId().intValue());
        }
        return expiredCourseList;
    }

    /**
     * The course linked to a training object, or 0 when there is no link row.
     */
    int getCourseID(int trainingObjectId) {
        TrainingObjectCourse trainingObjectCourse = CourseUtils.GetTrainingObjectCourse(trainingObjectId);
        return trainingObjectCourse == null ? 0 : trainingObjectCourse.courseId;
    }

    /**
     * Returns 0 when the course row does not exist; getCourseLocation maps 0 to null, so a missing
     * course yields no path.
     */
    int getCourseType(int courseID) {
        Course course = Course.findById(Course.class, courseID);
        if (course == null) {
            return 0;
        }

        return course.type;
    }

    /**
     * Depth-first delete. A missing path counts as success. For a directory every child is removed
     * first, and the first child that fails stops the loop and leaves the directory itself in
     * place, returning false. Example: for dir containing a.txt and sub/b.txt, b.txt, then sub,
     * then a.txt (in listFiles order), then dir are deleted.
     */
    boolean deleteFile(String path) {
        boolean flag = true;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                flag = deleteFile(path + "/" + child.getName());
                if ((!flag)) {
                    break;
                }

            }
            if (flag) {
                flag = file.delete();
            }
            return flag;
        }

        flag = file.delete();
        return flag;
    }

    /**
     * Only the first matching link row is handled. Its user links, its TrainingObject (when pruning
     * has not already removed it) and the link row itself are deleted in that order. Returns true
     * on every path that completes, including when the user has no such course.
     */
    boolean deleteCourse(int expiredCourseId) {

        List<TrainingObjectCourse> trainingObjectCourseList = TrainingObjectCourse.findWithQuery(TrainingObjectCourse.class, "SELECT toc.* FROM training_object_course toc JOIN user_training_object uto ON uto.training_object_id = toc.training_object_id WHERE toc.course_id = ? AND uto.user_id = ?", String.valueOf(expiredCourseId), String.valueOf(mUserID));

        if (trainingObjectCourseList.isEmpty()) {
            return true;
        }

        // Only the first link row is used, so when the same course is linked to the user through
        // two training objects a single call removes one of them.
        TrainingObjectCourse trainingObjectCourse = trainingObjectCourseList.get(0);
        List<UserTrainingObject> userTrainingObjectList = UserTrainingObject.find(UserTrainingObject.class, "user_id=? and training_object_id=?", String.valueOf(mUserID), String.valueOf(trainingObjectCourse.trainingObjectId));
        for (UserTrainingObject userTrainingObject : userTrainingObjectList) {
            userTrainingObject.delete();
        }
        TrainingObject trainingObject = TrainingObject.findById(TrainingObject.class, trainingObjectCourse.trainingObjectId);
        if (trainingObject != null) trainingObject.delete();
        // The link row is re-read by id before its delete call.
        TrainingObjectCourse storedTrainingObjectCourse = TrainingObjectCourse.findById(TrainingObjectCourse.class, trainingObjectCourse.getId());
        storedTrainingObjectCourse.delete();
        return true;
    }

    /**
     * Example: folder "/u" and coverImage 7 give "/u/thumbnails/7.png". The file is not checked
     * for existence.
     */
    String getCoverImagePath(File folder, int coverImage) {
        File bannerFolder = new File(folder, "thumbnails");
        return new File(bannerFolder, String.valueOf(coverImage) + ".png").getAbsolutePath();
    }

    File getUserFolder() {
        return FileManager.getUserFolder(mContext, mLoginID);
    }

    /**
     * Type 1 (SCORM) maps to the course id folder inside the user folder; type 2 maps to external
     * storage. Example: login "abc" and course 12 of type 2 give "<external>/Download/abc/12". Any
     * other type, including the 0 from getCourseType for a missing course, returns null.
     */
    String getCourseLocation(int courseType, int courseId) {
        switch (courseType) {
            case 1:
                Log.d(LMSAPP, "course is scorm so deleting it from internal memory");
                return new File(getUserFolder(), String.valueOf(courseId)).getAbsolutePath();
            case 2:
                Log.d(LMSAPP, "course is non scorm so deleting it from sdcard");
                return Environment.getExternalStorageDirectory().getPath() + "/Download/" + mLoginID + "/" + courseId;
            default:
                return null;
        }
    }

    /**
     * Refreshes the "new_courses" and "new_papers" preferences from current rows. Both are stored
     * as decimal strings.
     */
    void setNewTrainingCount() {
        SetCourseTrainingObject(mUserID);
        SetPaperTrainingObject(mUserID);
    }

    /**
     * Counts the user's type 1 training objects that have no CourseScormRecord for this user; an
     * object with even one stored attempt is not new. The join yields one row per user link, so an
     * object linked twice to the user is counted twice. Example: objects 4 and 9, with records
     * only for 9, store "1".
     */
    private void SetCourseTrainingObject(long userId) {
        int count = 0;
        List<TrainingObject> trainingObjectList = TrainingObject.findWithQuery(TrainingObject.class, "SELECT * FROM training_object tobj JOIN user_training_object uto ON uto.training_object_id = tobj.id WHERE uto.user_id = ? AND tobj.type = ?", String.valueOf(userId), String.valueOf(1));
        if( !trainingObjectList.isEmpty() ) {
            for (TrainingObject single : trainingObjectList) {
                List<CourseScormRecord> courseScormRecordList = CourseScormRecord.find(CourseScormRecord.class, "training_object_id=? and user_id=?", String.valueOf(single.getId()), String.valueOf(userId));
                if (courseScormRecordList.isEmpty()) {
                    count++;
                }
            }
        }
        SaveToPreference("new_courses", String.valueOf(count));
    }

    /**
     * Counts the user's type 3 training objects that are unstarted. Each user link is resolved to
     * its object by id, and links whose object no longer exists are skipped.
     */
    private void SetPaperTrainingObject(long userId) {
        int count = 0;
        List<TrainingObject> tolist = new ArrayList<>();
        List<UserTrainingObject> utolist = Select.from(UserTrainingObject.class).where(Condition.prop("user_id").eq(userId)).list();
        for (UserTrainingObject single : utolist) {
            TrainingObject tob = TrainingObject.findById(TrainingObject.class, single.trainingObjectId);
            if (tob != null && tob.type == 3) {
                tolist.add(tob);
            }
        }
        if( !tolist.isEmpty()) {
            for (TrainingObject single : tolist) {
                List<UserPaperRecord> userPaperRecordList = UserPaperRecord.find(UserPaperRecord.class, "training_object_id=? and user_id=?", String.valueOf(single.getId()), String.valueOf(userId));
                if (userPaperRecordList.isEmpty()) {
                    // A type 3 object without any UserPaperRecord has not been attempted yet.
                    count++;
                    continue;
                }
                // Only the first stored record is checked. A start time of 0 is what
                // saveAttemptForPaper writes for an in-progress attempt built from upaData, so
                // such a paper still counts as new.
                boolean notAttempted = userPaperRecordList.get(0).startTime == 0;
                if (notAttempted) {
                    count++;
                }
            }
        }

        SaveToPreference("new_papers", String.valueOf(count));
    }

    /**
     * Updates only the first row with this variable and keeps its original timestamp; a new row
     * gets the current time in seconds.
     */
    private void SaveToPreference(String key, String value) {
        List<Preference> preferenceList = Preference.find(Preference.class, "variable=?", key);
        if (preferenceList.isEmpty()) {
            Preference pf = new Preference(key, value, System.currentTimeMillis() / 1000);
            pf.save();
        } else {
            Preference preference = preferenceList.get(0);
            preference.value = value;
            preference.save();
        }
    }

    /**
     * Papers are joined through training_object_paper.regular_paper_id, which
     * SaveTrainingObjectPaper fills with the paper id. The query has no date condition, the list
     * may repeat a paper linked through several objects, and null is returned when nothing
     * matches.
     */
    List<Long> getExpiredPapersList() {
        List<Long> expiredPapersList = new ArrayList<>();
        List<Paper> paperList = Paper.findWithQuery(Paper.class, "SELECT * FROM paper p JOIN training_object_paper top ON top.regular_paper_id = p.id JOIN user_training_object uto ON top.training_object_id = uto.training_object_id WHERE uto.user_id = ?", String.valueOf(mUserID));

        if (paperList.isEmpty()) {
            return null;
        }
        for (Paper paper : paperList) {
            expiredPapersList.add(paper.getId());
        }
        return expiredPapersList;
    }


    /**
     * All four question keys must be present or the method returns false without writing. Returns
     * true whether the question was created or already existed.
     */
    private boolean SaveQuestionDetails(JSONObject jsonObject, Long sectionId) {
        long question_id;
        String questionText;
        short questionType;
        int allowShuffle;
        try {
            question_id = jsonObject.getLong("questionID");
            questionText = jsonObject.getString("questionText");
            questionType = (short) jsonObject.getInt("questionType");
            allowShuffle = jsonObject.getInt("allow_shuffle");
            Question question = Question.findById(Question.class, question_id);
            if (question == null) {
                // an existing question is not updated
                question = new Question(questionText, questionType, allowShuffle, sectionId, sectionId);
                question.setId(question_id);
                question.save();

                // Only types 1 and 2 carry answers. The "answers" value is read as a string and
                // parsed again as a JSON array; a parse error there returns false after the
                // question row is already saved, leaving it with some or none of its answers.
                if (questionType == 1 || questionType == 2) {
                    JSONArray answerlist = new JSONArray(jsonObject.getString("answers"));
                    for (int i = 0; i < answerlist.length(); i++) {
                        String answerText;
                        long answerId;
                        JSONObject answerObject = answerlist.getJSONObject(i);
                        answerId = answerObject.getLong("id");
                        answerText = answerObject.getString("answerText");
                        Answer answer = new Answer(answerText, question_id, sectionId, sectionId);
                        answer.setId(answerId);
                        answer.save();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        Log.d(LMSAPP, "question details saved for upa = " + jsonObject.toString());
        return true;
    }


    /**
     * Each array element is handled on its own: a missing key in one training prints the error and
     * moves on to the next element. All of id, name, dates, startDate, endDate and ilt are
     * required for every type.
     */
    void saveTrainings(JSONArray trainings, int type){
        for (int i = 0; i < trainings.length(); i++) {
            try {
                JSONObject tobj = trainings.getJSONObject(i);
                int trainingID = tobj.getInt("id");
                String tname = tobj.getString("name");
                String tdates = tobj.getString("dates");
                String startDate = tobj.getString("startDate");
                String endDate = tobj.getString("endDate");
                String tilt = tobj.getString("ilt");
                String trainer = null;
                String location = null;
                if(type == CLASSROOM_TYPE) {
                    trainer = tobj.getString("trainer");
                    location = tobj.getString("location");
                }
                // Seconds since the epoch, used for both the Calendar and UserTraining timestamps.
                Long timestamp = System.currentTimeMillis()/1000;
                ContentValues values = new ContentValues();

                values.put("trainingID", trainingID);
                values.put("userID", mUserID);
                values.put("timestamp", timestamp);
                values.put("trainingName", tname);
                values.put("type", type);
                values.put("trainingDates", tdates);

                SaveTrainings(trainingID, timestamp, tname, type, tdates, startDate, endDate, trainer, location, tilt );


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a JSON array of duration consecutive dates in MM/dd/yyyy form, in the device time
     * zone. startDate is in seconds, each step adds 86400 seconds, and the sum is scaled to
     * milliseconds for formatting. Example: duration 3 gives the start day and the two days after
     * it; duration 0 gives "[]".
     */
    private String getTrainingDates(long startDate, int duration) {
        JSONArray trainingDates = new JSONArray();

        for(int i=0; i< duration;i++){
            Log.d("tag", DateFormat.format("MM/dd/yyyy", startDate).toString());
            Log.d("tag", "abovee is the start date");

            CharSequence date = DateFormat.format("MM/dd/yyyy", (i*86400 + startDate) * 1000);
            trainingDates.put(date.toString());
        }

        return trainingDates.toString();
    }

    /**
     * A training is matched on its id plus training_name compared with LIKE against the ilt
     * string, so the ilt text acts as a pattern. A matched Calendar row is left unchanged. In both
     * branches the user is then linked to the training once, a second link being skipped when one
     * already exists.
     */
    private void SaveTrainings(int trainingID, Long timestamp, String tname, int type, String tdates, String startDate, String endDate, String trainer, String location, String tilt ) {
        List<Calendar> trainingList = Calendar.find(Calendar.class, "training_id=? AND training_name LIKE ?", String.valueOf(trainingID), tilt);
        if( trainingList.isEmpty()) {
            Calendar calendar = new Calendar(trainingID, tname, (short) type, tdates, timestamp, timestamp, trainer, location, startDate, endDate, tilt);
            calendar.save();
            Log.d("CalendarDates", tdates);

            List<UserTraining> userTrainingList = UserTraining.find(UserTraining.class, "user_id = ?  and training_id = ?", String.valueOf(mUserID), String.valueOf(trainingID));
            if( !userTrainingList.isEmpty() ) {
                return;
            }
            UserTraining userTraining = new UserTraining(mUserID, trainingID, timestamp, timestamp);
            userTraining.save();

        }else {
            List<UserTraining> userTrainingList = UserTraining.find(UserTraining.class, "user_id = ?  and training_id = ?", String.valueOf(mUserID), String.valueOf(trainingID));
            if( !userTrainingList.isEmpty() ) {
                return;
            }
            UserTraining userTraining = new UserTraining(mUserID, trainingID, timestamp, timestamp);
            userTraining.save();
        }

    }

    /**
     * Builds one UserQueryReply per call from the server object. Its id is used for two
     * constructor arguments, and any missing key skips the whole record. The index argument is not
     * read.
     */
    void processAskExpertQueryManifest(JSONObject query_object, int i){
        mSharedPreferenceManager = new SharedPreferenceManager(mContext);
        mPreferenceUserID = mSharedPreferenceManager.getUserID();
        try {
            // getString returns the text "null" for a JSON null reply, so only that exact string
            // marks the query as unanswered. Example: {"query_reply":"Try again"} gives 1,
            // {"query_reply":null} gives 0.
            int isReplied = !query_object.getString("query_reply").equals("null") ? 1 : 0;
        UserQueryReply userQueryReply = new UserQueryReply(query_object.getLong("id"), query_object.getString("query_subject"),
                    query_object.getString("query"), query_object.getLong("id"),
                    query_object.getString("query_reply"), mPreferenceUserID, query_object.getString("firstname"),
                    query_object.getString("middlename"), query_object.getString("lastname"),
                    isReplied, 0L, 1L);
        userQueryReply.save();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the payload to the forward-sync endpoint. The listener gets either onUploadSyncSuccess
     * or onUploadSyncError, once per request.
     */
    void uploadSyncData(JSONObject forwardData){
        LMP.getInstance().postJSONObject(mDomainName + "/index.php?r=mobile/api/jxForwardSync", forwardData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(LMSAPP, "UploadSync response: " + response);

                // Only a non-empty error.course string is treated as a failure, and the whole
                // response text goes to the listener. Example: {"error":{"course":""}} is a
                // success. An "error" value that is not an object or has no "course" key throws,
                // and that case falls through to success too.
                if (response.has("error")) {
                    try {
                        if (!response.getJSONObject("error").getString("course").equals("")) {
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
                Log.d(LMSAPP, "UploadSync Error: " + error);
                mListener.onUploadSyncError(error.toString());
            }
        });
        Log.d(LMSAPP, "forward sync service called");
    }

    /**
     * First link of the download chain. With COURSES enabled it posts the token and stops; with it
     * disabled it moves straight to the paper step.
     */
    void downloadCourseManifest() {
        if (IsPreferencePresent("COURSES")) {
            final JSONObject SessionObject = new JSONObject();
            try {
                SessionObject.put("token", mToken);
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // The length is the byte count of the JSON text of the token object, in the
                // platform's default charset.
                headers.put("Content-Length", Integer.toString(SessionObject.toString().getBytes().length));
                headers.put("Content-Language", "en-US");
                LMP.getInstance().getJSONObject(Request.Method.POST, mDomainName + "/index.php?r=mobile/api/jxGetCourses", SessionObject, headers,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    mListener.onDownloadCourseManifestSuccess(response);
                                    Log.d(LMSAPP, "Out of mListener");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Only the error message is passed on; the VolleyError itself goes
                                // nowhere.
                                try {
                                    mListener.onDownloadCourseManifestError(error.getMessage());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            downloadPaperManifest();
        }
    }

    /**
     * A null filter saves every session and then prunes stale training objects of type 1 for this
     * tid. A non-null filter saves only sessions whose training_object_id is in the list and
     * prunes nothing. Example: filter [3,8] with sessions for objects 3, 5 and 8 saves 3 and 8
     * only.
     */
    void saveCourseSessions(int userId, JSONArray courseSession, List<Integer> trainingObjectIDList, int tid) throws JSONException {
        if (trainingObjectIDList == null) {
            Log.d("LMSAPP_courses", "saving all course sessions");
            SaveAllCourseSessions(userId, courseSession, tid);
            if (tid == -1) mListener.courseSessionsSaved();

            return;
        }
        for (int i = 0; i < courseSession.length(); i++) {
            try {
                JSONObject tobjcourse = courseSession.getJSONObject(i);

                // The int is boxed to Integer, so contains compares by value against the Integer
                // ids in the list.
                if (trainingObjectIDList.contains(tobjcourse.getInt("training_object_id")))
                    ParseCourseSessionData(userId, tobjcourse, tid);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (tid == -1) mListener.courseSessionsSaved();
    }

    /**
     * Deletes every stored TrainingObject of this training id and type whose id is absent from the
     * array's training_object_id values. A null array deletes them all. Example: stored 5 and 6
     * with an array holding only 6 deletes 5. Only TrainingObject rows go; user links and course
     * or paper link rows stay. A malformed element throws out of the loop, leaving later objects
     * unchecked.
     */
    public void removeDeletedTrainingObjects(JSONArray courseSession, int tid, int objType) throws JSONException {
        List<TrainingObject> trainingObjectList = TrainingObject.find(TrainingObject.class, "training_id == ? AND type == ?", String.valueOf(tid), String.valueOf(objType));
        for (TrainingObject trainingObject: trainingObjectList) {
            long savedTrainingObjectId = trainingObject.getId();
            boolean isDeleted = true;
            if (courseSession == null) {
                trainingObject.delete();
                continue;
            }
            for (int i = 0; i < courseSession.length(); i++) {
                JSONObject tobjcourse = courseSession.getJSONObject(i);
                long currentCourseId = tobjcourse.getInt("training_object_id");
                if (savedTrainingObjectId == currentCourseId) {
                    isDeleted = false;
                    break;
                }
            }
            if (isDeleted)
                trainingObject.delete();
        }

    }

    /**
     * Same pruning for trainings, matched on each element's "id" against every stored Training,
     * with no user condition. saveTrainingManifest returns before calling this for an empty array,
     * so it never runs with zero trainings and a null array is never passed there.
     */
    public void removeDeletedTrainings(JSONArray courseSession) throws JSONException {
        List<Training> trainingList = Training.findWithQuery(Training.class, "SELECT * FROM training");
        for (Training training: trainingList) {
            long savedTrainingId = training.getId();
            boolean isDeleted = true;
            if (courseSession == null) {
                training.delete();
                continue;
            }
            for (int i = 0; i < courseSession.length(); i++) {
                JSONObject tobj = courseSession.getJSONObject(i);
                int trainingId = tobj.getInt("id");
                if (savedTrainingId == trainingId) {
                    isDeleted = false;
                    break;
                }
            }
            if (isDeleted)
                training.delete();
        }

    }

    /**
     * Pruning runs even when some entries failed to parse, so a failed entry whose object was
     * stored before is kept only if its training_object_id still reads from the array.
     */
    private void SaveAllCourseSessions(int userId, JSONArray courseSession, int tid) throws JSONException {
        for (int i = 0; i < courseSession.length(); i++) {
            try {
                JSONObject tobjcourse = courseSession.getJSONObject(i);
                ParseCourseSessionData(userId, tobjcourse, tid);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        removeDeletedTrainingObjects(courseSession, tid, 1);
    }

    /**
     * Every required key is read before anything is written, so a missing one saves nothing for
     * that entry. "dependency" and "previous_attempts" are optional. Writes go in order: course,
     * past attempts, course link, training object, dependency, then the user link.
     */
    private void ParseCourseSessionData(int userId, JSONObject CourseSessionObject, int tid) {
        try {
            int courseId = CourseSessionObject.getInt("id");
            int tobjId = CourseSessionObject.getInt("training_object_id");
            int tobjCourseId = CourseSessionObject.getInt("training_object_course_id");
            int type = CourseSessionObject.getInt("training_object_type");
            String courseName = CourseSessionObject.getString("name");
            String courseDescription = CourseSessionObject.getString("description");
            int StartTime = CourseSessionObject.getInt("start_time");
            int EndTime = CourseSessionObject.getInt("end_time");
            int maxAttempts = CourseSessionObject.getInt("max_attempts");
            int contentId = CourseSessionObject.getInt("content_id");
            // A missing cover image id defaults to 1.
            int bannerId = CourseSessionObject.optInt("cover_image_id", 1);
            int courseType = CourseSessionObject.getInt("type");
            String courseSize = CourseSessionObject.getString("size");
            String sizeOnDisk = CourseSessionObject.getString("uncompressed_size");
            String courseExtension = CourseSessionObject.getString("extension");
            // The value is discarded, but a missing or non-numeric key still throws and skips the
            // whole entry.
            CourseSessionObject.getLong("course_created_date");
            JSONArray dependencyList = null;
            JSONObject previousAttempts = null;
            if(CourseSessionObject.has("dependency")){
                dependencyList = CourseSessionObject.getJSONArray("dependency");
            }
            if(CourseSessionObject.has("previous_attempts")){
                previousAttempts = CourseSessionObject.getJSONObject("previous_attempts");
            }

            Long timestamp = System.currentTimeMillis() / 1000;
            SaveCourse(courseId, courseName, courseDescription, courseType, contentId, courseExtension, courseSize, sizeOnDisk, bannerId, timestamp);
            if(previousAttempts != null) {
                saveAttempt(tobjId, previousAttempts, userId);
                Log.d(LMSAPP, "Previous attempt saved for " + courseName);
            }
            SaveTrainingObjectCourse(tobjCourseId, courseName, tobjId, courseId, StartTime, EndTime, maxAttempts, timestamp);
            SaveTrainingObject(tobjId, type, tid, timestamp);
            SaveDependencies(tobjId, dependencyList);
            AssignTrainingObject(userId, tobjId, timestamp);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * SCORM attempts are read from the end of the array towards the start. An attempt is skipped
     * when any record exists with the same training object and attempt number, whichever user it
     * belongs to. Each failing attempt is skipped alone.
     */
    private void saveAttempt(int tobjId, JSONObject attemptObject, int userId) throws JSONException {
        if(attemptObject.has("course_scorm")) {
            JSONArray scormAttempts = attemptObject.getJSONArray("course_scorm");
            for (int i = scormAttempts.length()-1; i>=0; i--) {
                try {
                    JSONObject attempt = scormAttempts.getJSONObject(i);
                    List<CourseScormRecord> scormRecordList = CourseScormRecord.find(CourseScormRecord.class,
                            "training_object_id=? AND attempt=?", String.valueOf(tobjId), String.valueOf(attempt.getInt("attempt")));
                    Log.d("SaveAttemptTobjId:", String.valueOf(tobjId));
                    if (scormRecordList.size() > 0) {
                        Log.d(LMSAPP, "Records found: " + scormRecordList);
                    } else {
                        Log.d(LMSAPP, "No record found, saving the attempt no. " + attempt.getInt("attempt") + " with status: " + attempt.getString("status"));
                        CourseScormRecord scormRecord = new CourseScormRecord(userId, tobjId, attempt.getInt("attempt"), attempt.getLong("created"), 0L, attempt.getString("status"), attempt.getString("score"),attempt.getString("maxscore"), 1, attempt.getLong("created"), attempt.getLong("updated"));
                        Log.d("PreviousAttempts:", String.valueOf(scormRecord));
                        scormRecord.save();
                        Log.d("NewAttemptSavedUserid:", String.valueOf(userId));
                        Log.d("NewAttemptSavedTobjid:", String.valueOf(tobjId));
                        Log.d("NewAttemptSavedStatus:", attempt.getString("status"));
                        Log.d("NewAttemptSavedStatus:", attempt.getString("status"));
                        Log.d("ScormTrack:", String.valueOf(scormRecord.getId()));
                        // The newest record for this user and object, found by highest id, is
                        // taken as the one just saved, and its id becomes the parent of every
                        // tracking row for this attempt.
                        List<CourseScormRecord> trackingRecordList = CourseScormRecord.findWithQuery(CourseScormRecord.class,
                                "SELECT * FROM course_scorm_record WHERE user_id=? AND training_object_id=? ORDER BY id DESC LIMIT 1", String.valueOf(userId), String.valueOf(tobjId));
                        long idOnly = trackingRecordList.get(0).getId();
                        Log.d("FoundId:", String.valueOf(idOnly));
                        CourseScormRecord wholeRecords = CourseScormRecord.getRecordForUserByTrainingObject(userId, tobjId);
                        Log.d("wholeRecords:", String.valueOf(wholeRecords));
                        Log.d("IdOnly:", String.valueOf(wholeRecords));
                        // Each tracking entry needs parameter, value, created and updated; one
                        // missing key ends the attempt's loop, leaving the record with the tracks
                        // saved so far.
                        if (attempt.has("trackingData")) {
                            JSONArray trackingData = attempt.getJSONArray("trackingData");
                            Log.d("TrackingData:", String.valueOf(trackingData));
                            Log.d("trackingFor:", String.valueOf(idOnly));
                            for (int j = 0; j < trackingData.length(); j++) {
                                JSONObject pProperty = trackingData.getJSONObject(j);
                                String param = pProperty.getString("parameter");
                                String value = pProperty.getString("value");
                                Long timestamp = pProperty.getLong("created");
                                Long timeStampUpdate = pProperty.getLong("updated");
                                CourseScormTrack scormTrack = new CourseScormTrack(idOnly, param, value, timestamp, timeStampUpdate);
                                scormTrack.save();
                            }
                        }
                    }

                } catch (JSONException e) {
                    Log.d("PreviousAttempts:", "Excpetion");
                    e.printStackTrace();
                }
            }
        }
        try {
            // "course_other" holds a single attempt object rather than an array, and the same
            // training-object-plus-attempt check prevents duplicates.
            if (attemptObject.has("course_other")) {
                JSONObject course = attemptObject.getJSONObject("course_other");
                List<CourseOtherRecord> recordlist = CourseOtherRecord.find(CourseOtherRecord.class, "training_object_id=? AND attempt=?", String.valueOf(tobjId), String.valueOf(course.getInt("attempt")));
                if (recordlist.size() > 0) {
                    Log.d(LMSAPP, "Records found: " + recordlist);
                } else {
                    Log.d(LMSAPP, "No record found, saving the attempt no. " + course.getInt("attempt") + " with status: " + course.getString("status"));

                    CourseOtherRecord otherRecord = new CourseOtherRecord(userId, tobjId, course.getInt("attempt"), course.getString("status"), 1, course.getLong("created"), course.getLong("updated"));
                    otherRecord.save();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Insert only: an existing course keeps its stored name, sizes and type even if the server
     * sends new ones. A new course takes the server id and gets a download status row right after.
     */
    private void SaveCourse(int courseId, String courseName, String courseDescription, int type, int contentId, String Extension, String size, String uncompressedSize, int bannerId, Long timestamp) {
        Course course = Course.findById(Course.class, courseId);
        if (course != null) {
            Log.d("FoundCourse:", courseName);
            return;
        }
        course = new Course(courseName, courseDescription, size, uncompressedSize, type, Extension, 1, contentId, bannerId, timestamp, timestamp, false, false);
        course.setId((long) courseId);
        Log.d("NewCourse:", courseName);

        Log.d("NewCourse:", String.valueOf(course.getId()));

        course.save();
        saveCourseDownloadStatus(course.getId());
        return;
    }

    /**
     * Adds a status 0 row for the course only when none exists, so repeated syncs never reset a
     * course's download state. The id is narrowed to int for the row.
     */
    public void saveCourseDownloadStatus(long courseId) {
        List<CourseDownloadStatus> downloadStatusList = CourseDownloadStatus.findWithQuery(CourseDownloadStatus.class, "SELECT * FROM course_download_status WHERE course_id = ?", String.valueOf(courseId));
        if (downloadStatusList.size() == 0) {
            CourseDownloadStatus cds = new CourseDownloadStatus((int) courseId, 0, System.currentTimeMillis() / 1000, System.currentTimeMillis() / 1000);
            cds.save();
        }
    }

    /**
     * Upsert keyed by the server's link id. On update every field is overwritten, created
     * included, which is reset to the current sync time.
     */
    private void SaveTrainingObjectCourse(int tobjCourseId, String courseName, int tobjId, int courseId, int StartTime, int EndTime, int maxAttempts, Long timestamp) {
        TrainingObjectCourse trainingObjectCourse;
        trainingObjectCourse = TrainingObjectCourse.findById(TrainingObjectCourse.class, tobjCourseId);
        if (trainingObjectCourse != null) {
            Log.d("SaveTobjCourse:", "Found previous");

            trainingObjectCourse.name= courseName;
            trainingObjectCourse.trainingObjectId = tobjId;
            trainingObjectCourse.courseId = courseId;
            trainingObjectCourse.startTime = StartTime;
            trainingObjectCourse.endTime = EndTime;
            trainingObjectCourse.created = timestamp;
            trainingObjectCourse.updated = timestamp;
            trainingObjectCourse.maxAttempts = maxAttempts;

            trainingObjectCourse.save();
        } else {
            trainingObjectCourse = new TrainingObjectCourse(courseName, tobjId, courseId, StartTime, EndTime, timestamp, timestamp, maxAttempts);
            trainingObjectCourse.setId((long) tobjCourseId);
            trainingObjectCourse.save();
            Log.d("SaveTobjCourse", "new saved");
        }
    }

    /**
     * Same filtering and pruning rules as saveCourseSessions, using type 3 for papers and
     * assessmentSessionsSaved as the signal, fired only for tid -1.
     */
    void SaveAssessmentSessions(int userId, JSONArray paperSession, List<Integer> trainingObjectIDList, int tid) throws JSONException {
        if (trainingObjectIDList == null) {
            SaveAllAssessmentSessions(userId, paperSession, tid);
            if (tid == -1) mListener.assessmentSessionsSaved();
            return;
        }
        for (int i = 0; i < paperSession.length(); i++) {
            try {
                JSONObject tobjpaper = paperSession.getJSONObject(i);
                if (trainingObjectIDList.contains(tobjpaper.getInt("training_object_id")))
                    ParseAssessmentSessionData(userId, tobjpaper, tid);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (tid == -1) mListener.assessmentSessionsSaved();
    }

    private void SaveAllAssessmentSessions(int userId, JSONArray paperSession, int tid) throws JSONException {
        for (int i = 0; i < paperSession.length(); i++) {
            try {
                JSONObject tobjpaper = paperSession.getJSONObject(i);
                ParseAssessmentSessionData(userId, tobjpaper, tid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        removeDeletedTrainingObjects(paperSession, tid, 3);
    }

    /**
     * All required keys are read before any write, so a missing one skips the entry. back_tracing
     * defaults to 1 and mandatory_mode to 0 when absent.
     */
    private void ParseAssessmentSessionData(int userId, JSONObject table, int tid) {
        try {
            int pId = table.getInt("id");
            String pName = "";
            String pSession = "";
            // With session_name present, the paper row is named by template_name ("" when absent)
            // and the link row by the session name. Otherwise name labels both. Example:
            // {"session_name":"S","template_name":"T"} gives paper "T" and link "S".
            if(table.has("session_name")) {
                pSession = table.getString("session_name");
            }else{
                pName = table.getString("name");
            }
            String pTemplate = "";
            if(table.has("template_name")){
                pTemplate = table.getString("template_name");
            }
            int duration = table.getInt("duration");
            String instruction = table.getString("instruction");
            int StartTime = table.getInt("start_time");
            int EndTime = table.getInt("end_time");
            JSONArray sectionsJson = table.getJSONArray("sections");
            int maxAttempts = table.getInt("max_attempts");
            int tobjId = table.getInt("training_object_id");
            int tobjPaperId = table.getInt("training_object_paper_id");
            int type = table.getInt("training_object_type");
            int backTracing = 1;
            int mandatoryMode = 0;
            if(table.has("back_tracing"))
                backTracing = table.getInt("back_tracing");

            if(table.has("mandatory_mode"))
                mandatoryMode = table.getInt("mandatory_mode");

            JSONArray dependencyList = null;
            JSONArray previousAttempts = null;
            if(table.has("dependency")){
                dependencyList = table.getJSONArray("dependency");
            }
            if(table.has("previous_attempts") && !table.isNull("previous_attempts")){

                previousAttempts = table.getJSONArray("previous_attempts");
            }
            // Past attempts are stored before the paper rows, the reverse of the course path.
            if(previousAttempts != null) {
                saveAttemptForPaper(tobjId, previousAttempts, userId);
                Log.d(LMSAPP, "Previous attempt saved for " + pName);
            }
            Long timestamp = System.currentTimeMillis()/1000;
            if (pName.isEmpty()) {
                SavePaper(pId, pTemplate, timestamp);
            } else {
                SavePaper(pId, pName, timestamp);
            }
            // Parameters are keyed by the paper id, stored in the regular_paper_id column.
            SavePaperParameters(pId,duration,maxAttempts,instruction,timestamp, backTracing, mandatoryMode);

            ParseSections(sectionsJson, pId, timestamp);

            if (pName.isEmpty()) {
                SaveTrainingObjectPaper(tobjPaperId, tobjId, pId, pSession, StartTime, EndTime, timestamp);
            } else {
                SaveTrainingObjectPaper(tobjPaperId, tobjId, pId, pName, StartTime, EndTime, timestamp);

            }

            // Must follow the paper writes and come before SaveDependencies, since it resets the
            // object's dependency id to -1 and SaveDependencies then sets it again.
            SaveTrainingObject(tobjId, type, tid, timestamp);
            SaveDependencies(tobjId, dependencyList);
            AssignTrainingObject(userId, tobjId, timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * An attempt already stored for this training object and attempt number is left alone. For a
     * new one, the condition groups as (uprStatus not 0 and not -1) or mobile_id == -1: such
     * attempts are stored whole from server values.
     */
    private void saveAttemptForPaper(int tobjId, JSONArray paperAttempts, int userId) {
        for(int i=0; i<paperAttempts.length(); i++) {
            try {
                JSONObject upaFull = paperAttempts.getJSONObject(i);
                List<UserPaperRecord> recordlist = UserPaperRecord.find(UserPaperRecord.class, "training_object_id=? AND attempt=?", String.valueOf(tobjId), String.valueOf(upaFull.getInt("attempt")));
                if (recordlist.size() > 0) {
                    Log.d(LMSAPP, "Records found: " + recordlist);
                } else {
                    Log.d("UprData:", String.valueOf(upaFull));
                    Log.d("UprDataId:", String.valueOf(upaFull.getLong("upr_id")));
                    Log.d("UprDataStatus:", String.valueOf(upaFull.getInt("uprStatus")));
                    Log.d(LMSAPP, "No record found, saving the attempt no. " + upaFull.getInt("attempt") + " with status: " + upaFull.getString("status"));
                    if(upaFull.getInt("uprStatus") != 0 && upaFull.getInt("uprStatus") != -1 || upaFull.getLong("mobile_id")== -1) {
                        UserPaperRecord userPaperRecord = new UserPaperRecord(upaFull.getLong("upr_id"), userId, upaFull.getLong("mobile_id"), tobjId, upaFull.getInt("attempt"), upaFull.getLong("start_time"), upaFull.getLong("end_time"), 0, upaFull.getInt("uprStatus"), 0, upaFull.getInt("maxscore"), upaFull.getDouble("passing_score"), 1, upaFull.getLong("created"), upaFull.getLong("updated"), upaFull.getString("score"), upaFull.getString("status"));
                        userPaperRecord.save();
                    }else if(upaFull.has("upaData")) {

                        UserPaperRecord paperRecord = new UserPaperRecord();
                        Log.d("PaperUtils::SaveUPR", "new");
                        paperRecord.setId(upaFull.getLong("upr_id"));

                        paperRecord.uprId = upaFull.getLong("upr_id");
                        paperRecord.userId = userId;
                        paperRecord.trainingObjectId = tobjId;
                        paperRecord.mobile_id = upaFull.getLong("mobile_id");
                        paperRecord.attempt = upaFull.getInt("attempt");
                        paperRecord.startTime =0L;
                        paperRecord.endTime = 0L;
                        paperRecord.status = -1;
                        paperRecord.score = 0;
                        paperRecord.totalScore = -1;
                        paperRecord.passingScore = upaFull.getDouble("passing_score");
                        paperRecord.synced = 0;
                        paperRecord.maxScore = upaFull.getInt("maxscore");
                        paperRecord.previousScore = upaFull.getString("score");
                        paperRecord.result = upaFull.getString("status");
                        paperRecord.created = upaFull.getLong("created");
                        paperRecord.updated = upaFull.getLong("updated");
                        paperRecord.save();

                        JSONArray upaData = upaFull.getJSONArray("upaData");
                        PaperUtils.ParseUPAData(upaFull.getLong("upr_id"), upaData);

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Insert only; an existing paper is never renamed.
     */
    private void SavePaper( int pId, String pName, Long timestamp) {
        Paper paperDb = Paper.findById(Paper.class, pId);
        if (paperDb != null) {
            return;
        }
        paperDb = new Paper(pName, 1, timestamp, timestamp);
        paperDb.setId((long) (pId));
        paperDb.save();
    }

    /**
     * Insert only, keyed by regular_paper_id; the first parameter receives the paper id from its
     * caller.
     */
    private void SavePaperParameters(int tobjPaperId, int duration, long maxAttempts,
                                     String instruction , long timeStamp, int backTracing, int mandatoryMode) {
        List<PaperParameter> paperParameterList = PaperParameter.find(PaperParameter.class,"regular_paper_id=?", String.valueOf(tobjPaperId));
        if(!paperParameterList.isEmpty()){
            return;
        }
        PaperParameter paperParameter = new PaperParameter(tobjPaperId, duration, maxAttempts, timeStamp, timeStamp, instruction, backTracing, mandatoryMode);
        paperParameter.save();
    }


    /**
     * A null or empty array is a no-op. Each section needs id and name; a bad element is skipped,
     * and "instructions" is null when absent.
     */
    private void ParseSections(JSONArray SectionsJson, int pId, long timeStamp) {
        if (SectionsJson == null || SectionsJson.length() == 0) {
            Log.d(LMSAPP, "no sections received");
            return;
        }
        for (int i = 0; i < SectionsJson.length(); i++) {
            try {
                JSONObject currentSection = SectionsJson.getJSONObject(i);
                int sId = currentSection.getInt("id");
                String sName = currentSection.getString("name");
                String iName = null;
                if(currentSection.has("instructions")){
                    iName = currentSection.getString("instructions");
                }
                SaveSection(sId, sName, pId, timeStamp, iName);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Insert only, keeping the server section id; an existing section keeps its name and
     * instructions.
     */
    private void SaveSection(int sId, String sName, int pId, long timeStamp, String iName) {
        Section section = Section.findById(Section.class, sId);
        if (section != null) {
            return;
        }
        section = new Section(sName, pId, timeStamp, timeStamp, iName);
        section.setId((long) (sId));
        section.save();
    }

    /**
     * An existing link row gets a new name, times and updated stamp, but its training object id
     * and paper id stay as first stored.
     */
    private void SaveTrainingObjectPaper(int tobjPaperId, int tobjId, int pId, String pName, int StartTime, int EndTime, Long timestamp) {
        TrainingObjectPaper paper = TrainingObjectPaper.findById(TrainingObjectPaper.class, tobjPaperId);
        if (paper != null) {
            paper.name = pName;
            paper.startTime = StartTime;
            paper.endTime = EndTime;
            paper.updated = timestamp;
            paper.save();
            return;
        }
        paper = new TrainingObjectPaper(pName, tobjId, pId, StartTime, EndTime, timestamp, timestamp);
        paper.setId((long) tobjPaperId);
        paper.save();
    }

    /**
     * Upsert that always resets the dependency id to -1 and both timestamps to now, so a
     * dependency removed on the server is dropped from the object on the next sync.
     */
    private void SaveTrainingObject(int tobjId, int type, int tid, Long timestamp) {
        TrainingObject trainingObject = TrainingObject.findById(TrainingObject.class, tobjId);
        if (trainingObject != null) {
            trainingObject.type = type;
            trainingObject.trainingId = tid;
            trainingObject.dependencyId = -1;
            trainingObject.created = timestamp;
            trainingObject.updated = timestamp;
            trainingObject.save();
            return;
        }
        trainingObject = new TrainingObject(type, tid, -1, timestamp, timestamp);
        trainingObject.setId((long) tobjId);
        trainingObject.save();
    }
    /**
     * Only the first dependency in the list is used. Before saving, satisfiedNotSynced is set to 0
     * on every stored Dependency row, for all training objects. An existing dependency gets only
     * its satisfied flag updated and is relinked; a new one is created under the server id and
     * then linked.
     */
    private void SaveDependencies(int tobjId, JSONArray dependencyList) {
        if(dependencyList == null || dependencyList.length()==0){
            return;
        }
        try {
            JSONObject dependency = dependencyList.getJSONObject(0);
            Log.d(LMSAPP+"_dependency","saving dependency object: "+dependency.toString());
            int id = dependency.getInt("id");
            String name = dependency.getString("name");
            String type = dependency.getString("type");
            int satisfied = dependency.getInt("satisfied");
            long current = System.currentTimeMillis()/1000;
            List<Dependency> allDependencies = Dependency.listAll(Dependency.class);
            for (Dependency storedDependency : allDependencies) {
                storedDependency.satisfiedNotSynced = 0;
                storedDependency.save();
            }
            Log.d(LMSAPP,"Set value satisfiedNotSynced=0 for all dependencies, size: "+allDependencies.size());
            Dependency dep = Dependency.findById(Dependency.class, id);
            if (dep != null) {
                UpdateTrainingObjectDependency(tobjId, id);
                dep.setSatisfied(satisfied);
                dep.save();
                return;
            }
            dep = new Dependency(tobjId, name, type, satisfied, current);
            dep.setId((long) id);
            dep.save();
            long result = UpdateTrainingObjectDependency(tobjId, id);
            Log.d(LMSAPP+"_dependency","update result: "+ String.valueOf(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when the training object row is missing, otherwise the value returned by its
     * save.
     */
    private long UpdateTrainingObjectDependency(int tobjId, int dependencyId) {
        TrainingObject tobj = TrainingObject.findById(TrainingObject.class, tobjId);
        if(tobj == null){
            return -1;
        }
        tobj.setDependencyId(dependencyId);
        return tobj.save();
    }

    /**
     * Creates the user-to-object link once; later calls find it and return.
     */
    private void AssignTrainingObject(int userId, int tobjId, Long timestamp) {
        List<UserTrainingObject> userTrainingObjectList = UserTrainingObject.find(UserTrainingObject.class, "user_id=? and training_object_id=?", String.valueOf(userId), String.valueOf(tobjId));
        if (!userTrainingObjectList.isEmpty()) {
            return;
        }
        UserTrainingObject userTrainingObject = new UserTrainingObject(userId, tobjId, timestamp, timestamp);
        userTrainingObject.save();
    }

    /**
     * Second link in the chain: ASSESSMENTS enabled posts for the paper manifest; disabled moves
     * on to the calendar step.
     */
    void downloadPaperManifest() {
        if (IsPreferencePresent("ASSESSMENTS")) {
            final JSONObject SessionObject = new JSONObject();
            try {
                SessionObject.put("token", mToken);
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Content-Length", Integer.toString(SessionObject.toString().getBytes().length));
                headers.put("Content-Language", "en-US");

                LMP.getInstance().getJSONObject(Request.Method.POST, mDomainName + "/index.php?r=mobile/api/jxGetPapers", SessionObject, headers,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    mListener.onDownloadPaperManifestSuccess(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    mListener.onDownloadPaperManifestError(error.getMessage());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            downloadCalendarManifest();
        }
    }

    /**
     * CALENDAR gate; when disabled the chain moves to the ask-expert step.
     */
    void downloadCalendarManifest(){
        if( IsPreferencePresent("CALENDAR") ){
            final JSONObject SessionObject = new JSONObject();
            try {
                SessionObject.put("token", mToken);
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Content-Length", Integer.toString(SessionObject
                        .toString().getBytes().length));
                headers.put("Content-Language", "en-US");
                LMP.getInstance().getJSONObject(Request.Method.POST, mDomainName + "/index.php?r=mobile/api/jxGetCalendar", SessionObject, headers, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject calendar) {
                        mListener.onDownloadCalendarManifestSuccess(calendar);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mListener.onDownloadCalendarManifestError(error.getMessage());
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            downloadAskQueryResponse();
        }
    }

    /**
     * ASK_EXPERT gate. On a request failure this step reports the error and then continues to
     * announcements itself; on success continuing is left to the listener.
     */
    void downloadAskQueryResponse(){
        if(IsPreferencePresent("ASK_EXPERT")){
            final JSONObject SessionObject = new JSONObject();
            try {
                SessionObject.put("token", mToken);
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Content-Length", Integer.toString(SessionObject
                        .toString().getBytes().length));
                headers.put("Content-Language", "en-US");
                LMP.getInstance().getJSONObject(Request.Method.POST, mDomainName + "/index.php?r=mobile/api/jxGetAskExpertQuery", SessionObject, headers, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject queryManifest) {
                        mListener.onDownloadAskExpertQueryManifestSuccess(queryManifest.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mListener.onDownloadAskExpertQueryManifestError(error.toString());
                    downloadAnnouncements(); }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            downloadAnnouncements();
        }
    }

    /**
     * ANNOUNCEMENTS gate; when disabled the chain moves to the training step.
     */
    void downloadAnnouncements(){
        if (IsPreferencePresent("ANNOUNCEMENTS")) {
            final JSONObject SessionObject = new JSONObject();
            try {
                SessionObject.put("token", mToken);
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Content-Length", Integer.toString(SessionObject
                        .toString().getBytes().length));
                headers.put("Content-Language", "en-US");
                LMP.getInstance().getJSONObject(Request.Method.POST, mDomainName + "/index.php?r=mobile/api/jxGetAnnouncements", SessionObject, headers, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject announcements) {
                        Log.d(LMSAPP, "Announcements response: " + announcements);
                        mListener.onDownloadAnnouncementsSuccess(announcements.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(LMSAPP, "Announcements error: " + error);
                        mListener.onDownloadAnnouncementsError(error.toString());
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            downloadTrainingManifest();
        }
    }

    /**
     * Clears every stored announcement, for all users, before inserting, so the table afterwards
     * holds only this array's entries. An entry missing title, message or announcer is skipped.
     * New rows carry the current user id and the current time in seconds.
     */
    void saveAnnouncements(JSONArray announcements){
        Announcement.deleteAll(Announcement.class);
        Log.d(LMSAPP, "Announcements: "+ announcements);
        for(int i=0; i<announcements.length(); i++) {
            try {
                JSONObject announcementObject = announcements.getJSONObject(i);
                Announcement announcement = new Announcement(getUserID(), announcementObject.getString("title"), announcementObject.getString("message"), announcementObject.getString("announcer"), System.currentTimeMillis() / 1000);
                announcement.save();
            }catch(JSONException e){
                e.printStackTrace();
                Log.d(LMSAPP, "Exception encountered in saving announcements: "+e);
            }
        }
    }

    /**
     * Last link in the chain. TRAINING enabled posts for the manifest, and failures report
     * RESPONSE_CODE. Disabled calls updateLastSync directly.
     */
    void downloadTrainingManifest(){
        if (IsPreferencePresent("TRAINING")) {
            final JSONObject SessionObject = new JSONObject();
            try {
                Log.d("SyncModel::downloadTrainingManifest","syncing trainings");
                SessionObject.put("token", mToken);
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Content-Length", Integer.toString(SessionObject
                        .toString().getBytes().length));
                headers.put("Content-Language", "en-US");
                LMP.getInstance().getJSONObject(Request.Method.POST, mDomainName + "/index.php?r=mobile/api/jxGetTrainingManifest", SessionObject, headers, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mListener.onDownloadTrainingManifestSuccess(response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mListener.onDownloadTrainingManifestError(error.toString(), RESPONSE_CODE);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            mListener.updateLastSync();
        }
    }

    /**
     * Does nothing when the current user row is missing.
     */
    void updateUserLastSync(String lastSync){
        User user = User.findById(User.class, getUserID());
        if(user==null)
            return;
        user.lastSync = lastSync;
        user.save();
    }

    /**
     * Deletes every TrainingObject whose training_id equals the argument; links and course or
     * paper rows are left in place.
     */
    void deleteExpiredPapers(long courseID){
        TrainingObject.findWithQuery(TrainingObject.class,
                "Select * from training_object");
        List<TrainingObject> currentTraining = TrainingObject.find(TrainingObject.class, "training_id = ?", String.valueOf(courseID));
        for(TrainingObject trainingObject : currentTraining){
            trainingObject.delete();
        }
    }
    /**
     * Each training is saved as category, training, its courses, its assessments, then the user
     * link. Course and paper sessions go in with a null filter under the training id, so all of
     * them are saved and stale objects of that training are pruned; no "sessions saved" callback
     * fires unless the id is -1. A JSONException in any training stops the loop and skips
     * removeDeletedTrainings.
     */
    void saveTrainingManifest(JSONArray trainings){
        try {
            int length = trainings.length();
            if(length == 0)
                return;
            for(int i=0; i<length; i++) {
                JSONObject training = trainings.getJSONObject(i);
                int trainingID = training.getInt("id");
                int trainingCategoryId = training.getInt("training_category_id");
                long trainingCreatedDate = training.getLong("training_created_date");
                long trainingEndDate = training.getLong("end_date");
                String trainingName = training.getString("name");
                String description = training.getString("description");
                String trainingCategoryName = training.getString("training_category_name");

                JSONObject tobjs = training.getJSONObject("training_objects");
                JSONArray courseJSONArray = tobjs.getJSONArray("courses");
                JSONArray paperJSONArray = tobjs.getJSONArray("assessments");
                Log.d("DTM:", String.valueOf(courseJSONArray));
                Long timestamp = System.currentTimeMillis() / 1000;
                SaveTrainingCategory(trainingCategoryId, trainingCategoryName, timestamp);
                SaveTraining(trainingID, trainingName, trainingCategoryId, description, trainingEndDate, trainingCreatedDate);
                saveCourseSessions((int) getUserID(),courseJSONArray,null, trainingID);
                SaveAssessmentSessions((int)getUserID(), paperJSONArray,null, trainingID);
                SaveUserTraining((int)getUserID(), trainingID, timestamp);
            }

            removeDeletedTrainings(trainings);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Insert only; an existing category keeps its stored name.
     */
    private void SaveTrainingCategory(int trainingCategoryId, String trainingCategoryName, long timestamp) {
        TrainingCategory trainingCategory = TrainingCategory.findById(TrainingCategory.class, trainingCategoryId);
        if (trainingCategory != null) {
            return;
        }
        trainingCategory = new TrainingCategory(trainingCategoryName, timestamp);
        trainingCategory.setId((long) trainingCategoryId);
        trainingCategory.save();
    }

    /**
     * Upsert keyed by the server id; created takes the server creation date rather than the sync
     * time.
     */
    private void SaveTraining(int trainingID, String trainingName, int trainingCategoryId, String description, long end_date, long training_created_date) {
        Training training = Training.findById(Training.class, trainingID);
        if (training != null) {
            training.name = trainingName;
            training.description = description;
            training.trainingCategoryId = trainingCategoryId;
            training.endDate = end_date;
            training.created = training_created_date;
            training.save();
            return;
        }
        training = new Training(trainingName, description, trainingCategoryId, end_date, training_created_date);
        training.setId((long) trainingID);
        training.save();
    }

    /**
     * Adds the user-to-training link once; repeated syncs leave it as is.
     */
    private void SaveUserTraining(int userId, int trainingId, long timestamp) {
        List<UserTraining> userTrainingList = UserTraining.find(UserTraining.class, "user_id=? and training_id=?", String.valueOf(userId), String.valueOf(trainingId));
        if (!userTrainingList.isEmpty()) {
            return;
        }
        UserTraining userTraining = new UserTraining(userId, trainingId, timestamp, timestamp);
        userTraining.save();
    }

    /**
     * Parses the first COLOR_THEME row with Color.parseColor, which throws
     * IllegalArgumentException on text it cannot read. Returns -1 when no row exists; -1 is also
     * the int value of opaque white.
     */
    public int getThemeColor() {
        List<Preference> preferenceList = Preference.find(Preference.class, "variable=?", "COLOR_THEME");
        return preferenceList.size() > 0 ? Color.parseColor(preferenceList.get(0).value) : -1;
    }

    /**
     * Removes every SCORM attempt record and every tracking row for all users; courses, papers and
     * links stay.
     */
    public void softReset() {
        CourseScormRecord.deleteAll(CourseScormRecord.class);
        CourseScormTrack.deleteAll(CourseScormTrack.class);
    }

    public void mediumReset() {
        LMP.getInstance().mediumReset();
    }
}
