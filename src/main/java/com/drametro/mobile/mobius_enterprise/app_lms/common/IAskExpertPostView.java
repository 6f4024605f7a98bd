/*
 * Only one argument-free callback, uploadTimeout, so the view learns of the timeout but gets no
 * error detail.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.common;

/**
 * View of the post-a-query screen, driven by AskExpertPostPresenter.
 */
public interface IAskExpertPostView {
    void uploadTimeout();
}
