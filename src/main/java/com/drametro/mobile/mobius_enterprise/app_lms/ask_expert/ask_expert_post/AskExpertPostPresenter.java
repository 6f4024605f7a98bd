/*
 * The presenter is both the model's caller and its listener, so it is built with the view alone
 * and then given the model through setModel, which must come before any upload.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_post;

import android.content.Intent;

import com.drametro.mobile.mobius_enterprise.app_lms.common.IAskExpertPostView;

/**
 * Passes the query upload to the model and the model's failed upload back to the view.
 */
public class AskExpertPostPresenter implements AskExpertPostModel.IAskExpertPostListener {

    private IAskExpertPostView mView;
    private Intent mIntent;
    private AskExpertPostModel mModel;

    AskExpertPostPresenter(IAskExpertPostView view, Intent intent) {
        mView = view;
        mIntent = intent;
    }

    void setModel(AskExpertPostModel model) {
        mModel = model;
    }

    @Override
    public void uploadQuery(String query, String querySubject, String token, int mUserID, AskExpertPost.SyncReceiver syncReceiver) {
        // The receiver is passed through unchanged; this class neither reads nor answers the
        // upload result.
        mModel.uploadQuery(query, querySubject, token, mUserID, syncReceiver);
    }

    @Override
    public void uploadTimeout() {
        mView.uploadTimeout();
    }
}
