/*
 * Forwarding layer for the single-query screen: the view asks it for the theme colour and the
 * stored reply, and each call goes to the model set by setModel, which must be called before
 * either.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_response;

import android.content.Intent;
import android.os.Bundle;

import com.drametro.mobile.mobius_enterprise.app_lms.common.IAskExpertResponseView;

/**
 * Reads the stored query and the theme colour through the model for AskExpertResponse.
 */
public class AskExpertResponsePresenter implements AskExpertResponseModel.IAskExpertResponseListener {

    private IAskExpertResponseView mView;
    private Intent mIntent;
    private AskExpertResponseModel mModel;

    AskExpertResponsePresenter(IAskExpertResponseView view, Intent intent) {
        mView = view;
        mIntent = intent;
    }

    void setModel(AskExpertResponseModel model) {
        mModel = model;
    }

    int getThemeColor() {
        return mModel.getThemeColor();
    }

    @Override
    public Bundle fetchReply(String queryId) {
        // Returns whatever Bundle the model builds for this id, unchanged.
        return mModel.fetchReply(queryId);
    }
}
