/*
 * Shows each option of the question as a check box and turns the ticked boxes back into an id
 * list. Each box carries its answer id as its tag, the only link between a box and its stored
 * option, since the options may be shuffled.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mcq_multiple;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.AnswerFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Answer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Multiple choice with one or more answers (type 1). The answer is the chosen answer ids in
 * ascending order, comma separated ("12,14"), or null when none is ticked.
 */
public class McqFragment extends AnswerFragment {

    @BindView(R.id.mcq_options)
    LinearLayout mOptionsLayout;

    public static McqFragment newInstance(long questionId, long upaId) {
        return withArguments(new McqFragment(), questionId, upaId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mcq_multiple, container, false);
    }

    /**
     * One check box per option, ticked again when the saved answer holds its id.
     */
    @Override
    public void displayAnswers() {
        List<String> marked = markedIds();
        // Clears boxes from an earlier display so a second call does not append a second set.
        mOptionsLayout.removeAllViews();
        for (Answer answer : answers()) {
            CheckBox checkBox = new CheckBox(getActivity());
            checkBox.setText(answer.text);
            // getAnswer casts the tag back to Long, so the id stored here must stay a Long.
            checkBox.setTag(answer.getId());
            // Matching is by the id's decimal text, as markedIds splits it.
            checkBox.setChecked(marked.contains(String.valueOf(answer.getId())));
            mOptionsLayout.addView(checkBox);
        }
    }

    @Override
    public String getAnswer() {
        List<Long> chosen = new ArrayList<>();
        for (int i = 0; i < mOptionsLayout.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) mOptionsLayout.getChildAt(i);
            if (checkBox.isChecked()) chosen.add((Long) checkBox.getTag());
        }
        if (chosen.isEmpty()) return null;
        // Sorting makes the text independent of the shuffled screen order: ticking 14 then 12
        // still gives "12,14".
        Collections.sort(chosen);
        StringBuilder answer = new StringBuilder();
        for (Long id : chosen) {
            if (answer.length() > 0) answer.append(",");
            answer.append(id);
        }
        return answer.toString();
    }
}
