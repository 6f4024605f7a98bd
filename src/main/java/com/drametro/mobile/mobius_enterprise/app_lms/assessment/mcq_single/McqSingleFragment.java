/*
 * Shows each option as a radio button in one group, so at most one can be chosen, and reports the
 * chosen button's tag, the answer id, as the answer.
 */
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
        List<String> marked = markedIds();
        // Clears buttons from an earlier display before adding the new set.
        mOptionsGroup.removeAllViews();
        for (Answer answer : answers()) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setText(answer.text);
            radioButton.setTag(answer.getId());
            mOptionsGroup.addView(radioButton);
            // check needs the button's view id, which the group assigns when a button without one
            // is added, so the button is added before it is checked.
            if (marked.contains(String.valueOf(answer.getId()))) mOptionsGroup.check(radioButton.getId());
        }
    }

    @Override
    public String getAnswer() {
        // With nothing chosen the checked id is -1, findViewById finds no view, and the answer is
        // null.
        RadioButton chosen = (RadioButton) mOptionsGroup.findViewById(mOptionsGroup.getCheckedRadioButtonId());
        if (chosen == null) return null;
        // The tag is the Long answer id, so the answer reads like "12".
        return String.valueOf(chosen.getTag());
    }
}
