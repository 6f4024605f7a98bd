/*
 * Opens lms.db through a plain SQLiteOpenHelper so the app can run raw SQL on Sugar's tables.
 * onCreate builds Sugar's schema when this helper is the first to open the file, and onUpgrade
 * does nothing. deleteAutoIncrements resets the sequence rows of the listed content tables,
 * getCourseType reads one course's type, and deleteCourse removes one participant's training
 * objects for a course.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.others;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.orm.SchemaGenerator;

/**
 * A separate connection to Sugar's database file (the DATABASE and VERSION meta-data in the
 * manifest), for raw SQL on the Sugar tables. Callers may close it without touching Sugar's own
 * connection.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "lms.db";
    /**
     * If this differs from the version stored in the file, SQLiteOpenHelper calls onUpgrade, which
     * does nothing here, or onDowngrade, whose default implementation throws.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Sugar's table names of the content tables that LMP.mediumReset empties.
     */
    private static final String[] CONTENT_TABLES = {"TRAINING_OBJECT", "TRAINING_OBJECT_COURSE",
            "COURSE", "COURSE_SCORM_RECORD", "COURSE_SCORM_TRACK", "TRAINING_OBJECT_PAPER", "PAPER",
            "PAPER_PARAMETER", "SECTION", "QUESTION", "ANSWER", "USER_PAPER_RECORD",
            "USER_PAPER_ALLOCATED", "PAPER_STATE", "CALENDAR", "USER_TRAINING",
            "USER_TRAINING_OBJECT", "USER_QUERY_REPLY", "ANNOUNCEMENT", "DEPENDENCY", "TRAINING",
            "TRAINING_CATEGORY"};

    /**
     * Kept for onCreate, which needs a Context to build Sugar's SchemaGenerator.
     */
    private final Context mContext;

    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Runs only when this helper opens the file before Sugar has: it creates Sugar's tables, as
     * Sugar would, because Sugar will not run its own onCreate on a file already at this version.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        new SchemaGenerator(mContext).createDatabase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Removes the SQLITE_SEQUENCE rows of the content tables, so their AUTOINCREMENT ids start
     * again from the largest id still present.
     */
    public void deleteAutoIncrements() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : CONTENT_TABLES) {
            // Without its SQLITE_SEQUENCE row, SQLite gives the next insert max(ID)+1. For an
            // emptied table whose old counter was 57, the next id becomes 1. A table that has no
            // row here is left alone.
            db.delete("SQLITE_SEQUENCE", "NAME=?", new String[]{table});
        }
        // This closes the helper's shared connection, so a database object that a caller got
        // earlier from this helper is closed too; the next getter call reopens it.
        close();
    }

    /**
     * Course.type: 1 SCORM, 2 other; 0 when the course is not stored.
     */
    public int getCourseType(Integer courseId) {
        // The id is bound as text; String.valueOf(null) gives "null", which matches no ID, so a
        // null courseId yields 0.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT TYPE FROM COURSE WHERE ID=?",
                new String[]{String.valueOf(courseId)});
        // moveToFirst is false on an empty result, which gives 0, and only the first row is read.
        int type = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return type;
    }

    /**
     * Deletes the participant's links to the course, then its training objects and their course
     * rows.
     */
    public boolean deleteCourse(Integer courseId, int participantId) {
        SQLiteDatabase db = getWritableDatabase();
        // The join keeps only the course's training objects that are linked to this participant,
        // so objects of the course linked only to other users are not touched.
        Cursor cursor = db.rawQuery("SELECT toc.TRAINING_OBJECT_ID FROM TRAINING_OBJECT_COURSE toc"
                        + " JOIN USER_TRAINING_OBJECT uto ON uto.TRAINING_OBJECT_ID = toc.TRAINING_OBJECT_ID"
                        + " WHERE toc.COURSE_ID=? AND uto.USER_ID=?",
                new String[]{String.valueOf(courseId), String.valueOf(participantId)});
        while (cursor.moveToNext()) {
            String trainingObjectId = cursor.getString(0);
            db.delete("USER_TRAINING_OBJECT", "USER_ID=? AND TRAINING_OBJECT_ID=?",
                    new String[]{String.valueOf(participantId), trainingObjectId});
            // Only the USER_TRAINING_OBJECT delete filters by user. The TRAINING_OBJECT row and
            // every TRAINING_OBJECT_COURSE row of the object are removed no matter who else holds
            // it.
            db.delete("TRAINING_OBJECT", "ID=?", new String[]{trainingObjectId});
            db.delete("TRAINING_OBJECT_COURSE", "TRAINING_OBJECT_ID=?", new String[]{trainingObjectId});
        }
        cursor.close();
        // Every path that completes returns true.
        return true;
    }
}
