/*
 * Callbacks the set-up logic uses to drive its screen: show a message or a toast, move to login,
 * and turn the send action on or off.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.home;

/**
 * View of the set-up screen
 */
interface ISetupView {

    void setMessage(String message, int messageRef, int errorType);

    void showToast(String message, int messageRef);

    void showLogin();

    void enableSend(boolean enabled);
}
