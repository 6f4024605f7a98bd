/*
 * Turns the user's locally stored course and paper results into JSON arrays for upload, and
 * afterwards updates or deletes those rows. getCourseData builds course entries and marks each row
 * as synced while it builds them. getPaperData and getUnsyncedPaperData build paper entries with
 * their marked answers attached. setSynced marks paper rows as synced and then deletes synced
 * papers together with their answers. Every method is static and works on the shared database, so
 * the only state carried between calls is in the synced and updated columns, and every timestamp
 * written here is in whole seconds.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.others;

import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseOtherRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormTrack;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperAllocated;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperRecord;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncDataProvider {

    /**
     * Divisor that turns System.currentTimeMillis() into whole seconds for the updated columns;
     * integer division drops the remainder, so 1,234,567 ms becomes 1,234 s.
     */
    public static final int MILLIS_PER_SECOND = 1000;

    // private constructor for util class
    private SyncDataProvider() {

    }

    /**
     * Builds one JSON object per course record of the user, SCORM records first and then other
     * records, and returns them in one array, or null when neither query yields an entry. The
     * token is copied into every object. Reading a row also writes it back with synced = 1 and a
     * fresh updated time, so the flag is already set when this returns, whether or not the caller
     * sends the array.
     */
    public static JSONArray getCourseData(long userId, String token) {
        JSONArray jsonCourseDataArray = new JSONArray();

        // scorm course data
        List<CourseScormRecord> courseScormRecordsList = CourseScormRecord.findWithQuery(CourseScormRecord.class,
                "SELECT * FROM  course_scorm_record where user_id=?", String.valueOf(userId));

        // The SCORM query has no synced filter, so every SCORM record of the user is included on
        // each call, including ones already marked synced.
        if (!courseScormRecordsList.isEmpty()) {
            for (CourseScormRecord record : courseScormRecordsList) {

                JSONObject jsonMainData = new JSONObject();
                try {
                    jsonMainData.put("token", token);
                    jsonMainData.put("id", record.getId());
                    jsonMainData.put("user_id", record.userId);
                    jsonMainData.put("training_object_id", record.trainingObjectId);
                    jsonMainData.put("attempt", record.attempt);
                    jsonMainData.put("start_time", record.startTime);
                    jsonMainData.put("end_time", record.endTime);
                    jsonMainData.put("status", record.status);
                    jsonMainData.put("score", record.score);
                    jsonMainData.put("maxscore", record.maxScore);
                    jsonMainData.put("synced", record.synced);
                    jsonMainData.put("created", record.created);
                    jsonMainData.put("updated", record.updated);

                    //update course scrom record as synced
                    Long timestamp = System.currentTimeMillis() / MILLIS_PER_SECOND;

                    // The row is loaded again by id and saved with synced = 1; the JSON above
                    // already holds the earlier synced and updated values, so the payload shows
                    // the state before this write.
                    CourseScormRecord courseScormRecord = CourseScormRecord.findById(CourseScormRecord.class,
                            record.getId());
                    courseScormRecord.synced = 1;
                    courseScormRecord.updated = timestamp;
                    courseScormRecord.save();

                    // get the scorm tracking data, tracking data array is a json array of json objects
                    List<CourseScormTrack> courseScormTrackList = CourseScormTrack.find(CourseScormTrack.class,
                            "csr_id=?", String.valueOf(record.getId()));

                    // Tracking rows are linked by csr_id to the record's local id; the
                    // trackingData key is added only when at least one such row exists, so a
                    // consumer must treat it as optional.
                    if (!courseScormTrackList.isEmpty()) {
                        JSONArray scormTrackArray = new JSONArray();

                        for (CourseScormTrack scormTrack : courseScormTrackList) {

                            JSONObject jsonTrackingData = new JSONObject();
                            jsonTrackingData.put("csr_id", scormTrack.csrId);
                            jsonTrackingData.put("parameter", scormTrack.parameter);
                            jsonTrackingData.put("value", scormTrack.value);
                            jsonTrackingData.put("created", scormTrack.created);
                            jsonTrackingData.put("updated", scormTrack.updated);

                            scormTrackArray.put(jsonTrackingData);
                        }

                        // add the tracking data to main data json
                        jsonMainData.put("trackingData", scormTrackArray);
                    }

                } catch (JSONException e) {
                    // If a put throws, the rest of this try is skipped, including the synced write
                    // when it had not yet run, but the partly filled object is still appended
                    // below.
                    e.printStackTrace();
                }
                jsonCourseDataArray.put(jsonMainData);
                Log.d("ScormJson:", String.valueOf(jsonMainData));
            }
        }

        // other course data
        List<CourseOtherRecord> courseOtherRecordsList = CourseOtherRecord.findWithQuery(CourseOtherRecord.class,
                "SELECT * FROM  course_other_record where user_id=? and synced IN (0,-1)", String.valueOf(userId));

        // Other records are limited to synced 0 or -1, so once this method sets them to 1 a later
        // call does not send them again.
        if (!courseOtherRecordsList.isEmpty()) {
            for (CourseOtherRecord record : courseOtherRecordsList) {

                // Records with no status are neither sent nor marked synced, so they stay in the
                // 0/-1 set and are checked again on the next call.
                if(record.status == null)
                    continue;

                JSONObject jsonMainData = new JSONObject();
                try {
                    jsonMainData.put("token", token);
                    jsonMainData.put("id", record.getId());
                    jsonMainData.put("user_id", record.userId);
                    jsonMainData.put("training_object_id", record.trainingObjectId);
                    jsonMainData.put("attempt", record.attempt);
                    jsonMainData.put("status", record.status);
                    jsonMainData.put("synced", record.synced);
                    jsonMainData.put("created", record.created);
                    jsonMainData.put("updated", record.updated);

                    //update course other record as synced
                    Long timestamp = System.currentTimeMillis() / MILLIS_PER_SECOND;

                    CourseOtherRecord courseOtherRecord = CourseOtherRecord.findById(CourseOtherRecord.class,
                            record.getId());
                    courseOtherRecord.synced = 1;
                    courseOtherRecord.updated = timestamp;
                    courseOtherRecord.save();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonCourseDataArray.put(jsonMainData);
            }
        }

        // An empty array becomes null, so callers must check for null rather than for a length of
        // zero.
        if(jsonCourseDataArray.length() > 0) {
            return jsonCourseDataArray;
        }

        return null;
    }

    /**
     * Returns every paper record of the user, whatever its synced value, each with its marked
     * answers under trackingData, or null when the user has none. Because the list is checked
     * first, a non-null result is never empty. Unlike getCourseData, it only reads, changes no row
     * and adds no token.
     */
    public static JSONArray getPaperData(long userId) {
        List<UserPaperRecord> userPaperRecordsList = UserPaperRecord.find(UserPaperRecord.class,
                "user_id=?", String.valueOf(userId));

        if (userPaperRecordsList.isEmpty())
            return null;

        JSONArray jsonMainArray = new JSONArray();

        for (UserPaperRecord record : userPaperRecordsList) {

            JSONObject jsonMainData = new JSONObject();
            try {

                jsonMainData.put("id", record.getId());
                jsonMainData.put("upr_id", record.uprId);
                jsonMainData.put("user_id", record.userId);
                jsonMainData.put("training_object_id", record.trainingObjectId);
                jsonMainData.put("attempt", record.attempt);
                jsonMainData.put("start_time", record.startTime);
                jsonMainData.put("end_time", record.endTime);
                jsonMainData.put("score", record.score);
                jsonMainData.put("status", record.status);
                jsonMainData.put("total_score", record.totalScore);
                jsonMainData.put("max_score", record.maxScore);
                jsonMainData.put("passing_score", record.passingScore);
                jsonMainData.put("synced", record.synced);
                jsonMainData.put("created", record.created);
                jsonMainData.put("updated", record.updated);

                // get the marked answers data, user marked answers array is a json array of json objects
                List<UserPaperAllocated> userPaperAllocatedList = UserPaperAllocated.find(UserPaperAllocated.class,
                        "upr_id=?", String.valueOf(record.getId()));

                // Answers are found by the record's local id (getId), not by its uprId field; the
                // trackingData key appears only when answers exist.
                if (!userPaperAllocatedList.isEmpty()) {
                    JSONArray markedAnswersArray = new JSONArray();

                    for (UserPaperAllocated allocated : userPaperAllocatedList) {

                        JSONObject jsonTrackingData = new JSONObject();
                        jsonTrackingData.put("id", allocated.getId());
                        jsonTrackingData.put("upr_id", allocated.uprId);
                        jsonTrackingData.put("section_id", allocated.sectionId);
                        jsonTrackingData.put("question_id", allocated.questionId);
                        jsonTrackingData.put("marked_answers", allocated.markedAnswers);
                        jsonTrackingData.put("created", allocated.created);
                        jsonTrackingData.put("updated", allocated.updated);
                        jsonTrackingData.put("max_score", allocated.maxScore);

                        markedAnswersArray.put(jsonTrackingData);
                    }

                    // add the tracking data to main data json
                    jsonMainData.put("trackingData", markedAnswersArray);
                }

                Log.d("SyncDataProvider::upr:", String.valueOf(jsonMainData));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Appended after the try, so a record whose build threw partway through still appears
            // with the keys set before the failure.
            jsonMainArray.put(jsonMainData);
        }

        return jsonMainArray;
    }

    /**
     * Same output as getPaperData but only for records whose synced is 0; it also only reads, so
     * those rows stay at 0 until setSynced, the shown method that changes them, runs.
     */
    public static JSONArray getUnsyncedPaperData(long userId) {
        List<UserPaperRecord> userPaperRecordsList = UserPaperRecord.find(UserPaperRecord.class,
                "user_id=? and synced=?", String.valueOf(userId), String.valueOf(0));

        if (userPaperRecordsList.isEmpty())
            return null;

        JSONArray jsonMainArray = new JSONArray();

        for (UserPaperRecord record : userPaperRecordsList) {

            JSONObject jsonMainData = new JSONObject();
            try {

                jsonMainData.put("id", record.getId());
                jsonMainData.put("upr_id", record.uprId);
                jsonMainData.put("user_id", record.userId);
                jsonMainData.put("training_object_id", record.trainingObjectId);
                jsonMainData.put("attempt", record.attempt);
                jsonMainData.put("start_time", record.startTime);
                jsonMainData.put("end_time", record.endTime);
                jsonMainData.put("score", record.score);
                jsonMainData.put("status", record.status);
                jsonMainData.put("total_score", record.totalScore);
                jsonMainData.put("max_score", record.maxScore);
                jsonMainData.put("passing_score", record.passingScore);
                jsonMainData.put("synced", record.synced);
                jsonMainData.put("created", record.created);
                jsonMainData.put("updated", record.updated);

                // get the marked answers data, user marked answers array is a json array of json objects
                List<UserPaperAllocated> userPaperAllocatedList = UserPaperAllocated.find(UserPaperAllocated.class,
                        "upr_id=?", String.valueOf(record.getId()));

                if (!userPaperAllocatedList.isEmpty()) {
                    JSONArray markedAnswersArray = new JSONArray();

                    for (UserPaperAllocated allocated : userPaperAllocatedList) {

                        JSONObject jsonTrackingData = new JSONObject();
                        jsonTrackingData.put("id", allocated.getId());
                        jsonTrackingData.put("upr_id", allocated.uprId);
                        jsonTrackingData.put("section_id", allocated.sectionId);
                        jsonTrackingData.put("question_id", allocated.questionId);
                        jsonTrackingData.put("marked_answers", allocated.markedAnswers);
                        jsonTrackingData.put("created", allocated.created);
                        jsonTrackingData.put("updated", allocated.updated);
                        jsonTrackingData.put("max_score", allocated.maxScore);

                        markedAnswersArray.put(jsonTrackingData);
                    }

                    // add the tracking data to main data json
                    jsonMainData.put("trackingData", markedAnswersArray);
                }

                Log.d("SyncDataProvider::upr:", String.valueOf(jsonMainData));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonMainArray.put(jsonMainData);
        }

        return jsonMainArray;
    }

    /**
     * Updates sync state across all users' rows, since none of the queries filters by user. With
     * isJsonCourseDataSet, SCORM records at synced -1 become 1. With isJsonPaperDataSet, paper
     * records at 0 with a start_time above 0 become 1, and then synced paper records and their
     * answers are deleted. Every row changed in one call gets the same seconds timestamp, and the
     * result is always true.
     */
    public static boolean setSynced(boolean isJsonCourseDataSet, boolean isJsonPaperDataSet, long userId, long trainingObjectId) {
        Long timestamp = System.currentTimeMillis() / MILLIS_PER_SECOND;

        // update synced status of scorm records
        if (isJsonCourseDataSet) {
            List<CourseScormRecord> courseScormRecordsList = CourseScormRecord.find(CourseScormRecord.class,
                    "synced=?", String.valueOf(-1));

            for (CourseScormRecord record : courseScormRecordsList) {
                // update course scrom record as synced
                record.synced = 1;
                record.updated = timestamp;
                record.save();
            }
        }

        // update synced status of paper records
        if(isJsonPaperDataSet) {
            // Papers never started (start_time 0 or less) keep synced 0, so the deletion below
            // does not reach them.
            List<UserPaperRecord> userPaperRecordsList = UserPaperRecord.find(UserPaperRecord.class,
                    "synced = 0 and start_time > 0");

            for (UserPaperRecord record : userPaperRecordsList) {
                // update user paper record as synced
                record.synced = 1;
                record.updated = timestamp;
                record.save();
            }

            // now delete all marked answers of all the synced paper records
            List<UserPaperRecord> syncedUserPaperRecordsList;

            // A trainingObjectId of -1 widens the deletion to every synced paper record; any other
            // value limits it to that training object, so 42 deletes only synced papers of object
            // 42. The set also holds papers that were synced before this call, not only the ones
            // just marked.
            if(trainingObjectId == -1) {
                syncedUserPaperRecordsList = UserPaperRecord.find(UserPaperRecord.class,
                        "synced=1");
            }
            else {
                syncedUserPaperRecordsList = UserPaperRecord.find(UserPaperRecord.class,
                        "synced=1 and training_object_id=?", String.valueOf(trainingObjectId));
            }

            if(!syncedUserPaperRecordsList.isEmpty()) {
                for(UserPaperRecord record : syncedUserPaperRecordsList) {
                    // get the marked answers of this paper record
                    List<UserPaperAllocated> userPaperAllocatedList = UserPaperAllocated.find(UserPaperAllocated.class,
                            "upr_id=?", String.valueOf(record.getId()));

                    // Each answer row is removed one at a time before its paper record, matched by
                    // the paper's local id in the same way the builders above attach them.
                    if (!userPaperAllocatedList.isEmpty()) {

                        for (UserPaperAllocated allocated : userPaperAllocatedList) {

                            // delete each user paper allocated record
                            allocated.delete();
                        }
                    }

                    // now delete each user paper record
                    UserPaperRecord userPaperRecord = UserPaperRecord.findById(
                            UserPaperRecord.class, record.getId());
                    userPaperRecord.delete();
                }
            }
        }

        return true;
    }
}
