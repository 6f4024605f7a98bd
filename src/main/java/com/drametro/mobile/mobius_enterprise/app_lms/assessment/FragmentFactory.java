/*
 * Maps a stored question type number to a new answer fragment, passing the question id and, for
 * every type but match the following, the allocated answer row id.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment;

import android.support.v4.app.Fragment;

import com.drametro.mobile.mobius_enterprise.app_lms.assessment.descriptive.DescriptiveFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.fitb.FitbFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.mcq_multiple.McqFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.mcq_single.McqSingleFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf.MtfFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.tfRadio.TFRadioFragment;

/**
 * Builds the answer fragment for a question type: 1 multiple choice, 2 true/false, 3 match the
 * following, 4 fill in the blanks, 5 descriptive, 7 single choice.
 */
class FragmentFactory {

    /**
     * Type 6 and every number not listed fall to the default branch; each call builds a new
     * instance.
     */
    Fragment create(int type, long questionId, long upaId) {
        switch (type) {
            case 1:
                return McqFragment.newInstance(questionId, upaId);
            case 2:
                // True/false shares the single-choice screen, so its answer is one answer id, as
                // for type 7.
                return TFRadioFragment.newInstance(questionId, upaId);
            case 3:
                // Only the question id is passed; MtfPresenter finds the saved answer by question
                // id and running attempt instead of by row id.
                return MtfFragment.newInstance(questionId);
            case 4:
                return FitbFragment.newInstance(questionId, upaId);
            case 5:
                return DescriptiveFragment.newInstance(questionId, upaId);
            case 7:
                return McqSingleFragment.newInstance(questionId, upaId);
            default:
                // An unknown type gets an empty fragment, so the transaction still has something
                // to show.
                return new Fragment();
        }
    }
}
