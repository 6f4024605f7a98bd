package com.drametro.mobile.mobius_enterprise.app_lms.assessment.descriptive;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.IAnswer;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperAllocated;

/**
 * Descriptive answer (type 5): free text, or null when the box is empty.
 */
public class DescriptiveFragment extends BaseFragment implements IAnswer {

    private static final String UPA_ID = "upa_id";
    @BindView(R.id.descriptive_answer)
    EditText mAnswerEditText;
    private long mUpaId;

    public static DescriptiveFragment newInstance(long questionId, long upaId) {
        DescriptiveFragment fragment = new DescriptiveFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(UPA_ID, upaId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) return;
        mUpaId = getArguments().getLong(UPA_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_descriptive, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        displayAnswers();
    }

    /**
     * Puts the saved text back in the box.
     */
    @Override
    public void displayAnswers() {
        UserPaperAllocated upa = UserPaperAllocated.findById(UserPaperAllocated.class, mUpaId);
        if (upa != null && upa.markedAnswers != null) mAnswerEditText.setText(upa.markedAnswers);
    }

    @Override
    public String getAnswer() {
        String text = mAnswerEditText.getText().toString();
        if (text.trim().isEmpty()) return null;
        return text;
    }
}
