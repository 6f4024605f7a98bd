package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mcq_single;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.AnswerFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Answer;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Question;

import java.util.Collections;
import java.util.List;

/**
 * Multiple choice with a single answer (type 7; true/false, type 2, extends it). The answer is
 * the chosen answer id, or null when none is chosen.
 */
public class McqSingleFragment extends AnswerFragment {

    @BindView(R.id.mcq_single_options)
    RadioGroup mOptionsGroup;

    public static McqSingleFragment newInstance(long questionId, long upaId) {
        return withArguments(new McqSingleFragment(), questionId, upaId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mcq_single, container, false);
    }

    /**
     * One radio button per option; the saved answer is chosen again.
     */
    @Override
    public void displayAnswers() {
        List<Answer> answers = Answer.find(Answer.class, "question_id=?", String.valueOf(mQuestionId));
        Question question = Question.findById(Question.class, mQuestionId);
        if (question != null && question.answerShuffle != 0) Collections.shuffle(answers);

        String marked = savedAnswer();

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
