/*
 * Mutable row holder filled through setters; the id is the left or right id that
 * MtfPresenter.getAnswer writes into the answer, and the flag tells which side it belongs to.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf;

/**
 * One row of the match-the-following list: a left or a right text with its side id.
 */
public class MtfPairModel {

    private String mId;
    private String mText;
    private boolean mRightOption;

    public MtfPairModel() {
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public boolean isRightOption() {
        return mRightOption;
    }

    public void setRightOption(boolean rightOption) {
        mRightOption = rightOption;
    }
}
