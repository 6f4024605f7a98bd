/*
 * Reuses the single-choice question screen for true/false questions: newInstance creates this
 * fragment and hands it, with the question and upa ids, to withArguments from McqSingleFragment.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.tfRadio;

import com.drametro.mobile.mobius_enterprise.app_lms.assessment.mcq_single.McqSingleFragment;

/**
 * True or false (type 2): one of the two stored options, shown and answered as a single choice.
 * The answer is the chosen answer id, or null when none is chosen.
 */
public class TFRadioFragment extends McqSingleFragment {

    public static TFRadioFragment newInstance(long questionId, long upaId) {
        return withArguments(new TFRadioFragment(), questionId, upaId);
    }
}
