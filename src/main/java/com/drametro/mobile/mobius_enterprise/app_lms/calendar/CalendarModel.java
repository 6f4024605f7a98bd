/*
 * Loads a user's training dates from the local SQLite database and works out which trainings fall
 * on a chosen day, each job on a background AsyncTask. Two tasks run the same join of calendar and
 * user_training, one for type 0 (classroom) and one for type 1 (digital). processDates splits each
 * row's quoted date list into CalendarObject items, and each date is then parsed into a
 * CalendarDay for decorating. A third task matches a MM/dd/yyyy string against the classroom items
 * and builds CalendarTrainingModel entries from Calendar records. Results reach the
 * onCalendarDatalistener from onPostExecute on the main thread, but the date tasks send nothing
 * when their query finds no rows.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.calendar;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v4.util.Pair;
import android.util.Log;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.drametro.mobile.mobius_enterprise.app_lms.models.CalendarObject;
import com.drametro.mobile.mobius_enterprise.app_lms.models.CalendarTrainingModel;
import com.drametro.mobile.mobius_enterprise.app_lms.others.DatabaseManager;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Data side of the calendar screen; each public query method only starts a task and returns at
 * once.
 */
public class CalendarModel {

    private Context mContext;

    private CalendarPresenter mCalendarPresenter;
    /**
     * Receives every result; in CalendarFragment this is the same object as mCalendarPresenter.
     */
    private onCalendarDatalistener mOnCalendarDatalistener;
    public final static String LMSAPP = "LMSAPP";

    DatabaseManager mDatabaseManager = null;
    /**
     * Shared by all tasks; a task reopens it first if it is null or closed.
     */
    private SQLiteDatabase mSQLiteDatabase;

    public CalendarModel(Context context, onCalendarDatalistener mOnCalendarDatalistener, CalendarPresenter presenter, DatabaseManager manager){
        this.mContext = context;
        this.mCalendarPresenter = presenter;
        this.mOnCalendarDatalistener = mOnCalendarDatalistener;
        this.mDatabaseManager = manager;
        // The readable database is taken in the constructor, so the DatabaseManager must already
        // be usable when the model is built.
        mSQLiteDatabase = mDatabaseManager.getReadableDatabase();
    }

    /**
     * Callbacks fired from the tasks' onPostExecute, and so run on the main thread.
     */
    public interface onCalendarDatalistener{
        void ongetCalendarDataByDates(List<CalendarTrainingModel> mCalendarTrainingModels);
        void ongetDigitalDatesWithData(List<CalendarDay> digitalTrainingDays, List<CalendarObject> digitalDates);
        void ongetClassroomDatesWithData(List<CalendarDay> classroomTrainingDays, List<CalendarObject> classroomDates);
    }

    /*
        Removes backslashes in date string
     */
    protected String sanitize(String input){
        // Copies the input one character at a time, skipping every backslash, so an escaped value
        // such as a\/b becomes a/b; a null input throws.
        String temp = "";
        for(int i = 0; i < input.length(); i++){
            if(input.charAt(i) != '\\'){
                temp += input.charAt(i);
            }
        }
        return temp;
    }

    public void getCalendarDataByDates(String selectedDate, List<CalendarObject> mClassroomDates, List<CalendarObject> mDigitalDates){
        // The match runs off the main thread, and its result goes to ongetCalendarDataByDates.
        new CalendarDataTask(selectedDate, mClassroomDates, mDigitalDates).execute();
    }

    /*
        this method parses the calendar data from local database and generates
        CalendarObject objects for the digital LMS training days and returns them
    */
    public void getDigitalDatesWithData(String user_id){
        //databse query to find any digital training days corresponding to a user id
        new DigitalDatesTask().execute(user_id);
    }
    /*
        this method parses the calendar data from local database and generates
        CalendarObject objects for the Classroom/ILT LMS training days and returns them
    */
    public void getClassroomDatesWithData(String user_id){
        //database query to find any classroom (ILT) training days corresponding to a user id
        new CalendarModel.ClassroomDatesTask().execute(user_id);
    }

    /*
        This function will process the returned dates from the calendar database, building
        CalendarObject objects and returning them as a list.
    */
    protected List<CalendarObject> processDates(Cursor cursor){
        // Columns are read by position (0 training id, 1 dates text, 2 training name), matching
        // the SELECT order in both date tasks. The dates text is treated as a bracketed list of
        // quoted strings: ["A","B C"] yields items "A" and "BC", because commas and spaces are
        // dropped even inside quotes. Each date becomes its own CalendarObject carrying its row's
        // id and name.
        List<CalendarObject> output = new ArrayList<>();
        // Starts at the first row; both callers pass only a cursor they have found to be
        // non-empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            //get the datetimes string
            String datesString = cursor.getString(1);
            //remove bracket delimeters
            String quotedDates = "";
            for(int i = 0; i < datesString.length(); i++){
                // Drops only the first and last characters, taken to be the list brackets.
                if(!(i == 0 || i == datesString.length()-1)){
                    quotedDates += datesString.charAt(i);
                }
            }
            //process the quoted dates and store them in the output list
            String process = "";
            boolean started = false;
            for(int i = 0; i < quotedDates.length(); i++){
                // A quote switches between outside and inside a value; the closing quote emits the
                // text gathered so far and resets it.
                if(quotedDates.charAt(i) == '"' && !started){
                    started = true;
                }
                else if (quotedDates.charAt(i) == '"' && started){
                    output.add(new CalendarObject(process, cursor.getInt(0), cursor.getString(2)));
                    process = "";
                    started = false;
                }
                else if(quotedDates.charAt(i) == ',' || quotedDates.charAt(i) == ' '){
                    //skip separators
                }
                else{
                    process += quotedDates.charAt(i);
                }
            }

            cursor.moveToNext();

        }
        return output;
    }

    /*
        A class for getting classroom training data from the local database asynchronously
    */
    private class ClassroomDatesTask extends AsyncTask<String, Void, Pair<List<CalendarDay>, List<CalendarObject>>>{
        /**
         * The result lists live on the task instance, so every request needs a new task, as
         * AsyncTask runs each instance only once.
         */
        List<CalendarDay> classroomTrainingDays = new ArrayList<>();
        List<CalendarObject> classroomDates = new ArrayList<>();

        String userId = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(LMSAPP, "onPreExecute() classroom simulator");
        }

        @Override
        protected Pair<List<CalendarDay>, List<CalendarObject>> doInBackground(String... strings) {
            userId = strings[0];

            //boiletplate database check
            if(CalendarModel.this.mSQLiteDatabase == null){
                Log.d(CalendarModel.LMSAPP, "sqlite object is null");
                CalendarModel.this.mSQLiteDatabase = mDatabaseManager.getReadableDatabase();
            }

            // A closed handle, e.g. after CalendarFragment.onDestroy closed the manager, is
            // replaced with a fresh readable one.
            if(!CalendarModel.this.mSQLiteDatabase.isOpen()){
                Log.d(CalendarModel.LMSAPP, "sqlite object is closed");
                CalendarModel.this.mSQLiteDatabase = mDatabaseManager.getReadableDatabase();
            }

            // Type 0 selects classroom entries; the user id is bound as a query parameter, not
            // joined into the SQL text.
            String query = "SELECT cal.training_id, cal.dates, cal.training_name FROM calendar cal JOIN user_training ut ON ut.training_id = cal.training_id WHERE ut.user_id = ? AND cal.type = 0;";

            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(userId)});
            Log.d(LMSAPP, "classroom simulator query = SELECT cal.training_id, cal.dates FROM calendar cal JOIN user_training ut ON ut.training_id = cal.training_id WHERE ut.user_id = " + userId + " AND cal.type = 0;");
            // With no rows the task ends with null, which onPostExecute treats as nothing to
            // report.
            if(cursor.getCount() == 0) {
                Log.d(LMSAPP, "cursor count is 0 classroom simulator");
                cursor.close();
                return null;
            }
            classroomDates = processDates(cursor);
            cursor.close();

            // Each task makes its own formatter, since one SimpleDateFormat must not be shared
            // between threads; Locale.US keeps parsing independent of the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            for(int i = 0; i < classroomDates.size(); i++) {
                // If parsing fails the exception is only printed and d keeps this current time, so
                // that item marks today on the calendar.
                Date d = new Date();
                try {
                    d = sdf.parse(sanitize(classroomDates.get(i).getDate()));
                }
                catch (ParseException p){
                    p.printStackTrace();
                }
                // Keeps the days list in step with classroomDates, one CalendarDay per item in the
                // same order.
                classroomTrainingDays.add(CalendarDay.from(d));
            }

            return new Pair<List<CalendarDay>, List<CalendarObject>>(classroomTrainingDays, classroomDates);
        }

        @Override
        protected void onPostExecute(Pair<List<CalendarDay>, List<CalendarObject>> days) {
            super.onPostExecute(days);
            if(days != null){
                mOnCalendarDatalistener.ongetClassroomDatesWithData(days.first, days.second);
            }
        }
    }
    /*
        A class for getting digitabl data from the local database asynchronously
    */
    private class DigitalDatesTask extends AsyncTask<String, Void, Pair<List<CalendarDay>, List<CalendarObject>>>{
        /**
         * Follows the same steps as ClassroomDatesTask, but reads type 1 entries and reports
         * through ongetDigitalDatesWithData.
         */
        List<CalendarDay> digitalTrainingDays = new ArrayList<>();
        List<CalendarObject> digitalDates = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Pair<List<CalendarDay>, List<CalendarObject>> doInBackground(String... strings) {
            String user_id = strings[0];

            //boiletplate database check
            if(mSQLiteDatabase == null){
                Log.d(CalendarModel.LMSAPP, "sqlite object is null");
                mSQLiteDatabase = mDatabaseManager.getReadableDatabase();
            }

            if(!mSQLiteDatabase.isOpen()){
                Log.d(CalendarModel.LMSAPP, "sqlite object is closed");
                mSQLiteDatabase = mDatabaseManager.getReadableDatabase();
            }

            // Type 1 selects digital entries.
            String query = "SELECT cal.training_id, cal.dates, cal.training_name FROM calendar cal JOIN user_training ut ON ut.training_id = cal.training_id WHERE ut.user_id = ? AND cal.type = 1;";

            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(user_id)});
            if(cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            digitalDates = processDates(cursor);
            cursor.close();

            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            for(int i = 0; i < digitalDates.size(); i++){
                // As in the classroom task, a date that fails to parse leaves the current time in
                // d.
                Date d = new Date();
                try{
                    Log.d(LMSAPP+"_calendar_digital", "Before parsing date: "+ digitalDates.get(i).getDate());
                    d = sdf.parse(sanitize(digitalDates.get(i).getDate()));
                    Log.d(LMSAPP+"_calendar_digital", "After parsing date: "+d.toString());
                }catch (ParseException p){
                    p.printStackTrace();
                }
                digitalTrainingDays.add(CalendarDay.from(d));
            }
            Log.d(LMSAPP+"_calendar_digital", "Digital calendar days: "+digitalTrainingDays.toString());

            return new Pair<List<CalendarDay>, List<CalendarObject>>(digitalTrainingDays, digitalDates);
        }

        @Override
        protected void onPostExecute(Pair<List<CalendarDay>, List<CalendarObject>> days) {
            super.onPostExecute(days);
            if(days != null){
                mOnCalendarDatalistener.ongetDigitalDatesWithData(days.first, days.second);
            }
        }

    }

    /**
     * Finds the classroom trainings on one day and loads their details; unlike the date tasks it
     * reports its result even when the list is empty.
     */
    private class CalendarDataTask extends AsyncTask<Void, Void, List<CalendarTrainingModel>>{
        private String mDate;
        private List<CalendarObject> mClassroomDates;
        private List<CalendarObject> mDigitalDates;

        public CalendarDataTask(String mDate, List<CalendarObject> mClassroomDates, List<CalendarObject> mDigitalDates){
            this.mDate = mDate;
            this.mClassroomDates = mClassroomDates;
            this.mDigitalDates = mDigitalDates;
        }

        @Override
        protected List<CalendarTrainingModel> doInBackground(Void... params) {
            List<CalendarTrainingModel> out = new ArrayList<>();
            Log.d("calendar", mDate);
            // Only the classroom list is scanned, and each stored date is sanitized before an
            // exact string compare with the MM/dd/yyyy text.
            for(int i = 0; i < mClassroomDates.size(); i++){
                if(mDate.equals(sanitize(mClassroomDates.get(i).getDate()))){
                    String trainingId = String.valueOf(mClassroomDates.get(i).getTrainingID());
                    String iltName = mClassroomDates.get(i).getIltName();
                    Log.d(LMSAPP, trainingId);
                    // Looks up detail records by training id and name and uses the first one; at
                    // least one record is assumed, since get(0) on an empty list throws.
                    List<Calendar> calendars = Calendar.find(Calendar.class, "training_id=? AND training_name LIKE ?", trainingId, iltName);
                    String name = calendars.get(0).name;
                    String trainer = calendars.get(0).trainer;
                    String roomLoc = calendars.get(0).location;
                    String startTime = calendars.get(0).startDate;
                    String endTime = calendars.get(0).endDate;
                    String trainingName = calendars.get(0).trainingName;
                    CalendarTrainingModel model = new CalendarTrainingModel(name, trainer, roomLoc, startTime, 0, endTime, trainingName);
                    out.add(model);
                }
            }

            return out;
        }

        @Override
        protected void onPostExecute(List<CalendarTrainingModel> calendarTrainingModels) {
            super.onPostExecute(calendarTrainingModels);

            //notify presenter after model has queery database and returned data
            mOnCalendarDatalistener.ongetCalendarDataByDates(calendarTrainingModels);
        }
    }

}
