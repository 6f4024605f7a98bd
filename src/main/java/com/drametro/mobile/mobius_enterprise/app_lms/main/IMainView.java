/*
 * Contract for showing login and reporting an upload sync's error text.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.main;

/**
 * View of the main screen
 */
interface IMainView {

    void showLogin();

    void onUploadSyncError(String errorMsg);
}
