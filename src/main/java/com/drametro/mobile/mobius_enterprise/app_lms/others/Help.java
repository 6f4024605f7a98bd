/*
 * Computes dashboard counts with raw SQL on the DatabaseManager's readable database. Both public
 * methods build on the ASSIGNED clause, which joins the user's training object links to their
 * objects and filters by type and user. count binds type and then user to the two placeholders in
 * that order, so any fragment appended to the SQL must add no placeholders of its own.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.others;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drametro.mobile.mobius_enterprise.app_lms.Tag;

/**
 * Dashboard figures: how many training objects of a type the user has, and how many of them are
 * done. Type 1 is a course, done when a SCORM attempt is passed or completed; type 3 is an
 * assessment, done when an attempt's result is "Passed".
 */
public class Help {

    private static final String ASSIGNED = "FROM USER_TRAINING_OBJECT uto "
            + "JOIN TRAINING_OBJECT tobj ON uto.TRAINING_OBJECT_ID = tobj.ID "
            + "WHERE tobj.TYPE = ? AND uto.USER_ID = ?";

    private final DatabaseManager mDatabaseManager;

    public Help(DatabaseManager databaseManager) {
        mDatabaseManager = databaseManager;
    }

    public int getTotalTrainingObjects(int userId, int type) {
        // DISTINCT counts each object once, even if the user has several link rows for it.
        return count("SELECT COUNT(DISTINCT uto.TRAINING_OBJECT_ID) " + ASSIGNED, type, userId);
    }

    /**
     * Percent (0 to 100) of the user's training objects of this type that are done; 0 when the
     * user has none.
     */
    public int getTotalPercentTrainingObjectsCompleted(int userId, int type) {
        int total = getTotalTrainingObjects(userId, type);
        if (total == 0) {
            return 0;
        }
        // EXISTS keeps each object counted once, however many passing attempts it has.
        String done = type == Tag.TYPE_COURSE
                ? " AND EXISTS (SELECT 1 FROM COURSE_SCORM_RECORD r WHERE r.TRAINING_OBJECT_ID = uto.TRAINING_OBJECT_ID"
                + " AND r.USER_ID = uto.USER_ID AND r.STATUS IN ('passed', 'completed'))"
                : " AND EXISTS (SELECT 1 FROM USER_PAPER_RECORD r WHERE r.TRAINING_OBJECT_ID = uto.TRAINING_OBJECT_ID"
                + " AND r.USER_ID = uto.USER_ID AND r.RESULT = 'Passed')";
        int completed = count("SELECT COUNT(DISTINCT uto.TRAINING_OBJECT_ID) " + ASSIGNED + done, type, userId);
        // Integer division rounds down: with 2 done of 3, 200 / 3 gives 66.
        return completed * 100 / total;
    }

    private int count(String sql, int type, int userId) {
        // Only the cursor is closed after counting; the database connection stays open for later
        // queries.
        SQLiteDatabase db = mDatabaseManager.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(type), String.valueOf(userId)});
        try {
            // A COUNT query returns one row; the 0 fallback covers a cursor with no rows.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
