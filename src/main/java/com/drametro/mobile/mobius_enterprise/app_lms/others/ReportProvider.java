/*
 * Builds JSON summaries of the current user's course progress from the local SQLite database. The
 * constructor reads the user id from the "user" preferences and opens a readable database, and
 * both report methods query with that id. Each method returns null when there are no matching
 * rows, otherwise an array of label and value objects.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportProvider {

    private static final String PREFERENCE = "user";
    private static final String COURSE_COMPLETED = "passed";

    /**
     * Read once in the constructor, so a different user needs a new ReportProvider.
     */
    private int mUserID = -1;
    private SQLiteDatabase mSqLiteDatabase = null;

    public ReportProvider(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        mUserID = sharedPref.getInt("id", -1);
        mSqLiteDatabase = new DatabaseManager(context).getReadableDatabase();
    }

    /**
     * Counts the user's type 1 training objects by status. No course_scorm_record row means not
     * started, any passed row means completed, and other rows mean incomplete. Only non-zero
     * groups are added, in the order Completed, Incomplete, Not Started. Example: five objects,
     * two with a passed row, one with other statuses and two with none, give 2, 1 and 2.
     */
    public JSONArray getCourseOverviewReport() {
        JSONArray results = new JSONArray();
        Cursor cursor = mSqLiteDatabase.rawQuery("SELECT uto.training_object_id FROM user_training_object uto JOIN training_object tobj ON uto.training_object_id = tobj.id WHERE tobj.type = 1 AND uto.user_id = " + mUserID + ";", null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();

        int numCompleted = 0, numNotCompleted = 0, numNotStarted = 0;

        while (!cursor.isAfterLast()) {
            int trainingObjId = cursor.getInt(0);
            Cursor recordCursor = mSqLiteDatabase.rawQuery("SELECT status FROM course_scorm_record WHERE training_object_id = " + trainingObjId + " AND user_id = " + mUserID + ";", null);
            if (recordCursor.getCount() == 0) {
                numNotStarted++;
            } else {
                recordCursor.moveToFirst();
                boolean courseCompleted = false;
                while (!recordCursor.isAfterLast()) {
                    // One passed record among several is enough, and a null status is skipped.
                    if (recordCursor.getString(0) != null && recordCursor.getString(0).equals(COURSE_COMPLETED)) {
                        courseCompleted = true;
                        break;
                    }
                    recordCursor.moveToNext();
                }

                if (courseCompleted) {
                    numCompleted++;
                } else {
                    numNotCompleted++;
                }
            }
            recordCursor.close();
            cursor.moveToNext();
        }
        cursor.close();

        try {

            if (numCompleted > 0) {
                JSONObject completed = new JSONObject();
                completed.put("label","Completed");
                completed.put("value",numCompleted);
                // Color.rgb packs the colour into an ARGB int, so the JSON holds a number.
                completed.put("color", Color.rgb(3, 189, 9));
                results.put(completed);
            }

            if (numNotCompleted > 0) {
                JSONObject notCompleted = new JSONObject();
                notCompleted.put("label","Incomplete");
                notCompleted.put("value", numNotCompleted);
                notCompleted.put("color", Color.rgb(222, 6, 6));
                results.put(notCompleted);
            }

            if (numNotStarted > 0) {
                JSONObject notStarted = new JSONObject();
                notStarted.put("label","Not Started");
                notStarted.put("value", numNotStarted);
                notStarted.put("color", Color.rgb(4, 18, 105));
                results.put(notStarted);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Best score of each of the user's courses from the stored course records:
     * [{label: course name, value: best score}], or null when there is no scored record.
     */
    public JSONArray getCourseMaxScoreReport() {
        JSONArray results = new JSONArray();
        // Casting before MAX compares numbers, so scores '9' and '10' give 10 rather than the text
        // maximum '9'. Rows are grouped per course_id and sorted by name.
        Cursor cursor = mSqLiteDatabase.rawQuery("SELECT toc.name, MAX(CAST(csr.score AS REAL)) FROM course_scorm_record csr JOIN training_object_course toc ON toc.training_object_id = csr.training_object_id WHERE csr.user_id = ? AND csr.score IS NOT NULL AND csr.score != '' GROUP BY toc.course_id ORDER BY toc.name;", new String[]{String.valueOf(mUserID)});
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        try {
            // The cursor starts before the first row, so moveToNext visits every row.
            while (cursor.moveToNext()) {
                double best = cursor.getDouble(1);
                JSONObject course = new JSONObject();
                course.put("label", cursor.getString(0));
                // Every value is a string, and whole scores lose their fraction: 85.0 becomes
                // "85", while 72.5 stays "72.5".
                course.put("value", best == Math.floor(best) ? String.valueOf((long) best) : String.valueOf(best));
                results.put(course);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();
        return results;
    }
}
