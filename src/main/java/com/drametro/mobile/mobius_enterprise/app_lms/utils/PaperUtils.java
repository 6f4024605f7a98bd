/*
 * Downloads an assessment paper for a user and training object from the server and stores it in
 * local database tables, then reads those tables back to build the paper's display model and
 * status summary. On a successful download, the attempt record is saved first, then its allocated
 * questions, and each new question with its answers or match pairs, before the listener is told.
 * Server ids are used as local primary keys, so findById matches server rows, and existing
 * allocations, questions, answers and pairs are left unchanged. updateUpr later marks a downloaded
 * attempt as started. getPaperModel merges paper metadata with a status JSON built from queries
 * over attempt records filtered by status and end time; all stored times are Unix seconds.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnAssessmentListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.PaperModel;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Answer;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.MatchPair;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Paper;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.PaperParameter;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Question;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectPaper;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperAllocated;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaperUtils {
    /**
     * Divisor that turns System.currentTimeMillis() into the whole seconds kept in every created,
     * updated, start and end field this class writes.
     */
    public static final int MILLIS_PER_SECOND = 1000;
    /**
     * The placeholder GetPaperStatusInfo writes for the numeric fields when no record is
     * downloaded.
     */
    public static final int NOT_AVAILABLE = -9999;
    /**
     * Private so the class is used only through its static methods.
     */
    private PaperUtils()
    {

    }
    /**
     * Starts the first record for this user and training object whose status is -1, the value
     * SaveUPR gives a freshly downloaded attempt. It stamps startTime and updated with the current
     * second, saves, and clears the marked answers of its allocations. It returns the record's id,
     * or -1 when no such record exists and nothing is changed.
     */
    public static long updateUpr(int userId, long trainingObjectId) {
        Log.d("PaperUtils::updateUpr","inside");
        List<UserPaperRecord> uprList = UserPaperRecord.find(UserPaperRecord.class, "user_id=? and " +
                        "training_object_id=? AND status = -1",
                String.valueOf(userId), String.valueOf(trainingObjectId));
        if (uprList.isEmpty()) {
            Log.d("PaperUtils::updateUpr","empty");
            return -1;
        }

        UserPaperRecord record = uprList.get(0);
        record.startTime = System.currentTimeMillis() / MILLIS_PER_SECOND;
        if (record.status == 1) {
            record.status = 0;
        }
        record.updated = System.currentTimeMillis() / MILLIS_PER_SECOND;
        Log.d("PaperUtils::updateUpr","startEnd updated");

        record.save();
        UpdateUpa(record.getId());

        return record.getId();
    }

    /**
     * Clears markedAnswers on every allocation linked to the given record and stamps each with the
     * current second, so a newly started attempt begins with no answers. An empty result leaves
     * nothing to do.
     */
    private static void UpdateUpa(long uprId)
    {
        Log.d("PaperUtils::UpdateUpa","inside");
        List<UserPaperAllocated> upaList = UserPaperAllocated.find(UserPaperAllocated.class,"upr_id=?",String.valueOf(uprId) );
        if(upaList.isEmpty())
        {
            return;
        }
        for(UserPaperAllocated upa : upaList)
        {
            upa.markedAnswers=null;
            upa.updated = System.currentTimeMillis() / MILLIS_PER_SECOND;
            upa.save();
        }

    }


    /**
     * Writes the given synced value onto the record with this local id and saves it. A missing id
     * is only logged.
     */
    public static void setAttemptSync(long  uprLocalId,int synced)
    {
        UserPaperRecord record = UserPaperRecord.findById(UserPaperRecord.class,uprLocalId);
        if (record==null) {
            Log.d("PaperUtils::setAttemptSync","empty");
            return;
        }
        record.synced = synced;
        record.save();
        Log.d("PaperUtils::setAttemptSync","set synced to "+synced);

    }

    /**
     * Posts the token and training object id to the paper-data endpoint. Volley calls back
     * asynchronously: a response goes to OnDownloadPaperDataSuccess and a network error goes to
     * listener.onAssessmentDownloadError, with the same position so the caller can match the
     * result to its item.
     */
    public static void downloadAssessment(final IOnAssessmentListener listener, final int position , String url, String token, final long trainingObjectId, final int userId) {

        JSONObject ob = new JSONObject();
        try {
            ob.put("token", token);
            ob.put("training_object_id", trainingObjectId);

            Log.d("LMSAPP", ob.toString());
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            // Length is the byte count of the JSON text in the platform's default charset.
            headers.put("Content-Length", Integer.toString(ob.toString().getBytes().length));
            headers.put("Content-Language", "en-US");

            LMP.getInstance().getJSONObject(Request.Method.POST,
                    url + "/index.php?r=mobile/api/jxGetPaperData",

                    ob, headers,

                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("LMSAPP", "response: " + response);
                            OnDownloadPaperDataSuccess(listener, position, trainingObjectId, userId, response);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("LMSAPP", "DownloadPaperData ErrorResponse: " + error.getMessage());
                            listener.onAssessmentDownloadError(position, error.getMessage());

                        }
                    });

        } catch (JSONException e) {
            // Only building the JSON body can throw here; in that case no request is sent and the
            // listener is never called.
            e.printStackTrace();
        }

    }

    /**
     * A response with error "1" passes msg.system to the listener as the status. Any other value
     * causes the data to be stored before uprData is passed on, so the listener can read the saved
     * rows. If "error" or the expected objects are missing, the JSONException is printed and the
     * listener is not called.
     */
    private static void OnDownloadPaperDataSuccess(IOnAssessmentListener listener, int position, long trainingObjectId, int userId, JSONObject response) {
        try {
            Log.d("LMSAPP", "response: " + response);
            if (response.getString("error").equalsIgnoreCase("1")) {
                JSONObject msgObject = response.getJSONObject("msg");
                listener.updateAssessmentStatus(position, msgObject.getString("system"));

            } else {
                JSONObject dataObject = response.getJSONObject("data");
                Log.d("LMSAPP", "response: " + dataObject);
                SaveAssessmentData(trainingObjectId, userId, dataObject);
                listener.updateAssessmentStatus(position, dataObject.getJSONObject("uprData"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the attempt record before its allocations, because each allocation stores the record
     * id taken from the same uprData object. If uprData or upaData is missing, the rest is
     * skipped.
     */
    private static void SaveAssessmentData(long trainingObjectId, int userId, JSONObject dataObject) {
        try {
            JSONObject uprObject = dataObject.getJSONObject("uprData");
            SaveUPR(userId, trainingObjectId, uprObject);
            JSONArray upaArray = dataObject.getJSONArray("upaData");
            ParseUPAData(uprObject.getLong("id"), upaArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the server's attempt under its own id. Both branches assign the same values, so a
     * re-download overwrites an existing record. Status returns to -1, start and end times to 0,
     * score to 0, totalScore to -1 and synced to 0, while the scores, attempt and result are
     * refreshed from the server.
     */
    private static void SaveUPR(int userId, long trainingObjectId, JSONObject uprObject) {
        try {
            long uprId = uprObject.getLong("id");
            Log.d("PaperUtils::SaveUPR","inside");
            UserPaperRecord upr = UserPaperRecord.findById(UserPaperRecord.class, uprId);
            if (upr == null) {
                upr = new UserPaperRecord();

                Log.d("PaperUtils::SaveUPR","new");
                // The server id becomes the local primary key, which is what lets findById above
                // find this record on the next download.
                upr.setId(uprId);
                upr.uprId = uprId;
                upr.userId = userId;
                upr.trainingObjectId = trainingObjectId;
                upr.mobile_id = uprObject.getLong("mobile_id");
                upr.attempt = uprObject.getInt("attempt");
                upr.startTime = 0;
                upr.endTime = 0;
                upr.status = -1;
                upr.score = 0;
                upr.totalScore = -1;
                upr.passingScore = uprObject.getDouble("passing_score");
                upr.synced = 0;
                upr.maxScore = uprObject.getInt("max_score");
                upr.previousScore = uprObject.getString("previous_score");
                upr.result = uprObject.getString("result");
                upr.created = System.currentTimeMillis() / MILLIS_PER_SECOND;
                upr.updated = System.currentTimeMillis() / MILLIS_PER_SECOND;
                upr.save();
                Log.d("MVP_upa", "saved upr with id: " + upr.getId());
            } else {
                Log.d("PaperUtils::SaveUPR", "old");
                upr.setId(uprId);
                upr.uprId = uprId;
                upr.userId = userId;
                upr.trainingObjectId = trainingObjectId;
                upr.mobile_id = uprObject.getLong("mobile_id");
                upr.attempt = uprObject.getInt("attempt");
                upr.startTime = 0;
                upr.endTime = 0;
                upr.status = -1;
                upr.score = 0;
                upr.totalScore = -1;
                upr.passingScore = uprObject.getDouble("passing_score");
                upr.synced = 0;
                upr.maxScore = uprObject.getInt("max_score");
                upr.previousScore = uprObject.getString("previous_score");
                upr.result = uprObject.getString("result");
                upr.created = System.currentTimeMillis() / MILLIS_PER_SECOND;
                upr.updated = System.currentTimeMillis() / MILLIS_PER_SECOND;
                upr.save();
                Log.d("MVP_upa", "saved upr with id: " + upr.getId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each element has its own try, so one malformed allocation is skipped and the rest are still
     * saved.
     */
    public static void ParseUPAData(long uprId, JSONArray upaArray) {
        Log.d("MVP_upa", "parsing upa data: " + upaArray.toString());
        for (int i = 0; i < upaArray.length(); i++) {
            try {
                JSONObject upaObject = upaArray.getJSONObject(i);
                SaveUPA(uprId, upaObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Inserts an allocation only when its server id is not already stored. Its question is saved
     * only in that case, so an allocation that already exists never refreshes its question.
     */
    private static void SaveUPA(long uprId, JSONObject upaObject) {
        try {
            long upaId = upaObject.getLong("id");
            UserPaperAllocated upa = UserPaperAllocated.findById(UserPaperAllocated.class, upaId);
            if (upa == null) {
                upa = new UserPaperAllocated();
                upa.setId(upaId);
                upa.web_upaId = upaId;
                upa.uprId = uprId;
                upa.sectionId = upaObject.getLong("sectionID");
                upa.questionId = upaObject.getLong("questionID");
                upa.markedAnswers = null;

                upa.maxScore = upaObject.getInt("max_score");

                upa.created = System.currentTimeMillis() / MILLIS_PER_SECOND;
                upa.updated = System.currentTimeMillis() / MILLIS_PER_SECOND;
                upa.save();
                Log.d("MVP_upa", "saved upa with id: " + upa.getId());
                SaveQuestion(upaObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves a question under its server id together with its choices. An existing question is left
     * unchanged, along with its answers and pairs. The "answers" field holds JSON text that is
     * parsed into an array. Types 1, 2 and 7 produce Answer rows, type 3 produces MatchPair rows,
     * and any other type stores no children. Example: questionType 1 with mcqAnswerType 1 is saved
     * as type 7 and its answers go through SaveMcq.
     */
    private static void SaveQuestion(JSONObject qObj) {
        try {
            long qId = qObj.getLong("questionID");
            Question q = Question.findById(Question.class, qId);
            if (q == null) {
                q = new Question();
                q.setId(qId);
                q.text = qObj.getString("questionText");
                q.type = qObj.getInt("questionType");
                q.answerShuffle  = qObj.getInt("allow_shuffle");

                // an MCQ with answer type 1 is stored as type 7
                if(qObj.has("mcqAnswerType")) {
                    if(qObj.getInt("questionType")==1 && qObj.getInt("mcqAnswerType")==1) {
                        q.type = 7;
                    }
                }

                q.created = System.currentTimeMillis() / MILLIS_PER_SECOND;
                q.updated = System.currentTimeMillis() / MILLIS_PER_SECOND;
                q.save();
                Log.d("MVP_upa", "saved question with id: " + q.getId());

                if (q.type == 1 ||
                        q.type == 2 ||
                        q.type == 7) {
                    JSONArray answers = new JSONArray(qObj.getString("answers"));
                    SaveMcq(q.getId(), answers);
                }
                if (q.type == 3) {
                    JSONArray pairs = new JSONArray(qObj.getString("answers"));
                    SaveMtf(q.getId(), pairs);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A single try wraps the loop, so an element that is not an object ends the loop.
     * SaveMcqAnswer handles its own field errors, so a bad field skips only that answer.
     */
    private static void SaveMcq(long qId, JSONArray answers) {
        try {
            for (int i = 0; i < answers.length(); i++) {
                SaveMcqAnswer(qId, answers.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the answer under its server id only when it is absent, linked to the question id.
     */
    private static void SaveMcqAnswer(long qId, JSONObject aObj) {
        try {
            long aID = aObj.getLong("id");
            Answer a = Answer.findById(Answer.class, aID);
            if (a == null) {
                a = new Answer();
                a.setId(aID);
                a.questionId = qId;
                a.text = aObj.getString("answerText");
                a.created = System.currentTimeMillis() / MILLIS_PER_SECOND;
                a.updated = System.currentTimeMillis() / MILLIS_PER_SECOND;

                a.save();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Follows the same loop rule as SaveMcq: a non-object element stops the remaining pairs.
     */
    private static void SaveMtf(long qId, JSONArray pairs) {
        try {
            for (int i = 0; i < pairs.length(); i++) {
                SaveMatchPair(qId, pairs.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a match pair under its server id only when it is absent. The left and right ids are
     * kept as strings.
     */
    private static void SaveMatchPair(long qId, JSONObject jObj) {
        try {
            long mpId = jObj.getLong("id");
            MatchPair mp = MatchPair.findById(MatchPair.class, mpId);
            if (mp == null) {
                mp = new MatchPair();
                mp.setId(mpId);
                mp.questionId = qId;
                mp.leftId = jObj.getString("left_id");
                mp.answerLeft = jObj.getString("answer_left");
                mp.rightId = jObj.getString("right_id");
                mp.answerRight = jObj.getString("answer_right");
                mp.created = System.currentTimeMillis() / MILLIS_PER_SECOND;
                mp.updated = System.currentTimeMillis() / MILLIS_PER_SECOND;

                mp.save();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the display model by following training object, then TrainingObjectPaper, then Paper
     * (through regularPaperId), then PaperParameter. A missing link at any step returns null.
     * Status fields come from GetPaperStatusInfo, and a JSONException there leaves later fields
     * unset while still returning the model.
     */
    public static PaperModel getPaperModel(long training_object_id,int userId){
        // The '.' after ss is not a pattern letter, so each formatted date ends with a literal
        // dot. The device's default time zone applies.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.");
        //get TrainingObjectPaper from training object id
        TrainingObjectPaper top = GetTrainingObjectPaper(training_object_id);
        if(top==null) return null;
        //get Paper from regular paper id
        Paper paper = Paper.findById(Paper.class,top.regularPaperId);
        if(paper==null) return null;
        //get paper parameter from regular paper id
        PaperParameter params = GetPaperParameters(paper);
        if(params == null) return null;
        //get model
        PaperModel pmodel = new PaperModel();
        pmodel.setId(paper.getId());
        pmodel.setName(top.name);
        pmodel.setImageResource(R.drawable.quiz);
        pmodel.setDuration(params.duration);
        pmodel.setInstructions(params.instruction);
        pmodel.setEndTimeStamp(top.endTime);
        // The stored times are in seconds, so they are multiplied by 1000L, as a long, before Date
        // is built.
        pmodel.setEndDate(sdf.format(new Date(top.endTime*1000L)));
        pmodel.setStartDate(sdf.format(new Date(top.startTime*1000L)));
        pmodel.setTrainingObjectPaperId(top.getId());
        pmodel.setTrainingObjectId(training_object_id);
        pmodel.setMaxAttempts(params.max_attempts);

        //get status info
        JSONObject statusInfo = GetPaperStatusInfo(training_object_id,userId);

        if (statusInfo == null){ return null; }
        try {
            pmodel.setPaperProgressStatus(statusInfo.getBoolean("paperInProgress"));
            pmodel.setDownloaded(statusInfo.getBoolean("downloaded"));
            pmodel.setStatus(statusInfo.getString("status"));
            pmodel.setAttempt(statusInfo.getInt("attempt"));
            pmodel.setBestScore(statusInfo.getString("score"));
            Log.d("BestScore:",pmodel.getBestScore());
            pmodel.setResult(statusInfo.getString("result"));
            pmodel.setMaxScore(statusInfo.getInt("max_score"));
            pmodel.setPassingScore(statusInfo.getDouble("passing_score"));
            pmodel.setBestStatus(statusInfo.getString("best_status"));
            pmodel.setLastScore(statusInfo.getString("last_score"));


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pmodel;
    }

    /**
     * Takes the record with the highest attempt among those with a status outside -1 to 3 and a
     * non-zero end_time, and returns its result, or "Not Available" when there is none.
     */
    public static String GetLastAttemptResult(long trainingObjectId,int userId){
        String  result;
        List<UserPaperRecord> list= UserPaperRecord.findWithQuery(UserPaperRecord.class,"SELECT * FROM user_paper_record WHERE user_id=? and training_object_id=? AND status NOT IN (-1,0,1,2,3) AND end_time !=0 ORDER BY attempt DESC", String.valueOf(userId), String.valueOf(trainingObjectId));

        if(list.isEmpty())
        {
            result  = "Not Available";
        }
        else{
            result = list.get(0).result;
        }
        return result;

    }


    /**
     * Runs every query first, then fills one JSON object. The main record is GetInfo's highest
     * attempt of any status. When there is no record at all, fixed placeholders are written. A
     * JSONException returns null, which makes getPaperModel return null.
     */
    private static JSONObject GetPaperStatusInfo(long trainingObjectId,int userId){
        JSONObject obj = new JSONObject();
        //get upr
        UserPaperRecord upr = GetInfo(trainingObjectId,userId);
        //get result
        String result = GetLastAttemptResult(trainingObjectId,userId);
        //get last score
        String last_score = GetLastScore(trainingObjectId,userId);
        //get status


        boolean progress = getPaperStatus(trainingObjectId,userId);

        //Get Best Status
        String bestStatus= GetBestStatus(trainingObjectId,userId);

        //getting best score
        String highestScore = GetBestScore(trainingObjectId, userId);

        int attemptsMade = GetTotalAttemptsMade(trainingObjectId,userId);

        try {
            if(progress){
                Log.d("PaperUtils:progress","yes");
                obj.put("paperInProgress",true);
            }
            else{
                Log.d("PaperUtils:progress","no");
                obj.put("paperInProgress",false);
            }
            if(upr==null)
            {
                Log.d("LMSAPP","setDownloaded() set as a false here AssessmentSessionFragment"
                );
                obj.put("downloaded", false);
                obj.put("attempt", 0);
                obj.put("max_score", NOT_AVAILABLE);
                obj.put("result", "Not Available");
                obj.put("status", "Not Available");
                obj.put("last_score","-");
                obj.put("start_time",NOT_AVAILABLE);
                obj.put("passing_score",NOT_AVAILABLE);
                obj.put("best_status","Not Started");
                obj.put("score","-");
                Log.d("PaperUtils::best","Not Started");
            }
            else{

                Log.d("LMSAPP","setDownloaded() set as a true here AssessmentSessionFragment");
                obj.put("downloaded", true);
                obj.put("attempt", attemptsMade);
                obj.put("max_score", upr.maxScore);
                obj.put("result", result);

                obj.put("passing_score",upr.passingScore);
                obj.put("best_status",bestStatus);


                // Status is "Passed" only when the latest record's status is 1. Otherwise it is
                // "Not Started" while startTime is still 0, which is what SaveUPR leaves, and "-"
                // once updateUpr has stamped a start.
                if(upr.status==1)
                {
                    obj.put("status","Passed");
                }
                else
                {
                    if(upr.startTime==0)
                    {
                        obj.put("status","Not Started");
                    }
                    else
                    {
                        obj.put("status","-");
                    }
                }

                obj.put("last_score",last_score);
                // Both null (no qualifying records) and "N/A" (no numeric score) are shown as "-".
                if(highestScore==null) obj.put("score","-");
                else if (highestScore.equalsIgnoreCase("N/A")) obj.put("score","-");
                else obj.put("score", highestScore);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    /**
     * The highest previousScore among records with a status outside -1 to 3, with no end-time
     * filter. Returns null when there are none. A previousScore of "N/A" (no score yet, e.g. an
     * attempt not synced) is skipped, and "N/A" is returned when no record has a score. Scores
     * may be decimal text, such as "7.5"; the best one is returned as it was stored.
     */
    private static String GetBestScore(long trainingObjectId,int userId){
        double bscore;
        String best = "N/A";
        List<UserPaperRecord> list= UserPaperRecord.findWithQuery(UserPaperRecord.class,"SELECT * FROM user_paper_record WHERE user_id=? and training_object_id=? AND status NOT IN (-1,0,1,2,3)", String.valueOf(userId), String.valueOf(trainingObjectId));

        for(int i=0;i<list.size();i++){
            Log.d("Values:",String.valueOf(list.get(i).previousScore));
        }

        if(list.isEmpty())return null;
        else{
            bscore = -1;
            // Strict > keeps the first of equal scores. Example: "7.5", "N/A", "9" gives bscore -1
            // → 7.5 → 9 and returns "9". Parsing goes through Double, so previousScore must be
            // numeric text unless it is "N/A".
            for(UserPaperRecord item:list){
                if(item != null && !"N/A".equalsIgnoreCase(item.previousScore)){
                    double score = Double.parseDouble(item.previousScore);
                    if(score>bscore) {
                        bscore = score;
                        best = item.previousScore;
                    }
                }
            }
            return best;
        }
    }


    /**
     * Returns previousScore of the highest-attempt record with a status outside -1 to 3 and a
     * non-zero end_time, or "-" when there is none.
     */
    public static String GetLastScore(long trainingObjectId,int userId){
        String result;
        List<UserPaperRecord> list= UserPaperRecord.findWithQuery(UserPaperRecord.class,"SELECT * FROM user_paper_record WHERE user_id=? and training_object_id=? AND status NOT IN (-1,0,1,2,3) AND end_time != 0 ORDER BY attempt DESC", String.valueOf(userId), String.valueOf(trainingObjectId));

        if(list.isEmpty())
        {
            result  = "-";

        }
        else{
            result = list.get(0).previousScore;
        }
        return result;
    }

    /**
     * Counts records with a non-zero end_time whose status is outside -1 to 2. Unlike the other
     * queries, status 3 is counted here. The ORDER BY has no effect on the count.
     */
    public static int GetTotalAttemptsMade(long trainingObjectId,int userId){
        int count;
        List<UserPaperRecord> list= UserPaperRecord.findWithQuery(UserPaperRecord.class,"SELECT * FROM user_paper_record WHERE user_id=? and training_object_id=? AND status NOT IN (-1,0,1,2) AND end_time != 0 ORDER BY attempt DESC", String.valueOf(userId), String.valueOf(trainingObjectId));


        if(list.isEmpty()){
           count = 0;
        }
        else {
            count = list.size();
        }
        return count;

    }

    /**
     * Looks only at records with a status outside -1 to 3 and a non-zero end_time, with no empty
     * list meaning "Not Started".
     */
    public static String GetBestStatus(long trainingObjectId,int userId){
        Boolean passed, failed;
        passed = failed = false;


        List<UserPaperRecord> list = UserPaperRecord.find(UserPaperRecord.class, "user_id=? and " +
                        "training_object_id=? AND status NOT IN (-1,0,1,2,3) AND end_time != 0",
                String.valueOf(userId), String.valueOf(trainingObjectId));

        if (list.isEmpty()) return "Not Started";

        // The first "Passed" ends the scan. A null result or any other text is ignored. Example:
        // results Failed, null, Passed give "Passed". Failed and "Pending" give "Failed". Only
        // unknown texts give "Not Started".
        for (UserPaperRecord item : list) {
            if(item.result == null) continue;
            if(item.result.equals("Passed")) {
                passed = true;
                break;
            }
            if(item.result.equals("Failed")) failed = true;
        }

        if(passed){
            return "Passed";
        }
        else if (failed){
            return "Failed";
        }
        else return "Not Started";

    }

    /**
     * Returns the record with the highest attempt of any status, or null. GetPaperStatusInfo
     * treats null as "not downloaded".
     */
    private static UserPaperRecord GetInfo(long trainingObjectId,int userId){
        List<UserPaperRecord> uprList = UserPaperRecord.findWithQuery(UserPaperRecord.class,"SELECT *" +
                        " FROM user_paper_record WHERE user_id=?" +
                        " and training_object_id=? ORDER BY attempt DESC",
                String.valueOf(userId), String.valueOf(trainingObjectId));
        if (uprList.isEmpty()) {
            return null;
        }
        return uprList.get(0);
    }

    /**
     * Takes the first row for the training object, or null when none exists.
     */
    private static TrainingObjectPaper GetTrainingObjectPaper(long training_object_id){
        List<TrainingObjectPaper> topList = TrainingObjectPaper.find(TrainingObjectPaper.class,
                "training_object_id=?",String.valueOf(training_object_id));
        if(topList.isEmpty()) {
            return null;
        }
        return topList.get(0);
    }

    /**
     * Looks at the latest attempt whose mobile id is not -1 and reports
     * whether it is still in progress (status -1 or 0).
     */
    private static boolean getPaperStatus(long trainingObjectId,int userId){

       List<UserPaperRecord> uprList = UserPaperRecord.findWithQuery(UserPaperRecord.class,"SELECT *" +
                        " FROM user_paper_record WHERE user_id = ? and training_object_id = ? ORDER BY attempt DESC",
                String.valueOf(userId), String.valueOf(trainingObjectId));
        if(uprList.size()==0)
        {
            return false;
        }

        for(int i=0;i<uprList.size();i++){
            Log.d("PaperUtils::id:",String.valueOf(uprList.get(i).uprId));
            Log.d("PaperUtils::mobile:",String.valueOf(uprList.get(i).mobile_id));
            Log.d("PaperUtils::status:",String.valueOf(uprList.get(i).status));
        }

        for(int i=0;i<uprList.size();i++) {
            Log.d("PaperUtils::NULLid:", String.valueOf(uprList.get(i).uprId));
            Log.d("PaperUtils::NULLmobile:", String.valueOf(uprList.get(i).mobile_id));
            Log.d("PaperUtils::NULLstatus:", String.valueOf(uprList.get(i).status));
            // Comparing the string form with "-1" matches a mobile_id of exactly -1. Such records
            // are skipped, so the first record with a different mobile_id decides the result.
            if (String.valueOf(uprList.get(i).mobile_id).equals("-1")) continue;
            else {
                Log.d("PaperUtils::NULLmobile:", String.valueOf(uprList.get(i).mobile_id));
                if(uprList.get(i).status==4) Log.d("Yeah:","4");
                if(String.valueOf(uprList.get(i).mobile_id).equals("4")) Log.d("Yeah:","4_b");
                if(uprList.get(i).status == 0) {Log.d("Yeah:","0"); Log.d("mag:", String.valueOf(uprList.get(0).status));}
                // Only -1 (downloaded but not started) and 0 report in progress. Every other
                // status, listed or not, returns false without looking at older attempts.
                switch(uprList.get(i).status){

                    case -1 : Log.d("PU:status:",String.valueOf(-1));return true;
                    case 0 : Log.d("PU:status:",String.valueOf(0));return true;
                    case 2 : Log.d("PU:status:",String.valueOf(2));return false;
                case 1 : Log.d("PU:status:",String.valueOf(1));return false;
                    default : Log.d("PU:status:",String.valueOf(9));return false;
                }
            }
        }
        return false;
    }

    /**
     * Matches PaperParameter rows by the paper's id as regular_paper_id and returns the first one,
     * or null.
     */
    private static PaperParameter GetPaperParameters(Paper paper){
        List<PaperParameter> paperPList = PaperParameter.find(PaperParameter.class,"regular_paper_id=?",String.valueOf(paper.getId()));
        if(paperPList.isEmpty()) {
            return null;
        }
        return paperPList.get(0);
    }

    public static int incompleteAssessment(int userId, long trainingObjectId) {
        return 0;
    }


}
