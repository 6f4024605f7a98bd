/*
 * Connects the Ask Expert view to a model it creates itself, passing itself to the model as that
 * model's listener and passing the fragment's Context.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert;

import com.drametro.mobile.mobius_enterprise.app_lms.common.IAskExpertListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IAskExpertView;

public class AskExpertPresenter implements IAskExpertListener {

    /**
     * Variables for AskExpertPresenter.java
     */
    private IAskExpertListener mListener;
    private IAskExpertView mView;
    private AskExpertModel mModel;

    AskExpertPresenter(IAskExpertView view, IAskExpertListener listener) {
        mView = view;
        mListener = listener;
        // The cast requires the view to be an AskExpertFragment; any other IAskExpertView
        // implementation throws ClassCastException here.
        mModel = new AskExpertModel(this, ((AskExpertFragment) mView).getContext());
    }

}
