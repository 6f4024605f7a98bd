package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mcq_single;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.IAnswer;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Answer;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Question;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperAllocated;

import java.util.Collections;
import java.util.List;

/**
 * Multiple choice with a single answer (type 7; true/false, type 2, extends it). The answer is
 * the chosen answer id, or null when none is chosen.
 */
public class McqSingleFragment extends BaseFragment implements IAnswer {

    private static final String QUESTION_ID = "question_id";
    private static final String UPA_ID = "upa_id";
    @BindView(R.id.mcq_single_options)
    RadioGroup mOptionsGroup;
    private long mQuestionId;
    private long mUpaId;

    public static McqSingleFragment newInstance(long questionId, long upaId) {
        McqSingleFragment fragment = new McqSingleFragment();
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
        return inflater.inflate(R.layout.fragment_mcq_single, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        displayAnswers();
    }

    /**
     * One radio button per option; the saved answer is chosen again.
     */
    @Override
    public void displayAnswers() {
        List<Answer> answers = Answer.find(Answer.class, "question_id=?", String.valueOf(mQuestionId));
        Question question = Question.findById(Question.class, mQuestionId);
        if (question != null && question.answerShuffle != 0) Collections.shuffle(answers);

        UserPaperAllocated upa = UserPaperAllocated.findById(UserPaperAllocated.class, mUpaId);
        String marked = upa == null ? null : upa.markedAnswers;

        mOptionsGroup.removeAllViews();
        for (Answer answer : answers) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setText(answer.text);
            radioButton.setTag(answer.getId());
            mOptionsGroup.addView(radioButton);
            if (String.valueOf(answer.getId()).equals(marked)) mOptionsGroup.check(radioButton.getId());
        }
    }

    @Override
    public String getAnswer() {
        RadioButton chosen = mOptionsGroup.findViewById(mOptionsGroup.getCheckedRadioButtonId());
        if (chosen == null) return null;
        return String.valueOf(chosen.getTag());
    }
}
