package com.drametro.mobile.mobius_enterprise.app_lms.assessment.fitb;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.IAnswer;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.databasemodels.QuestionModel;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Question;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperAllocated;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fill in the blanks (type 4): one text box per blank of the question. The answer is JSON object
 * text whose "foo" field, as AssessmentActivity reads it, holds the JSON array text of the blanks'
 * strings in order ({"foo":"[\"Paris\",\"Rome\"]"}), or "" when every box is empty. It is
 * never null.
 */
public class FitbFragment extends BaseFragment implements IAnswer {

    private static final String QUESTION_ID = "question_id";
    private static final String UPA_ID = "upa_id";
    @BindView(R.id.fitb_blanks)
    LinearLayout mBlanksLayout;
    private long mQuestionId;
    private long mUpaId;

    public static FitbFragment newInstance(long questionId, long upaId) {
        FitbFragment fragment = new FitbFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(QUESTION_ID, questionId);
        bundle.putLong(UPA_ID, upaId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) return;
        mQuestionId = getArguments().getLong(QUESTION_ID);
        mUpaId = getArguments().getLong(UPA_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fitb, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        displayAnswers();
    }

    /**
     * A question without a blank still gets one box. Saved strings go back into their boxes.
     */
    @Override
    public void displayAnswers() {
        Question question = Question.findById(Question.class, mQuestionId);
        int blanks = Math.max(1, QuestionModel.countBlanks(question == null ? null : question.text));

        JSONArray saved = new JSONArray();
        UserPaperAllocated upa = UserPaperAllocated.findById(UserPaperAllocated.class, mUpaId);
        if (upa != null && upa.markedAnswers != null) {
            try {
                String blanksText = new JSONObject(upa.markedAnswers).getString("foo");
                if (!blanksText.isEmpty())
                    saved = new JSONArray(blanksText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mBlanksLayout.removeAllViews();
        for (int i = 0; i < blanks; i++) {
            EditText editText = new EditText(getActivity());
            editText.setHint(getString(R.string.assess_fitb_hint) + " " + (i + 1));
            editText.setSingleLine(true);
            editText.setText(saved.optString(i, ""));
            mBlanksLayout.addView(editText);
        }
    }

    @Override
    public String getAnswer() {
        JSONArray answer = new JSONArray();
        boolean empty = true;
        for (int i = 0; i < mBlanksLayout.getChildCount(); i++) {
            String text = ((EditText) mBlanksLayout.getChildAt(i)).getText().toString().trim();
            if (!text.isEmpty()) empty = false;
            answer.put(text);
        }
        JSONObject marked = new JSONObject();
        try {
            marked.put("foo", empty ? "" : answer.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return marked.toString();
    }
}
