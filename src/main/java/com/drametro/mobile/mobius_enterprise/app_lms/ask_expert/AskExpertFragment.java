/*
 * Landing screen for Ask Expert, with two tappable text views: one opens the activity for posting
 * a query and the other opens the activity for viewing responses. Entering the screen and each tap
 * are logged through LMP.addUserActivity. The ButterKnife binding class finds both views and
 * routes their clicks to onAskQueryClick and onViewResponeClick. onCreate creates the presenter
 * and passes this fragment as both its view and its listener, and the presenter then builds the
 * model.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_post.AskExpertPost;
import com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_responses.AskExpertResponses;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IAskExpertListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IAskExpertView;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

public class AskExpertFragment extends BaseFragment implements IAskExpertView, IAskExpertListener {

    /**
     * Mvp presenter for Ask Expert Fragment
     */
    private AskExpertPresenter mPresenter;
    /**
     * Assigned by AskExpertFragment_ViewBinding, which is why the field is package-private and not
     * private.
     */
    @BindView(R.id.askYourQuery)
    RobotoTextView mAskYourQueryTextView;
    @BindView(R.id.viewResponse)
    RobotoTextView mViewResponseTextView;


    public static Fragment newInstance() {
        return new AskExpertFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter casts its view back to AskExpertFragment to get a Context, so it must
        // receive this fragment after it is attached, which is already true in onCreate.
        mPresenter = new AskExpertPresenter(this, this);
        LMP.getInstance().addUserActivity("Im in Ask Expert Screen",getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("LMSAPP", "onCreateView: askexpert");
        return inflater.inflate(R.layout.fragment_askexpert, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d("LMSAPP", "onViewCreated: askexpert");
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Invoked through the binding's debouncing listener rather than a listener set here.
     */
    @OnClick(R.id.viewResponse)
    public void onViewResponeClick(View view) {
        LMP.getInstance().addUserActivity("I want to see query response",getActivity());
        Intent intent = new Intent(getActivity(), AskExpertResponses.class);
        startActivity(intent);
    }

    @OnClick(R.id.askYourQuery)
    public void onAskQueryClick(View view) {
        LMP.getInstance().addUserActivity("I want to Ask a Query",getActivity());
        Intent intent = new Intent(getActivity(), AskExpertPost.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume so that it is restored after returning from either
        // launched activity.
        getActivity().setTitle("Ask Expert");
    }
}
