/*
 * Shows the sync screen and drives a sync run through SyncPresenter, which onCreate builds with a
 * SyncReceiver and this fragment as its ISyncView. A click on the sync button shows a blocking
 * progress dialog, checks connectivity, disables the button, asks for storage permission where the
 * platform needs it and then calls forwardSync. Progress text reaches the screen through the
 * ISyncView methods or as "msg" results sent to SyncReceiver, and is gathered in syncResults. A
 * connectivity receiver, live between onResume and onPause, reports the network state and resets
 * the presenter when it drops.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sync;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment_sessions.AssessmentSessionsFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.course_sessions.CourseSessionsFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.training.TrainingsFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.ColorUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.NetworkUtils;

public class SyncFragment extends BaseFragment implements ISyncView {

    /**
     * Shown by the trainings, course and assessment list screens when changeEmptyFragmentMessage
     * is given any option other than 0.
     */
    public static final String NO_TRAININGS_ASSIGNED = "No trainings assigned.";
    public static final String NO_COURSES_ASSIGNED = "No courses assigned.";
    public static final String NO_ASSESSMENTS_ASSIGNED = "No assessments assigned.";

    /**
     * Empty-list text set for all three list screens by changeEmptyFragmentMessage(0).
     */
    public static final String PLEASE_CHECK_YOUR_INTERNET_CONNECTIVITY_TO_SYNC_DATA = "Please check your internet connectivity to sync data.";
    public static final int REQUEST_CODE_SYNC = 106;
    public static final String UNABLE_TO_SYNC_PLEASE_CHECK_YOUR_INTERNET_CONNECTIVITY = "Unable to Sync. Please check your Internet connectivity!";
    @BindView(R.id.message)
    RobotoTextView mMessageTextView;

    @BindView(R.id.lastSync)
    RobotoTextView mLastSyncTextView;

    @BindView(R.id.sync)
    RobotoTextView mSyncTextView;

    @BindView(R.id.status)
    RobotoTextView mStatusTextView;

    /**
     * Created in onCreate, so every callback that uses it relies on onCreate having run first.
     */
    private SyncPresenter mPresenter;

    /**
     * Built around a Handler made in onCreate, which binds it to the main thread's looper, so its
     * results are delivered on that thread.
     */
    private SyncReceiver mSyncReceiver = null;

    private Context mContext;
    private ProgressDialog dialog;
    /**
     * Running log of sync messages: showToast appends to it, appendMessage reads it, and sync()
     * and onViewCreated reset it to empty.
     */
    private String syncResults;

    public static SyncFragment newInstance() {
        return new SyncFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d("LMSAPP", "onCreate() sync fragment");
        super.onCreate(savedInstanceState);
        // The receiver must exist before the presenter, which is handed it so background work can
        // post results back here.
        mSyncReceiver = new SyncReceiver(new Handler());
        mPresenter = new SyncPresenter(this, mSyncReceiver, getActivity());
        mContext = getActivity();
        LMP.getInstance().addUserActivity("I am on sync screen", getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Sync");
        Log.d("LMSAPP", "onResume() sync fragment");
        // Registered here and removed in onPause, so the pair stays balanced; unregistering a
        // receiver that is not registered would throw.
        getContext().registerReceiver(mConnectivityReceiver, GetIntentFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("LMSAPP", "onPause() sync fragment");
        getContext().unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("LMSAPP", "onDestroy() sync fragment");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("LMSAPP", "onCreateView() sync fragment");
        return inflater.inflate(R.layout.activity_sync, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("LMSAPP", "onViewCreated() sync fragment");
        // Fills the last-sync header for the current user once the views are bound.
        mPresenter.updateLastSyncDetails(mPresenter.getUserID());
        mSyncTextView.setBackgroundResource(R.drawable.button_shape);
        syncResults = "";
    }

    @Override
    public void setMessage(String errorMessage, int resId, int color) {
        // A resId of -1 selects the raw text; any other value shows the string resource instead.
        // The colour code is mapped by ColorUtils.
        mMessageTextView.setText(resId != -1 ? getResources().getString(resId) : errorMessage);
        mMessageTextView.setTextColor(ColorUtils.getMessageColor(color));
    }

    @Override
    public void appendMessage(String errorMessage, int resId, int color) {
        // With a resource, the whole syncResults log is shown, then a blank line and the resource
        // text; with -1, only errorMessage is shown and the log is left off screen. syncResults
        // itself is not changed here.
        mMessageTextView.setText(resId != -1 ? syncResults + "\n\n" + getResources().getString(resId) : errorMessage);
        mMessageTextView.setTextColor(ColorUtils.getMessageColor(color));
    }

    /**
     * Change the status header to the last sync status
     */
    @Override
    public void setSyncStatus(String status) {
        // null means there has never been a sync, a non-empty status is the last sync time, and an
        // empty string clears the header. Both non-null cases switch the list screens to their
        // "nothing assigned" messages. A run that ends after the view is gone changes nothing.
        if (getView() == null) return;
        if (status == null) {
            mLastSyncTextView.setText(R.string.first_sync);
        } else if (!status.equals("")) {
            // For a status of "S" the header reads the last_sync string, a space, "S", then a new
            // line with the prompt.
            mLastSyncTextView.setText(getResources().getString(R.string.last_sync) + " " + status + "\nPress sync button to update your contents.");
            changeEmptyFragmentMessage(1);

        } else {
            mLastSyncTextView.setText("");
            changeEmptyFragmentMessage(1);
        }
    }

    /**
     * Pass -1 for resId to show stateName as it is
     */
    @Override
    public void setStatus(String stateName, int resId) {
        // A resource string is looked up only while the fragment is not detached. Raw text needs
        // no resources. Nothing is shown once the view is gone.
        if (getView() == null) return;
        if (resId == -1) {
            mStatusTextView.setText(stateName);
        } else if (!isDetached()) {
            mStatusTextView.setText(getResources().getString(resId));
        }
    }

    @Override
    public void enableSync(boolean enable) {
        // Ignores calls that arrive after the view has been destroyed.
        if (getView() == null) return;
        mSyncTextView.setEnabled(enable);
    }

    /**
     * Appends one line to syncResults and shows the whole log. Starting from an empty log,
     * messages "A" then "B" give "\nA" and then "\nA\nB". Any exception raised while doing so is
     * caught and dropped, so nothing reaches the caller.
     */
    @Override
    public void showToast(String message, int resId) {
        try {
            String msg = "";
            if (resId != -1) msg = getResources().getString(resId);
            else msg = message;
            syncResults = syncResults + "\n" + msg;
            Log.d("showToast", syncResults);
            Log.d("showToast", msg);
            mMessageTextView.setText(syncResults);
        } catch (Exception e) {

        }
    }

    @Override
    public void dismissDialogBox() {
        // The null check makes repeated calls harmless; clearing the field lets the next
        // processDialogBox start fresh.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result is checked. Grant continues
        // the sync. Denial, or an interrupted request with no results, resets the presenter and
        // closes the dialog, as no run was started.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("LMSAPP", "permission granted");
            mPresenter.forwardSync();
        }
        if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Log.d("LMSAPP", "permission denied");
            mPresenter.reset();
            dismissDialogBox();
        }
    }

    /**
     * Not cancelable, so the dialog stays until dismissDialogBox runs: on the no-network path, on
     * a denied permission, or through the ISyncView callback.
     */
    public void processDialogBox() {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please wait while we Sync your Data.\nDo not close the app.");
        dialog.setCancelable(false);
        dialog.setInverseBackgroundForced(false);
        dialog.show();
    }

    @OnClick(R.id.sync)
    public void sync() {
        LMP.getInstance().addUserActivity("I clicked on sync button", getActivity());
        // The log starts empty on each click, so messages from an earlier run are not repeated.
        syncResults = "";
        processDialogBox();
        // The dialog is shown before the network check, so this branch must dismiss it again.
        if (!NetworkUtils.isInternetAvaliable()) {
            LMP.getInstance().addUserActivity("Network is not available", getActivity());
            showToast(UNABLE_TO_SYNC_PLEASE_CHECK_YOUR_INTERNET_CONNECTIVITY, -1);
            dismissDialogBox();
        } else {
            // Disabling the button before any work starts means a second click during a run skips
            // this whole block; enableSync(true) is what turns it back on.
            if (mSyncTextView.isEnabled()) {
                mSyncTextView.setEnabled(false);
                Log.d("LMSAPP", "sync was clicked");
                Log.d("LMSAPP", "api = " + Build.VERSION.SDK_INT);
                // Runtime permission checks exist only from API 23; below that the manifest grant
                // is enough and the run continues at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //api version if version is marshmallow or greater
                    int result = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (result != PackageManager.PERMISSION_GRANTED) { //permission has not been granted
                        Log.d("LMSAPP", "asking for permission");
                        LMP.getInstance().addUserActivity("Asking for permissions", getActivity());
                        // Asynchronous: the run goes on or is reset in onRequestPermissionsResult,
                        // not here.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else { //permission has been granted
                        //take the sync forward
                        Log.d("LMSAPP", "already have permission");
                        mPresenter.forwardSync();
                    }
                } else {//less than marshmallow
                    Log.d("LMSAPP", "don't need any permission");
                    mPresenter.forwardSync();
                }
            }
        }

    }

    /**
     * filter for network change
     */
    private IntentFilter GetIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return filter;
    }

    /**
     * Receives connectivity changes while the fragment is resumed. Regaining a connection only
     * clears the message text; losing it shows the connect_exception text, clears the status line
     * and resets the presenter.
     */
    private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isInternetAvaliable()) {
                mMessageTextView.setText("");

            } else {
                setMessage(null, R.string.connect_exception, -1);
                setStatus("", -1);
                mPresenter.reset();
            }
        }
    };

    public class SyncReceiver extends ResultReceiver {

        /**
         * Create a new ResultReceive to receive results.  Your
         * {@link #onReceiveResult} method will be called from the thread running
         * <var>handler</var> if given, or from an arbitrary thread if null.
         */
        public SyncReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, final Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            Log.d("SyncReceiver::onReceiveResult", "receive result");
            Log.d("SyncReceiver::bundle", String.valueOf(resultData));
            // The text is read from the "msg" entry and later passed with -1, so showToast uses it
            // as is.
            final String msg = resultData.getString("msg");
            // View updates must run on the UI thread, so the message is posted there. A result
            // that arrives after the fragment has left its activity is dropped.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(msg, -1);
                }
            });
        }
    }

    /**
     * The sync screen does nothing when asked to toggle the drawer.
     */
    @Override
    public void toggleDrawer(boolean status) {

    }

    /**
     * Writes static error strings read by three list fragments, so the change is shared state that
     * outlives this fragment. Option 0 selects the connectivity text; any other value selects the
     * nothing-assigned texts, as setSyncStatus does with 1.
     */
    public static void changeEmptyFragmentMessage(int option) {
        if (option == 0) {

            TrainingsFragment.error = PLEASE_CHECK_YOUR_INTERNET_CONNECTIVITY_TO_SYNC_DATA;
            CourseSessionsFragment.mError = PLEASE_CHECK_YOUR_INTERNET_CONNECTIVITY_TO_SYNC_DATA;
            AssessmentSessionsFragment.mError = PLEASE_CHECK_YOUR_INTERNET_CONNECTIVITY_TO_SYNC_DATA;

        } else {
            TrainingsFragment.error = NO_TRAININGS_ASSIGNED;
            CourseSessionsFragment.mError = NO_COURSES_ASSIGNED;
            AssessmentSessionsFragment.mError = NO_ASSESSMENTS_ASSIGNED;


        }
    }
}
