/*
 * Drives an assessment screen by passing view requests to an AssessmentModel and relaying the
 * model's IOnAssessmentListener callbacks back to an IAssessmentView. The model must be supplied
 * with setModel before any method that uses it, because the constructor only stores the view and
 * sets the first and last question flags. It also runs a countdown held in mHours, mMinutes and
 * mSeconds. initTimer loads it from the model's duration, decrementTime ticks it once per second
 * through the view's delayed callback, and setTimeForDelay subtracts time spent away. Sync and
 * previous-attempt replies are parsed here and turned into status lines and toasts.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.ErrorUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AssessmentPresenter implements AssessmentModel.IOnAssessmentListener{

    public AssessmentModel getModel() {
        return mModel;
    }

    public void setModel(AssessmentModel model) {
        mModel = model;
    }

    private AssessmentModel mModel;
    private int mHours;
    private int mMinutes;
    private int mSeconds;
    /**
     * Set by setLastQuestion and cleared by setNotLastQuestion from the model; while it is true,
     * fetchQuestion updates the timestamp instead of fetching another question.
     */
    private boolean mWasLastQuestion;
    private boolean mIsFirstQuestion;

    public int getHours() {
        return mHours;
    }

    public void setHours(int hours) {
        mHours = hours;
    }

    public int getSeconds() {
        return mSeconds;
    }

    public void setSeconds(int seconds) {
        mSeconds = seconds;
    }

    public int getMinutes() {
        return mMinutes;
    }

    public void setMinutes(int minutes) {
        mMinutes = minutes;
    }

    public boolean isWasLastQuestion() {
        return mWasLastQuestion;
    }

    public void setWasLastQuestion(boolean wasLastQuestion) {
        mWasLastQuestion = wasLastQuestion;
    }

    public boolean isFirstQuestion() {
        return mIsFirstQuestion;
    }

    public void setFirstQuestion(boolean firstQuestion) {
        mIsFirstQuestion = firstQuestion;
    }

    private IAssessmentView mView;
    private JSONArray previousAttemptArray;
    private boolean isFirstQuestion;
    private boolean wasLastQuestion;

    /**
     * mModel stays null until setModel is called, so model-backed methods must wait for that call.
     */
    AssessmentPresenter(IAssessmentView view, Intent intent, int sectionIndex){
        this.mView = view;
        mWasLastQuestion = false;
        mIsFirstQuestion = true;
    }

    void setInstructions() {
        mModel.setInstructions();
    }

    long getUserID() {
        return mModel.getUserID();
    }

    void setSectionInstructions() {
        mModel.setSectionInstructions();
    }

    void startTest() {
        mModel.startTest();
    }

    String getPaperName() {
       return mModel.getPaperName();
    }

    /**
     * Counts down one second, borrowing from minutes and then hours; for example 1:00:00 gives
     * seconds -1, so it becomes 0:59:59. At 0:00:00 the hours go to -1, the repeating callback is
     * removed and timeOver fires without redisplaying the timer.
     */
    void decrementTime() {
        mSeconds--;
        if(mSeconds < 0){
            mMinutes--;
            mSeconds = 59;
            if(mMinutes < 0){
                mHours--;
                mMinutes = 59;
                if(mHours < 0){
                    mView.removeCallback();
                    mView.timeOver();
                    return;
                }
            }
        }
        String strHours = String.valueOf(mHours);
        String strMinutes = String.valueOf(mMinutes);
        String strSeconds = String.valueOf(mSeconds);
        // Each part below 10 gets a leading zero, giving HH:MM:SS such as 00:59:09.
        if(mHours < 10){
            strHours = "0" + String.valueOf(mHours);
        }
        if(mMinutes < 10){
            strMinutes = "0" + String.valueOf(mMinutes);
        }
        if(mSeconds < 10){
            strSeconds = "0" + String.valueOf(mSeconds);
        }
        mView.setTimer(strHours+":"+strMinutes+":"+strSeconds);
        // Schedules the next tick one second later, so the countdown keeps going only while the
        // view keeps calling back into this method.
        mView.callDecrementAtDelay(1000);
    }

    /**
     * Subtracts the time spent away from the remaining time. The value goes to
     * DateUtils.formatElapsedTime, which takes seconds. Example: 125 gives "02:05", so 0:10:03
     * minus 2 min 5 s gives seconds -2, which becomes 58 with one minute borrowed, leaving
     * 0:07:58. An hour or more gives "H:MM:SS", whose first part is the hours.
     */
    public void setTimeForDelay(long elapsedSeconds) {
        String timeStr[] = DateUtils.formatElapsedTime(elapsedSeconds).split(":");
        int hoursTillSleep = timeStr.length > 2 ? Integer.parseInt(timeStr[0]) : 0;
        int minutesTillSleep = Integer.parseInt(timeStr[timeStr.length - 2]);
        int secondsTillSleep = Integer.parseInt(timeStr[timeStr.length - 1]);

        Log.d("LMSAPP","minutes till sleep : " + minutesTillSleep + " seconds till sleep : " + secondsTillSleep);
        Log.d("LMSAPP","minutes before sleep : " + mMinutes + " seconds before sleep :" + mSeconds);
        mHours = mHours - hoursTillSleep;
        mMinutes = mMinutes - minutesTillSleep;
        mSeconds = mSeconds - secondsTillSleep;
        // One borrow is enough here: both operands are in 0..59, so seconds fall no lower than -59
        // and minutes, after a borrow, no lower than -60.
        if (mSeconds < 0) {
            mSeconds += 60;
            mMinutes--;
        }
        if (mMinutes < 0) {
            mHours--;
            mMinutes += 60;
        }

        // Example: 1:00:00 minus 1:01:00 leaves minutes at -1, which borrows the hours down to -1
        // and ends the test.
        if(mHours < 0){
            mView.removeCallback();
            mView.timeOver();
            return;
        }
        mView.setTimer(mHours+":"+mMinutes+":"+mSeconds);
        Log.d("LMSAPP","hours after sleep : " + mHours + " minutes after sleep : " + mMinutes + " seconds after sleep : " + mSeconds);
    }

    /**
     * Loads the remaining time from the model's duration in minutes and starts one second short of
     * it; a duration of -1 leaves the timer untouched. For example, 90 gives 1 h 30 min, shown as
     * 01:29:59; 60 leaves no spare minutes, so an hour is borrowed and 00:59:59 is shown. Ticking
     * does not start here.
     */
    void initTimer() {
        int minutes = mModel.getDuration();
        if(minutes == -1){
            return;
        }
        mHours = minutes / 60;
        minutes = minutes % 60;
        if(minutes == 0){
            mHours--;
            mMinutes = 59;
            mSeconds = 59;
        }
        else{
            mMinutes = minutes - 1;
            mSeconds = 59;
        }
        String strHours = String.valueOf(mHours);
        String strMinutes = String.valueOf(mMinutes);
        String strSeconds = String.valueOf(mSeconds);
        if(mHours < 10){
            strHours = "0" + String.valueOf(mHours);
        }
        if(mMinutes < 10){
            strMinutes = "0" + String.valueOf(mMinutes);
        }
        // Seconds are always 59 at this point, so only hours and minutes need padding.
        mView.setTimer(strHours+":"+strMinutes+":"+strSeconds);
    }

    /**
     * After the model reports the last question, moving on records the timestamp rather than
     * asking for another question.
     */
    void fetchQuestion() {
        if (mWasLastQuestion) {
            updateTimeStamp();
        } else {
            mModel.fetchQuestion();
        }
    }

    @Override
    public void fetchPrevQuestion() {
        mModel.fetchPrevQuestion();
    }

    void updateTimeStamp() {
        mModel.updateTimeStamp();
    }

    void forwardSync() {
        /*
        * sync the attempt once the test is completed
        * */
        if (mView.isTestCompleted()) {
            // Marks the attempt as syncing (2) before the request; onSuccess moves it to 3 once
            // course and paper both succeed.
            mModel.attemptUnderSync = 2;
            mModel.forwardSync();
        }
    }

    /**
     * Shows a toast and returns false for a null fragment, true otherwise.
     */
    boolean validateFragment(Fragment fragment) {
        if(fragment == null){
            mView.showToast("Fragment is null", -1);
            return false;
        }
        return true;
    }

    int getQuestionType() {
        return mModel.getQuestionType();
    }


    void saveAnswer(String answer) {
        mModel.saveAnswer(answer);
    }

    @Override
    public void setQuestionTypeSpecificInstruction(String text){
        mView.setQuestionTypeSpecificInstruction(text);
    }



    @Override
    public void setTestInstructions(String instructions) {
        mView.setInstructions(instructions);
    }

    @Override
    public void setSectionInstructions(String instructions, String name) {
        mView.setSectionInstructions(instructions, name);
    }

    @Override
    public void setNext(String text) {
        mView.setNext(text);
    }

    @Override
    public void setQuestionType(String type) {
        mView.setQuestionType(type);
    }

    @Override
    public void setQuestionNumber(String number) {
        mView.setQuestionNumber(number);
    }

    @Override
    public void setQuestion(final String questionName) {
        mView.setQuestion(questionName);
    }

    @Override
    public void setSectionName(String name) {
        mView.setSectionName(name);
    }

    @Override
    public void setNextEnable(boolean status) {
        mView.setNextEnable(status);
    }

    @Override
    public void setPrevEnable(boolean status) {
        mView.setPrevEnable(status);
    }

    @Override
    public void displayAnswers(int questionType, long questionId, long upaId) {
        mView.displayAnswers(questionType, questionId, upaId);
    }

    @Override
    public void showToast(String msg) {
        mView.showToast(msg, -1);
    }

    @Override
    public void testCompleted() {
        mView.testCompleted();
    }

    @Override
    public void sectionCompleted() {
        mView.sectionCompleted();
    }

    @Override
    public void setStatus(String message, int code) {
        mView.setStatus(message, code);
    }

    @Override
    public void setLastQuestion() {
        mWasLastQuestion = true;
    }

    public void setPaperStatus(int status) {
        mModel.setPaperStatus(status);
    }

    public boolean isMandatory() {
        return mModel.isMandatory();
    }

    public void setPaperEndtime() {
        mModel.setEndtime();
    }

    public int getCurrentStatus() {
       return mModel.getCurrentStatus();
    }

    @Override
    public void setNotLastQuestion() {
        mWasLastQuestion = false;
    }

    @Override
    public void setFirstQuestion() {
        mIsFirstQuestion = true;
    }

    @Override
    public void setNotFirstQuestion() {
        mIsFirstQuestion = false;
    }

    @Override
    public void hidePrev(boolean status) {
        // Forwards the flag unchanged to the view.
        if(status){
            mView.hidePrev(true);
        }
        else{
            mView.hidePrev(false);
        }
    }

    @Override
    public void resetQuestionOffset() {
        mModel.resetQuestionOffset();
    }

    /**
     * Both "error" and "success" objects must be present. If either is missing, the reply is shown
     * as unreadable and the sync is offered again, as on a Volley error.
     */
    @Override
    public void onSuccess(JSONObject response) {
        try {
            JSONObject jsErrorObj = response.getJSONObject("error");
            JSONObject jsSuccessObj = response.getJSONObject("success");
            // Both flags must be true; a missing flag throws JSONException and falls into the
            // parse-error path.
            if (jsSuccessObj.getBoolean("course") && jsSuccessObj.getBoolean("paper")) {
                mModel.attemptUnderSync = 3;
                long trainingObjectId = mModel.getTrainingObjectId();
                mModel.setSync(jsSuccessObj, trainingObjectId);
                // Stores the synced result for the current training object, then requests its
                // previous attempts.
                mModel.fetchPreviousAttempts(trainingObjectId);

                mView.setSyncAgain(false);
                mView.setStatus(null, R.string.sync_completed);
            } else {
               // Joins the course and paper messages and trims them, so an empty course message
               // and "Paper locked" give "Paper locked".
               String error = (jsErrorObj.getString("course") + jsErrorObj.getString("paper")).trim();
                mView.showToast(error, -1);
                mView.setStatus(error, -1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mView.setStatus(null, R.string.parse_exception);
            mView.setSyncAgain(true);
        }

    }

    @Override
    public void onError(VolleyError error) {
        mView.setStatus(null, ErrorUtils.getErrorMessage(error));
        mView.setSyncAgain(true);
    }

    @Override
    public void onDownloadPaperSuccess(JSONObject response) throws JSONException {
        Log.d("LMSAPP", "previous attempt Response:");
        // A JSONException from reading error or msg, or from parsing msg, is not caught here and
        // passes to the caller.
        if (response.getInt("error") == 1)
        {
            if (response.getString("msg") != null) {
                // The msg value is itself JSON text, and each of its values is shown in its own
                // toast.
                JSONObject jsonError = new JSONObject(response.getString("msg"));
                Iterator<String> iter = jsonError.keys();
                while (iter.hasNext()) {
                    // Case variants of "Error" are rewritten to "not syncing": the spaced forms go
                    // first so the space survives, then the colon forms so the colon is dropped.
                    // For example, "Error: timeout" becomes "not syncing timeout".
                    String replacedText = jsonError.getString(iter.next()).replaceAll("Error ", "not syncing ").replaceAll("error ", "not syncing ").replaceAll("ERROR ", "not syncing ")
                            .replaceAll("error:","not syncing").replaceAll("Error:","not syncing").replaceAll("ERROR:","not syncing")
                            .replaceAll("Error","not syncing").replaceAll("error","not syncing").replaceAll("ERROR","not syncing");
                    mView.showToast("Previous Attempt: " + replacedText, -1);
                }
            }else{
                mView.showToast("Assessment: null received", -1);
            }
        }
        else {
            Log.d("LMSAPP","processing the Previous Attempt data");
            try {
                // Without a data array, nothing is saved or shown.
                if (response.has("data")) {
                    previousAttemptArray = response.getJSONArray("data");
                    mView.showToast("Your Assessment Data updated successfully.", -1);
                    // The user id is narrowed to int for the model call.
                    mModel.saveAssessmentSessions((int) getUserID(), previousAttemptArray, null, -1);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onDownloadPaperError(String error) {
        Log.d("LMSAPP","Error Response: "+error);
        // A null message, one containing lowercase "error", and any other message each get a
        // different toast.
        if(error == null){
            mView.showToast("Assessments: Internet error. Please check the connection.", -1);
        }
        else if(error.contains("error")){
            mView.showToast("No new assessments!", -1);
        }
        else{
            Log.d("LMSAPP","Invalid JSON received as response");
            mView.showToast("Faulty response from server for assessment response.", -1);
        }
    }

    public int getThemeColor() {
        return mModel.getThemeColor();
    }

    /**
     * Total question count returned as text for display.
     */
    public String getTotalQuestion() {
        return String.valueOf(mModel.getTotalQuestions());
    }

    boolean getPrevPreference() {
       return mModel.getPrevpreference();
    }

    public int getSectionsCount() {
        return mModel.getSectionsCount();
    }
}
