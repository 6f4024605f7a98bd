/*
 * Works on the one question id given at construction. getMatchPairs loads the stored pairs, asks
 * GetSavedAnswer for any saved answer, and returns new MatchPair objects whose right halves are
 * restored or shuffled. getAnswer later reads the user's row order back into JSON, tied to the
 * saved text by the same left and right ids.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf;

import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.sugar.MatchPair;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperAllocated;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the pairs of one match-the-following question and turns the list order into the answer:
 * the n-th left text is matched with the n-th right text, as {"leftId":"rightId",...}.
 */
class MtfPresenter {

    private final long mQuestionId;

    MtfPresenter(long questionId) {
        mQuestionId = questionId;
    }

    /**
     * The pairs of the question: each left keeps its place and gets a right. When the running
     * attempt (status 2) already holds an answer for it, the right is the one it was matched with,
     * so the list shows the saved order again; else the rights are shuffled out of the key's order.
     */
    List<MatchPair> getMatchPairs() {
        List<MatchPair> pairs = MatchPair.find(MatchPair.class, "question_id=?", String.valueOf(mQuestionId));
        Map<String, String> saved = GetSavedAnswer();
        List<MatchPair> rights = new ArrayList<>(pairs);
        if (saved.isEmpty()) {
            // With two or more pairs the shuffle repeats until the order differs from the stored
            // one; two pairs, for example, stop only once swapped. A single pair, or none, is
            // shuffled once.
            do {
                Collections.shuffle(rights);
            } while (pairs.size() > 1 && rights.equals(pairs));
        } else {
            Map<String, MatchPair> byRightId = new HashMap<>();
            // Indexes the pairs by right id so a saved right id leads back to its text.
            for (MatchPair pair : pairs) byRightId.put(pair.rightId, pair);
            rights.clear();
            for (MatchPair pair : pairs) {
                MatchPair right = byRightId.get(saved.get(pair.leftId));
                // A saved answer that misses a left, or names an unknown right, is dropped whole,
                // and the pairs come back in key order.
                if (right == null) return pairs;
                rights.add(right);
            }
        }

        List<MatchPair> ordered = new ArrayList<>();
        for (int i = 0; i < pairs.size(); i++) {
            MatchPair pair = pairs.get(i);
            // Fresh objects hold the mixed halves, so the loaded rows stay as they were; saved
            // {"L1":"R2","L2":"R1"} gives L1 with R2 and L2 with R1.
            MatchPair shown = new MatchPair();
            shown.questionId = pair.questionId;
            shown.leftId = pair.leftId;
            shown.answerLeft = pair.answerLeft;
            shown.rightId = rights.get(i).rightId;
            shown.answerRight = rights.get(i).answerRight;
            ordered.add(shown);
        }
        return ordered;
    }

    String getAnswer(List<MtfPairModel> models) {
        List<String> lefts = new ArrayList<>();
        List<String> rights = new ArrayList<>();
        for (MtfPairModel model : models) {
            // Lefts and rights are collected separately in list order, so only the order within
            // each side counts: rows L1, R3, L2, R1 give {"L1":"R3","L2":"R1"}.
            if (model.isRightOption()) rights.add(model.getId());
            else lefts.add(model.getId());
        }
        JSONObject answer = new JSONObject();
        try {
            // Extra entries on the longer side stay unmatched, and a repeated left id keeps its
            // last right.
            for (int i = 0; i < lefts.size() && i < rights.size(); i++) {
                answer.put(lefts.get(i), rights.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answer.toString();
    }

    private Map<String, String> GetSavedAnswer() {
        Map<String, String> saved = new HashMap<>();
        // Takes only the newest allocated row of this question among records with status 2.
        List<UserPaperAllocated> upaList = UserPaperAllocated.findWithQuery(UserPaperAllocated.class,
                "SELECT upa.* FROM user_paper_allocated upa JOIN user_paper_record upr ON upr.id = upa.upr_id " +
                        "WHERE upa.question_id = ? AND upr.status = 2 ORDER BY upa.id DESC LIMIT 1",
                String.valueOf(mQuestionId));
        if (upaList.isEmpty() || upaList.get(0).markedAnswers == null) return saved;
        try {
            JSONObject answer = new JSONObject(upaList.get(0).markedAnswers);
            Iterator<String> keys = answer.keys();
            while (keys.hasNext()) {
                String left = keys.next();
                saved.put(left, answer.getString(left));
            }
        } catch (JSONException e) {
            // When the text is not a JSON object the map stays empty, and getMatchPairs shuffles
            // afresh.
            Log.d("LMSAPP", "MTF answer not readable: " + upaList.get(0).markedAnswers);
        }
        return saved;
    }
}
