/*
 * Runs one user's attempt at an assessment paper. It reads the paper's parameters, sections,
 * allocated questions and attempt record from local database records, and pushes what the screen
 * should show to a listener. Navigation rests on two counters: mSectionCount picks the section and
 * mOffset picks the allocated question, and both are used as SQL OFFSET values in every lookup.
 * Loading a question records its allocation id, and saveAnswer writes to that allocation. The
 * model also posts unsynced attempt data and fetches previous attempts over Volley through the LMP
 * singleton. It then merges the attempts the server returns into the local attempt records.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.databasemodels.QuestionModel;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SyncDataProvider;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.PaperParameter;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Question;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Section;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperAllocated;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.PaperUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.TimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the navigation state for one paper attempt, which is identified by the upr, paper and user
 * ids from the launching intent. Each query method reads the database again instead of caching, so
 * results always reflect the latest saved records.
 */
class AssessmentModel {
    private IOnAssessmentListener mListener;
    private Context mContext;

    /**
     * Set to 1 in the constructor; nothing in this class reads or changes it afterwards.
     */
    public int attemptUnderSync;
    /**
     * Primary key of the local UserPaperRecord for this attempt; it is -1 when the intent lacks
     * the extra, and then every findById on it returns null.
     */
    private long mUprId;
    private long mPaperId;
    private int mUserId;
    /**
     * Type of the question most recently built by GetQuestionData, and the value getQuestionType
     * returns.
     */
    private int mCurrentQuestionType;
    /**
     * Id of the allocation last loaded by GetQuestionData; saveAnswer writes to it, so an answer
     * must be saved before the next question is fetched.
     */
    private long mUpaId;
    private String mPaperName;

    /**
     * Zero-based index of the current section among the paper's sections; updateTimeStamp
     * increments it when a section ends.
     */
    private int mSectionCount;
    /**
     * Zero-based index of the next allocation to load within the current section; after a question
     * is shown it points one past that question.
     */
    private int mOffset;

    /**
     * Missing numeric extras default to -1, and paper_name may be null. The sections argument sets
     * the starting section index rather than a count.
     */
    AssessmentModel(AssessmentPresenter listener, Context context, Intent intent, int sections) {
        mListener = listener;
        mContext = context;
        mPaperId = intent.getLongExtra("paper_id", -1);
        mUprId = intent.getLongExtra("upr_id", -1);
        mUserId = intent.getIntExtra("user_id", -1);
        mPaperName = intent.getStringExtra("paper_name");
        mOffset = 0;
        attemptUnderSync = 1;

        mSectionCount = sections;
    }

    /**
     * Only the first PaperParameter row for the paper is used; when there is none, the listener is
     * never told any instructions.
     */
    void setInstructions() {
        List<PaperParameter> parameters = PaperParameter.find(PaperParameter.class, "regular_paper_id=?", String.valueOf(mPaperId));
        if (parameters.isEmpty()) return;
        mListener.setTestInstructions(parameters.get(0).instruction);
    }

    /**
     * Reports whether going back to earlier questions is allowed, taken from the first parameter
     * row's backTracing flag; with no row it returns false.
     */
    boolean getPrevpreference() {
        List<PaperParameter> parameters = PaperParameter.find(PaperParameter.class, "regular_paper_id=?", String.valueOf(mPaperId));

        if (parameters.isEmpty()) return false;

        return parameters.get(0).backTracing != 0;
    }

    /**
     * Any nonzero mandatoryMode counts as mandatory; with no parameter row the paper is treated as
     * not mandatory.
     */
    public boolean isMandatory() {
        List<PaperParameter> parameters = PaperParameter.find(PaperParameter.class, "regular_paper_id=?", String.valueOf(mPaperId));
        if (parameters.isEmpty()) return false;

        return parameters.get(0).mandatoryMode != 0;
    }

    /**
     * With at least one section, mSectionCount must be below the number of sections, or get throws
     * IndexOutOfBoundsException. With no sections, both values passed to the listener are null.
     */
    void setSectionInstructions() {
        List<Section> sections = Section.find(Section.class, "regular_paper_id=?", String.valueOf(mPaperId));

        if (sections.isEmpty()) {
            mListener.setSectionInstructions(null, null);
        } else {
            mListener.setSectionInstructions(sections.get(mSectionCount).instructions, sections.get(mSectionCount).name);
        }
    }

    /**
     * Counts every section of the paper. It does not depend on mSectionCount.
     */
    public int getSectionsCount() {
        return Section.find(Section.class, "regular_paper_id=?", String.valueOf(mPaperId)).size();
    }

    String getPaperName() {
        return mPaperName;
    }

    /**
     * Returns -1 when the paper has no parameter row, so callers must check for it before using
     * the value as a duration.
     */
    int getDuration() {
        List<PaperParameter> paperParameters = PaperParameter.find(PaperParameter.class, "regular_paper_id=?", String.valueOf(mPaperId));
        if (paperParameters.isEmpty()) return -1;
        return paperParameters.get(0).duration;
    }

    /**
     * Marks the attempt record with status 2 and stamps updated with the start time. If the record
     * is missing, the user is asked to log out and nothing is saved.
     */
    void startTest() {
        long startTime = TimeUtils.getTime();

        UserPaperRecord record = UserPaperRecord.findById(UserPaperRecord.class, mUprId);
        if (record != null) {
            record.status = 2;
            record.updated = startTime;
            record.save();
        } else {
            mListener.showToast("Some problem occurred. Please Logout and try again!");
        }
    }

    /**
     * Both end checks run before the question is loaded, while mOffset is still the index of the
     * question about to be shown. For example, at offset 0 in a section with one allocation, it is
     * both first and last, so Prev is hidden and Next shows the submit label.
     */
    void fetchQuestion() {
        if (IsLastQuestion()) {
            mListener.setNext(mContext.getString(R.string.submit));
            mListener.setLastQuestion();
        } else {
            mListener.setNext("Next Question");
            mListener.setNotLastQuestion();
        }

        if (IsFirstQuestion()) {
            mListener.hidePrev(true);
            mListener.setFirstQuestion();
        } else {
            mListener.hidePrev(false);
            mListener.setNotFirstQuestion();
        }

        // A null result means a lookup failed and a toast has been shown. Returning here leaves
        // mOffset unchanged, so the next call retries the same index.
        JSONObject data = GetQuestionData();
        if (data == null) return;

        Log.d("LMSAPP", "data: " + data);

        try {
            if(data.getString("section_name") != null) {
                mListener.setSectionName(data.getString("section_name"));
            } else {
                mListener.setSectionName("No section name");
            }

            // The label is one-based and is built before the increment below: offset 0 gives
            // "Question 1".
            String questionNumber = "Question " + String.valueOf(mOffset + 1);
            mListener.setQuestionNumber(questionNumber);
            mListener.setQuestion(data.getString("question_text"));
            mListener.setQuestionType(data.getString("question_type_string"));
            String questionTypeSpecificInstruction = "";
            // Question type 3 gets an extra instruction; every other type gets an empty one, which
            // clears any instruction left over from the previous question.
            if (data.getInt("question_type") == 3) {
                questionTypeSpecificInstruction = "Put white in the same sequence as the question is asked";
            }
            mListener.setQuestionTypeSpecificInstruction(questionTypeSpecificInstruction);
            // Hands the type, question id and allocation id to the listener so it can render the
            // matching answer widgets.
            mListener.displayAnswers(data.getInt("question_type"), data.getLong("question_id"), data.getLong("upa_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Advancing after display keeps the rule that mOffset points one past the question on
        // screen.
        mOffset++;
        mListener.setNextEnable(true);
    }

    /**
     * -99 stands for "record not found" and is distinct from any status this class writes.
     */
    public int getCurrentStatus() {
        UserPaperRecord record = UserPaperRecord.findById(UserPaperRecord.class, mUprId);
        if (record == null) return -99;

        return record.status;
    }

    /**
     * Silently does nothing if the attempt record is missing.
     */
    public void setPaperStatus(int status) {
        UserPaperRecord record = UserPaperRecord.findById(UserPaperRecord.class, mUprId);
        if (record == null) return;
        Log.d("AssessmentModel::setPaperStatus:uprId", String.valueOf(record.uprId));
        record.status = status;
        record.save();
    }

    /**
     * The end time is wall-clock seconds, because milliseconds are divided by 1000. Other
     * timestamps in this class come from TimeUtils.getTime instead.
     */
    public void setEndtime() {
        UserPaperRecord record = UserPaperRecord.findById(UserPaperRecord.class, mUprId);
        if (record == null) return;
        long endtime = System.currentTimeMillis() / 1000;
        Log.d("AssessmentModel::setPaperStatus:uprId", String.valueOf(record.uprId));
        record.endTime = endtime;
        record.save();
    }

    /**
     * Because mOffset points one past the shown question, going back one question means stepping
     * back two and then re-advancing after display. For example, with "Question 3" shown (mOffset
     * 3), this loads index 1, shows "Question 2" and leaves mOffset at 2.
     */
    public void fetchPrevQuestion() {
        // The caller must ensure a previous question exists; from the first question this would
        // make mOffset negative.
        mOffset -= 2;

        if (IsLastQuestion()) {
            Log.d("LMSAPP", "Reached last question with prev button. A MIRACLE!");
            mListener.setNext(mContext.getString(R.string.submit));
            mListener.setLastQuestion();
        } else {
            mListener.setNext("Next Question");
            mListener.setNotLastQuestion();
        }

        if (IsFirstQuestion()) {
            mListener.hidePrev(true);
            mListener.setFirstQuestion();
        } else {
            mListener.hidePrev(false);
            mListener.setNotFirstQuestion();
        }

        JSONObject data = GetQuestionData();
        if (data == null) return;

        Log.d("LMSAPP", "data: " + data);

        try {
            if(data.getString("section_name") != null) {
                mListener.setSectionName(data.getString("section_name"));
            } else {
                mListener.setSectionName("No section name");
            }

            String questionNumber = "Question " + String.valueOf(mOffset + 1);
            mListener.setQuestionNumber(questionNumber);
            mListener.setQuestion(data.getString("question_text"));
            mListener.setQuestionType(data.getString("question_type_string"));
            String questionTypeSpecificInstruction = "";
            if (data.getInt("question_type") == 3) {
                questionTypeSpecificInstruction = "Put white in the same sequence as the question is asked";
            }
            mListener.setQuestionTypeSpecificInstruction(questionTypeSpecificInstruction);
            mListener.displayAnswers(data.getInt("question_type"), data.getLong("question_id"), data.getLong("upa_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Re-advances past the question just shown, as fetchQuestion does. Both navigation buttons
        // are then enabled, since at least one question lies on each side or Submit follows.
        mOffset++;
        mListener.setNextEnable(true);
        mListener.setPrevEnable(true);
    }

    /**
     * Counts the allocations of this attempt in the current section only, not across the whole
     * paper.
     */
    public int getTotalQuestions() {
        long sectionId = GetSectionId();
        List<UserPaperAllocated> upaList = UserPaperAllocated.find(UserPaperAllocated.class, "upr_id=? and section_id=?", String.valueOf(mUprId), String.valueOf(sectionId));
        return upaList.size();
    }

    /**
     * Finds the section at index mSectionCount by ordering the paper's sections with LIMIT 1
     * OFFSET. On no match it shows a toast and returns -1, and the later allocation query with
     * section_id -1 then finds nothing.
     */
    private long GetSectionId() {
        List<Section> sections = Section.find(Section.class, "regular_paper_id=? LIMIT 1 OFFSET ?", String.valueOf(mPaperId), String.valueOf(mSectionCount));
        Log.d("LMSAPP", "Sections found: " + sections.size());
        if (sections.isEmpty()) {
            mListener.showToast("No sections found");
            Log.d("LMSAPP", "No sections found.");
            return -1;
        }

        Section section = sections.get(0);
        Log.d("LMSAPP", "Section name: " +section.name + " Id: " + section.getId());
        return section.getId();
    }

    private JSONObject GetQuestionData() {
        // Id of the current section of the paper
        long sectionId = GetSectionId();

        // Fetches only the allocation at position mOffset within this attempt and section. An
        // empty result means the offset has passed the last question.
        List<UserPaperAllocated> upaList = UserPaperAllocated.find(UserPaperAllocated.class, "upr_id=? and section_id=? LIMIT 1 OFFSET ?", String.valueOf(mUprId), String.valueOf(sectionId), String.valueOf(mOffset));
        if (upaList.isEmpty()) {
            mListener.showToast("UPA not found");
            return null;
        }
        UserPaperAllocated upa = upaList.get(0);

        Log.d("LMSAPP", "UPA question Id: " + upa.questionId);
        Question question = Question.findById(Question.class, upa.questionId);
        if (question == null) {
            mListener.showToast("Question not found");
            return null;
        }

        // The section is read from the allocation's own sectionId, not from the index lookup
        // above, though both are expected to match.
        Section section = Section.findById(Section.class, upa.sectionId);
        if (section == null) {
            mListener.showToast("Section not found");
            return null;
        }

        JSONObject data = new JSONObject();
        try {
            // Recording the allocation id here is what ties a later saveAnswer call to the
            // question now being built.
            mUpaId = upa.getId();
            data.put("upa_id", upa.getId());
            data.put("section_id", section.getId());
            data.put("section_name", section.name);
            if(section.instructions != null){
                data.put("section_instructions", section.instructions);
            }
            data.put("question_id", question.getId());
            // The question text goes through the fill-in-the-blank renderer before it reaches the
            // listener.
            data.put("question_text", QuestionModel.renderFITBQuestionString(question.text));
            data.put("question_type_string", QuestionModel.getReadableQuestionType(question.type));
            mCurrentQuestionType = question.type;
            data.put("question_type", mCurrentQuestionType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Looks one position ahead: if no allocation exists at mOffset + 1, the question at mOffset is
     * the section's last. For example, with 5 allocations and mOffset 4, offset 5 is empty, so it
     * returns true.
     */
    private boolean IsLastQuestion() {
        long sectionId = GetSectionId();
        List<UserPaperAllocated> upaList = UserPaperAllocated.find(UserPaperAllocated.class, "upr_id=? and section_id=? LIMIT 1 OFFSET ?", String.valueOf(mUprId), String.valueOf(sectionId), String.valueOf(mOffset + 1));
        return upaList.isEmpty();
    }

    /**
     * Uses only the in-memory offset, so it needs no database query.
     */
    private boolean IsFirstQuestion() {
        return mOffset == 0;
    }

    /**
     * Closes the current section: it sets status 4 and both end and updated times, then moves
     * mSectionCount to the next section and notifies the listener. The catch also absorbs the
     * NullPointerException raised when the record is missing, so the section still advances in
     * that case.
     */
    void updateTimeStamp() {
        long endTime = TimeUtils.getTime();
        try {
            UserPaperRecord record = UserPaperRecord.findById(UserPaperRecord.class, mUprId);
            record.status = 4;
            record.endTime = endTime;
            record.updated = endTime;
            record.save();
        } catch (Exception e) {
        }
        mSectionCount++;
        mListener.sectionCompleted();
    }

    /**
     * Reads the session token from shared preferences on every call, so a token refreshed
     * elsewhere is picked up.
     */
    private String GetToken() {
        return new SharedPreferenceManager(mContext).getToken();
    }

    /**
     * Builds the forward-sync payload: the stored token, an empty course array and the user's
     * unsynced paper data. It then posts that payload, and the result arrives later through
     * onSuccess or onError.
     */
    void forwardSync() {
        mListener.setStatus(null,R.string.after_assessment_sync);

        // These records are read only for logging; they are listed newest attempt first for this
        // user and this attempt's training object.
        List<UserPaperRecord> all =  UserPaperRecord.findWithQuery(UserPaperRecord.class, "SELECT * FROM user_paper_record WHERE user_id = ? and training_object_id = ? ORDER BY attempt DESC",
                String.valueOf(mUserId),String.valueOf(getTrainingObjectId()));
        if(all.size()==0){
            Log.d("AM::id:","No Data");
        }
        for(int i=0;i<all.size(); i++) {
            Log.d("AM::id:",String.valueOf(all.get(i).uprId));
            Log.d("AM::mobile:",String.valueOf(all.get(i).mobile_id));
            Log.d("AM::status:",String.valueOf(all.get(i).status));
        }

        JSONArray coursesData = new JSONArray();
        JSONArray papersData = SyncDataProvider.getUnsyncedPaperData(mUserId);

        Log.d("LMSAPP", "courseData: " + coursesData);
        Log.d("LMSAPP", "paperData: " + papersData);

        JSONObject syncData = new JSONObject();
        try {
            syncData.put("token", GetToken());
            syncData.put("courseData", coursesData);
            syncData.put("paperData", papersData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UploadSyncData(syncData);
    }

    /**
     * Returns without calling either listener when no domain is configured, so the caller gets no
     * callback at all.
     */
    private void UploadSyncData(JSONObject data) {
        Log.d("LMSAPP", "sync data: " + data);

        String url = LMP.getInstance().getDomainName();
        if (url == null) {
            Log.d("LMSAPP", "No url");
            return;
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // Content-Length is the byte count of the JSON text in the platform default charset.
        headers.put("Content-Length", Integer.toString(data.toString().getBytes().length));
        headers.put("Content-Language", "en-US");

        // The request runs asynchronously, and the listener's callbacks are invoked later, when
        // Volley delivers the response or error.
        LMP.getInstance().getJSONObject(
                Request.Method.POST,
                url + "/index.php?r=mobile/api/jxForwardSync",
                data,
                headers,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("LMSAPP", "Assessment UploadSync Success: " + response);
                        mListener.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("LMSAPP", "Assessment UploadSync Error: " + error.toString());
                        mListener.onError(error);
                    }
                }
        );
    }


/**
 * Posts the token and training object id to fetch the server's record of earlier attempts. The
 * listener gets the raw response on success, or the error message on failure.
 */
public void fetchPreviousAttempts(long trainingObjectId) throws JSONException{
    String url = LMP.getInstance().getDomainName();

    JSONObject object = new JSONObject();
    try {
        object.put("token", GetToken());
        object.put("trainingObjectId", trainingObjectId);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Content-Length", Integer.toString(object.toString().getBytes().length));
        headers.put("Content-Language", "en-US");

        LMP.getInstance().getJSONObject(
                Request.Method.POST,
                url + "/index.php?r=mobile/api/jxGetPaperPreviousAttempts",
                object,
                headers,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A JSONException thrown by the listener while handling the response is
                        // caught here and printed.
                        try {
                            Log.d("LMSAPP", "previous attempt api Response: " + response);
                            mListener.onDownloadPaperSuccess(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mListener.onDownloadPaperError(error.getMessage());
                    }
                });
    } catch (JSONException e) {
        e.printStackTrace();
        }
    }


    /**
     * Both "course" and "paper" flags must be present in the response, or getBoolean throws
     * JSONException to the caller. The flags pass to SyncDataProvider, which marks this user's
     * data for the given training object.
     */
    public void setSync(JSONObject response, long trainingObjectId) throws JSONException{
        boolean courses_synced_successfully = response.getBoolean("course");
        boolean papers_synced_successfully = response.getBoolean("paper");
        boolean marked =  SyncDataProvider.setSynced(courses_synced_successfully,papers_synced_successfully, mUserId,  trainingObjectId);
        if(!marked){
            Log.d("LMSAPP", "could not mark sync data");
        }
    }

    int getQuestionType() {
        return mCurrentQuestionType;
    }

    /**
     * Stores the answer string on the allocation loaded by the last fetch and stamps its updated
     * time. If that allocation no longer exists, it shows a toast instead.
     */
    void saveAnswer(String answer) {
        UserPaperAllocated upa = UserPaperAllocated.findById(UserPaperAllocated.class, mUpaId);

        if (upa == null) {
            mListener.showToast("Upa not found");
            return;
        }

        upa.markedAnswers = answer;
        upa.updated = TimeUtils.getTime();
        upa.save();
    }

    /**
     * Reads the COLOR_THEME preference value and parses it with Color.parseColor, which throws
     * IllegalArgumentException on an unrecognised colour string. It returns -1 when no preference
     * is stored.
     */
    public int getThemeColor() {
        final List<Preference> preferenceList = Preference.find(Preference.class, "variable=?", "COLOR_THEME");
        if (preferenceList.size() > 0) {
            //Accessing the actual value and using it
            return Color.parseColor(preferenceList.get(0).value);
        }
        return -1;
    }

    /**
     * Each paper is parsed on its own, so a malformed entry is logged and skipped while the rest
     * are still processed.
     */
    public void saveAssessmentSessions(int userId, JSONArray regularPapers, List<Integer> counts, int paperType) {
        for (int i = 0; i < regularPapers.length(); i++) {
            try {
                parseAssessmentSessionData(userId, regularPapers.getJSONObject(i),paperType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The entry must carry id and training_object_id, or a JSONException skips it. The name read
     * here is only used in the log line, and stays empty when session_name is present.
     */
    public void parseAssessmentSessionData(int userId, JSONObject jsonObject, int paperType) {
        try {
            jsonObject.getInt("id");
            String regularPaperName = "";
            if (jsonObject.has("session_name")) {
                jsonObject.getString("session_name");
            } else {
                regularPaperName = jsonObject.getString("name");
            }
            int trainingObjectId = jsonObject.getInt("training_object_id");

            JSONArray previousAttempts = null;

            // Attempts are merged only when the entry includes a previous_attempts array.
            if (jsonObject.has("previous_attempts")) {
                previousAttempts = jsonObject.getJSONArray("previous_attempts");
            }
                if (previousAttempts != null) {
                    saveAttemptForPaper(trainingObjectId, previousAttempts, userId);
                    Log.d("LMSAPP", "Previous attempt saved for " + regularPaperName);
                }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges each server attempt into the local records, matching on training object and attempt
     * number. A match is updated in place; otherwise a new record is created. Each attempt sits in
     * its own try, so a missing key skips only that attempt.
     */
    private void saveAttemptForPaper(int trainingObjectId, JSONArray previousAttempts, int userId) throws JSONException {


        for (int i = 0; i < previousAttempts.length(); i++){



            try{
                JSONObject attemptsObject = previousAttempts.getJSONObject(i);
                // Matching does not filter by user, so any local record with the same training
                // object and attempt number is treated as the same attempt.
                List<UserPaperRecord> uprList = UserPaperRecord.find(UserPaperRecord.class, "training_object_id=? AND attempt=?", String.valueOf(trainingObjectId), String.valueOf(attemptsObject.getInt("attempt")));
                if (uprList.size() > 0) {

                    Log.d("LMSAPP","Records found in Assesment Model: " + uprList.get(0).uprId);


                    // saving details of records


                    uprList.get(0).startTime = attemptsObject.getLong("start_time");
                    // Created and updated below are taken from start_time.
                    uprList.get(0).endTime = attemptsObject.getLong("end_time");
                    // Status rule for an existing record: when mobile_id is not -1, a server
                    // status of 0 or 1 becomes -1 locally and any other server status leaves the
                    // local one unchanged. When mobile_id is -1, the server status is copied. For
                    // example, mobile_id 5 with status 1 gives -1, while mobile_id 5 with status 3
                    // keeps the old value.
                    int serverStatus = attemptsObject.getInt("uprStatus");
                    // logic to mark inProgress papers

                    if(attemptsObject.getLong("mobile_id") != -1){
                         if(serverStatus == 0 || serverStatus == 1){
                             uprList.get(0).status = -1;
                         }
                    } else {
                        uprList.get(0).status = attemptsObject.getInt("uprStatus");
                    }



                    // Created and updated are both set from start_time, so the server's own
                    // created and updated values are not used for existing records.
                    uprList.get(0).created = attemptsObject.getLong("start_time");
                    uprList.get(0).updated = attemptsObject.getLong("start_time");
                    uprList.get(0).previousScore = attemptsObject.getString("score");
                    uprList.get(0).result = attemptsObject.getString("status");
                    uprList.get(0).save();
                } else {


                    Log.d("LMSAPP", "No record found, saving the attempt no. " + attemptsObject.getInt("attempt") + " with status: " +
                            attemptsObject.getString("uprStatus"));

                    Log.d("LMSAPP", "No record found, id: "+attemptsObject.getLong("upr_id") + " status = "
                            +attemptsObject.getString("status"));
                    // in progress attempt check for upa array and save upa data to be presented to user
                    if((attemptsObject.getInt("uprStatus") == 0|| attemptsObject.getInt("uprStatus") == -1)  && attemptsObject.getLong("mobile_id") != -1 ){

                        if(attemptsObject.has("upaData")){

                            UserPaperRecord uprRecord = new UserPaperRecord();
                            Log.d("PaperUtils::SaveUPR", "new");
                            // The local primary key is forced to the server's upr_id, so the
                            // allocations parsed below, which are keyed by that id, link to this
                            // record.
                            uprRecord.setId(attemptsObject.getLong("upr_id"));
                            uprRecord.uprId = attemptsObject.getLong("upr_id");
                            uprRecord.userId = userId;
                            uprRecord.trainingObjectId = trainingObjectId;
                            uprRecord.mobile_id = attemptsObject.getLong("mobile_id");
                            uprRecord.attempt = attemptsObject.getInt("attempt");
                            uprRecord.startTime = 0;
                            uprRecord.endTime = 0;
                            // Saved as unsynced with status -1 and zeroed start and end times, so
                            // the attempt can be resumed locally.
                            uprRecord.status = -1;
                            uprRecord.score = 0;
                            uprRecord.totalScore = -1;
                            uprRecord.passingScore = attemptsObject.getDouble("passing_score");
                            uprRecord.synced = 0;
                            uprRecord.maxScore = attemptsObject.getInt("maxscore");
                            uprRecord.previousScore = attemptsObject.getString("score");
                            uprRecord.result = attemptsObject.getString("status");
                            uprRecord.created = attemptsObject.getLong("created");
                            uprRecord.updated = attemptsObject.getLong("updated");
                            uprRecord.save();
                            // save upa
                            JSONArray upaDataList = attemptsObject.getJSONArray("upaData");
                            // Stores the attempt's allocated questions, and any answers they
                            // carry, under the server upr_id.
                            PaperUtils.ParseUPAData(attemptsObject.getLong("upr_id"), upaDataList);

                        }

                    } else {
                        // Any other new attempt is stored as already synced, with score 0, and
                        // keeps the server status, times and result.
                        UserPaperRecord uprRecord = new UserPaperRecord(
                                attemptsObject.getLong("upr_id"), //id
                                userId, //user_id
                                attemptsObject.getLong("mobile_id"), // mobile_id
                                trainingObjectId, //training_object_id
                                attemptsObject.getInt("attempt"), // attempt
                                attemptsObject.getLong("start_time"), // startime
                                attemptsObject.getLong("end_time"), //endtime
                                0, // score
                                attemptsObject.getInt("uprStatus"), // status
                                0, // totalScore
                                attemptsObject.getInt("maxscore"), //maxscore
                                attemptsObject.getDouble("passing_score"), // passingScore
                                1, // synced
                                attemptsObject.getLong("created"), //created
                                attemptsObject.getLong("updated"), // updated
                                attemptsObject.getString("score"), // previous score
                                attemptsObject.getString("status") // result

                        );
                        uprRecord.save();

                    }


                }
            } catch (JSONException e){
                e.printStackTrace();
            }

        }

        // This check only logs results. It lists the records for this model's own user and
        // training object, not the trainingObjectId argument.
        List<UserPaperRecord> all =  UserPaperRecord.findWithQuery(UserPaperRecord.class, "SELECT * FROM user_paper_record WHERE user_id = ? and training_object_id = ? ORDER BY attempt DESC",
                String.valueOf(mUserId),String.valueOf(getTrainingObjectId()));
        if(all.size()==0){
            Log.d("AM::id:","No Data");
        }
        for(int i=0;i<all.size(); i++) {
            Log.d("AMafter::id:", String.valueOf(all.get(i).uprId));
            Log.d("AMafter::mobile:", String.valueOf(all.get(i).mobile_id));
            Log.d("AMafter::status:", String.valueOf(all.get(i).status));
        }

    }

    /**
     * Sets the offset to 0, so the next fetchQuestion loads the first allocation of the current
     * section.
     */
    public void resetQuestionOffset() {
        mOffset = 0;
    }

    long getUserID() {
        return mUserId;
    }

    /**
     * The training object comes from this attempt's record. It is -1 when the record is missing,
     * and a query on -1 matches nothing.
     */
    long getTrainingObjectId() {
        UserPaperRecord userPaperRecord = UserPaperRecord.findById(UserPaperRecord.class, mUprId);
        if (userPaperRecord != null)
            return userPaperRecord.trainingObjectId;
        else
            return -1;
    }

    //
    // Interface
    //
    interface IOnAssessmentListener {
        /**
         * Implemented by the presenter, which receives every display update and network result
         * this model produces.
         */
        void showToast(String message);

        void setTestInstructions(String instructions);

        void hidePrev(boolean state);

        void setSectionInstructions(String instructions, String name);

        void setStatus(String status, int status_id);

        void setNext(String next);

        void setFirstQuestion();

        void setNotFirstQuestion();

        void setLastQuestion();

        void setNotLastQuestion();

        void setSectionName(String name);

        void setQuestionNumber(String number);

        void setQuestion(String question);

        void setQuestionType(String type);

        void setQuestionTypeSpecificInstruction(String instruction);

        /**
         * The arguments come straight from the JSON that GetQuestionData builds for the current
         * allocation.
         */
        void displayAnswers(int questionType, long questionId, long upaId);

        void setNextEnable(boolean state);

        void setPrevEnable(boolean state);

        void onSuccess(JSONObject data);

        void onError(VolleyError error);

        void testCompleted();

        void sectionCompleted();

        //to get previous attempts
        void onDownloadPaperError(String message);

        /**
         * May throw JSONException; fetchPreviousAttempts catches it inside its response callback.
         */
        void onDownloadPaperSuccess(JSONObject data) throws JSONException;

        /**
         * Navigation entry points on the listener side; the model's own resetQuestionOffset and
         * fetchPrevQuestion do the offset work.
         */
        void resetQuestionOffset();

        void fetchPrevQuestion();
    }
}
