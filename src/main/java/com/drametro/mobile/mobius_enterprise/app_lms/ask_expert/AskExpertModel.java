/*
 * Stores the presenter as its listener, together with the Context it is given, for Ask Expert data
 * work; the constructor does nothing else.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert;

import android.content.Context;

import com.drametro.mobile.mobius_enterprise.app_lms.common.IAskExpertListener;

public class AskExpertModel {

    /**
     * Variables for AskExpertModel
     */
    private IAskExpertListener mListener;
    private Context mContext;

    AskExpertModel(AskExpertPresenter presenter, Context context) {
        mListener = presenter;
        mContext = context;
    }
}
