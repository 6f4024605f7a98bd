/*
 * Lists the screen updates a sync run may ask for: messages, status text, the last-sync header,
 * the button state, closing the progress dialog and the drawer toggle.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sync;

interface ISyncView {
    public void setMessage(String errorMessage, int resId, int color);

    public void appendMessage(String errorMessage, int resId, int color);

    public void setSyncStatus(String syncStatus);

    public void setStatus(String stateName, int resId);

    public void enableSync(boolean enable);

    public void showToast(String message, int resId);

    public void dismissDialogBox();

    void toggleDrawer(boolean status);
}
