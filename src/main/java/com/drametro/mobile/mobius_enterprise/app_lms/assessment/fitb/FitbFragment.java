/*
 * Builds one edit box per blank at display time and packs the boxes' text back into JSON when
 * asked. displayAnswers unwraps exactly what getAnswer writes, so both must keep the "foo" field
 * and the array-inside-a-string layout in step.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.fitb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.AnswerFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.databasemodels.QuestionModel;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Question;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fill in the blanks (type 4): one text box per blank of the question. The answer is JSON object
 * text whose "foo" field, as AssessmentActivity reads it, holds the JSON array text of the blanks'
 * strings in order ({"foo":"[\"Paris\",\"Rome\"]"}), or "" when every box is empty. It is
 * never null.
 */
public class FitbFragment extends AnswerFragment {

    @BindView(R.id.fitb_blanks)
    LinearLayout mBlanksLayout;

    public static FitbFragment newInstance(long questionId, long upaId) {
        return withArguments(new FitbFragment(), questionId, upaId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fitb, container, false);
    }

    /**
     * A question without a blank still gets one box. Saved strings go back into their boxes.
     */
    @Override
    public void displayAnswers() {
        Question question = Question.findById(Question.class, mQuestionId);
        // With a missing question row the text passed is null; whatever count comes back, Math.max
        // keeps at least one box.
        int blanks = Math.max(1, QuestionModel.countBlanks(question == null ? null : question.text));

        JSONArray saved = new JSONArray();
        String marked = savedAnswer();
        if (marked != null) {
            try {
                String blanksText = new JSONObject(marked).getString("foo");
                // An empty "foo" means every box was empty when saved, so the array stays empty.
                if (!blanksText.isEmpty())
                    saved = new JSONArray(blanksText);
            } catch (JSONException e) {
                // Unreadable saved text is logged and skipped, and the boxes start empty.
                e.printStackTrace();
            }
        }

        mBlanksLayout.removeAllViews();
        for (int i = 0; i < blanks; i++) {
            EditText editText = new EditText(getActivity());
            editText.setHint(getString(R.string.assess_fitb_hint) + " " + (i + 1));
            editText.setSingleLine(true);
            // optString gives "" past the end of the saved array, so 3 blanks with ["Paris"] show
            // "Paris", "", "".
            editText.setText(saved.optString(i, ""));
            mBlanksLayout.addView(editText);
        }
    }

    @Override
    public String getAnswer() {
        JSONArray answer = new JSONArray();
        boolean empty = true;
        for (int i = 0; i < mBlanksLayout.getChildCount(); i++) {
            // Texts are trimmed, and empty ones still keep their slot so positions line up with
            // the blanks.
            String text = ((EditText) mBlanksLayout.getChildAt(i)).getText().toString().trim();
            if (!text.isEmpty()) empty = false;
            answer.put(text);
        }
        JSONObject marked = new JSONObject();
        try {
            // Boxes "Paris" and "" give {"foo":"[\"Paris\",\"\"]"}; two empty boxes give
            // {"foo":""}.
            marked.put("foo", empty ? "" : answer.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return marked.toString();
    }
}
