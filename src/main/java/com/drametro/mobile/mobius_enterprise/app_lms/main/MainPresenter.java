/*
 * Sits between the main view and MainModel: most methods pass straight through to the model, and
 * as the model's listener it turns upload outcomes into view calls. The view must be a
 * MainActivity, because it is cast to serve as the model's Context. A sync counts as finished only
 * when the server reply holds a "success" object with both "course" and "paper" true; the view is
 * then sent to login, otherwise it receives an error.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.main;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class MainPresenter implements MainModel.MainListener {

    /**
     * Passed to the view when the success flags are missing or not both true.
     */
    private static final String NON_SUCCESS_RESPONSE = "Non-success response received from server.";

    private MainModel mMainModel;
    private IMainView iMainView;

    MainPresenter(IMainView iMainView) {
        this.iMainView = iMainView;
        // Any other IMainView implementation makes this cast throw ClassCastException; creating
        // the model here reads the saved user when the presenter is built.
        this.mMainModel = new MainModel((MainActivity)iMainView, this);
    }

    boolean hasLoginID() {
        return mMainModel.hasLoginID();
    }

    boolean hasFullName() {
        return mMainModel.hasFullName();
    }

    public int getFragment() {
        return mMainModel.getFragment();
    }

    void setDBHardReset() {
        mMainModel.setDBHardReset();
    }

    void setBoolSharedPref(String key, boolean val) {
        mMainModel.setSharedPref(key, val);
    }

    void setIntSharedPref(String key, int val) {
        mMainModel.setIntSharedPref(key, val);
    }

    boolean isPreferencePresent(String preferenceName) {
        return mMainModel.isPreferencePresent(preferenceName);
    }

    void softReset() {
        mMainModel.softReset();
    }

    String getFullName() {
        return mMainModel.getFullName();
    }

    String getTotalCoursesCount() {
        return mMainModel.getTotalCoursesCount();
    }

    String getTotalAnnouncementsCount() {
        return mMainModel.getTotalAnnouncementsCount();
    }

    String getTotalPapersCount() {
        return mMainModel.getTotalPapersCount();
    }

    String getTotalTrainingsCount() {
        return mMainModel.getTotalTrainingsCount();
    }

    void setDBHardResetKeepingPreferences() {
        mMainModel.setDBHardResetKeepingPreferences();
    }

    public int getThemeColor() {
        return mMainModel.getThemeColor();
    }

    public void forwardSync() {
        mMainModel.forwardSync();
    }

    @Override
    public void onUploadSyncError(String message) {
        iMainView.onUploadSyncError(message);
    }

    /**
     * {"success":{"course":true,"paper":false}} falls through to the error path, and so does a
     * missing key, whose JSONException is caught. The model also lands here after failing to read
     * its "error" block.
     */
    @Override
    public void onUploadSyncSuccess(JSONObject response) {
        try {
            JSONObject successResp = response.getJSONObject("success");
            if (successResp.getBoolean("course")
                    && successResp.getBoolean("paper")) {
                Log.d("LMSAPP", "forward sync was successful");

                iMainView.showLogin();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached on a false flag or any parse failure, so the view gets every failure through one
        // path.
        onUploadSyncError(NON_SUCCESS_RESPONSE);
    }

    @Override
    public void showLogin() {
        iMainView.showLogin();
    }
}
