/*
 * Shared base for the per-type answer screens: withArguments stores both ids in the fragment
 * arguments, onCreate reads them back into fields, and onViewCreated then calls displayAnswers.
 * The helpers read stored data afresh on every call: savedAnswer loads the row, markedIds splits
 * its text, and answers loads the question's options.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Answer;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Question;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperAllocated;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Base of the answer fragments: keeps the question and the allocated answer row
 * (UserPaperAllocated) it answers, and shows the saved answer once its view is bound.
 */
public abstract class AnswerFragment extends BaseFragment implements IAnswer {

    private static final String QUESTION_ID = "question_id";
    private static final String UPA_ID = "upa_id";
    protected long mQuestionId;
    protected long mUpaId;

    /**
     * Arguments survive the system re-creating the fragment, unlike constructor values, which is
     * why the ids travel in a Bundle.
     */
    protected static <T extends AnswerFragment> T withArguments(T fragment, long questionId, long upaId) {
        Bundle bundle = new Bundle();
        bundle.putLong(QUESTION_ID, questionId);
        bundle.putLong(UPA_ID, upaId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both ids keep their default of 0.
        if (getArguments() == null) return;
        mQuestionId = getArguments().getLong(QUESTION_ID);
        mUpaId = getArguments().getLong(UPA_ID);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called here rather than in onCreate because the subclasses fill views that exist only
        // after onCreateView.
        displayAnswers();
    }

    /**
     * The answer text saved for this question in the attempt, or null.
     */
    protected String savedAnswer() {
        UserPaperAllocated upa = UserPaperAllocated.findById(UserPaperAllocated.class, mUpaId);
        return upa == null ? null : upa.markedAnswers;
    }

    /**
     * The options of this question, shuffled when the question asks for it.
     */
    protected List<Answer> answers() {
        List<Answer> answers = Answer.find(Answer.class, "question_id=?", String.valueOf(mQuestionId));
        Question question = Question.findById(Question.class, mQuestionId);
        // Any non-zero answerShuffle shuffles, and a new order is drawn on every call, so the
        // options are reordered each time displayAnswers runs.
        if (question != null && question.answerShuffle != 0) Collections.shuffle(answers);
        return answers;
    }

    /**
     * The answer ids of the saved answer ("12,14"), none when nothing is saved.
     */
    protected List<String> markedIds() {
        String saved = savedAnswer();
        // The parts are not trimmed, so they match only text that holds exactly the id digits, as
        // McqFragment writes them.
        return saved == null ? Collections.<String>emptyList() : Arrays.asList(saved.split(","));
    }
}
