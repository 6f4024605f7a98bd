/*
 * Free-text answer screen: it inflates a layout with one edit box, fills the box with the stored
 * text once the view exists, and returns the box's text when asked.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.descriptive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.AnswerFragment;

/**
 * Descriptive answer (type 5): free text, or null when the box is empty.
 */
public class DescriptiveFragment extends AnswerFragment {

    @BindView(R.id.descriptive_answer)
    EditText mAnswerEditText;

    public static DescriptiveFragment newInstance(long questionId, long upaId) {
        return withArguments(new DescriptiveFragment(), questionId, upaId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_descriptive, container, false);
    }

    /**
     * Puts the saved text back in the box.
     */
    @Override
    public void displayAnswers() {
        String saved = savedAnswer();
        // With nothing saved the box stays as the layout defines it.
        if (saved != null) mAnswerEditText.setText(saved);
    }

    @Override
    public String getAnswer() {
        String text = mAnswerEditText.getText().toString();
        // Whitespace-only input counts as no answer; any other text is returned untrimmed, so "
        // ok " is saved with its spaces.
        if (text.trim().isEmpty()) return null;
        return text;
    }
}
