/*
 * Runs the first-run screen where the user enters an organisation name and code. On create it
 * builds a SetupPresenter, and when that presenter reports saved setup data it jumps straight to
 * LogInPageActivity; on Android M and up it also asks for any missing runtime permissions. A tap
 * on send checks the input here and hands the pair to the presenter, which answers through the
 * ISetupView methods setMessage, showToast, enableSend and showLogin. While the screen is in
 * front, a local broadcast receiver subscribes to a messaging topic once registration completes
 * and turns push messages into system notifications.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.external.FloatLabeledEditText;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.login.LogInPageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.notification.NotificationActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.ColorUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.NetworkUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.NotificationUtils;

/**
 * Setup Activity to send organisation details
 */
public class SetupActivity extends BaseActivity implements ISetupView {
    /**
     * Shown as a toast with messageRef -1, so the text is used as given and not looked up as a
     * resource.
     */
    public static final String PLEASE_CHECK_THE_INTERNET_CONNECTIVITY = "Please check the Internet connectivity..!";
    /**
     * Title used for the system notifications built from push messages.
     */
    public static final String ATUM_LMS = "ATUM LMS";
    @BindView(R.id.organization_name)
    FloatLabeledEditText mOrganizationNameEditText;
    @BindView(R.id.organization_code)
    FloatLabeledEditText mOrganizationCodeEditText;
    @BindView(R.id.send)
    RobotoTextView mSendTextView;
    @BindView(R.id.message)
    RobotoTextView mMessageTextView;
    /**
     * Created in onCreate and kept for the activity's life; every presenter callback comes back to
     * this activity through ISetupView.
     */
    private SetupPresenter mSetupPresenter;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Handles only the two actions that GetIntentFilter adds, and only between onResume and
     * onPause. On registrationComplete it subscribes to the "global" topic; on pushNotification it
     * wraps the messageText extra in a notification that opens NotificationActivity.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "registrationComplete":
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    break;
                case "pushNotification":
                    String messageText = intent.getStringExtra("messageText");
                    Intent notification = NotificationActivity.newInstance(getApplicationContext(), "", messageText);
                    ShowNotificationMessage(getApplicationContext(), ATUM_LMS, messageText, "", notification);
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        mSetupPresenter = new SetupPresenter(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // When setup data already exists, the login screen opens and this one finishes. finish()
        // does not return, so the permission request below still runs on this pass.
        if (mSetupPresenter.hasPreferences()) {
            startActivity(new Intent(this, LogInPageActivity.class));
            finish();

        }

        // Runtime permissions exist only from Android M; older versions grant them at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET};

            // The whole array is requested as one batch as soon as any single permission is
            // missing.
            if (!hasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so push messages reach this screen only while it
        // is in front; the two calls must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                GetIntentFilter());

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the home screen instead of finishing, so setup cannot be dismissed into an
        // earlier screen and this activity stays in its task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void setMessage(String message, int messageRef, int errorType) {
        // -1 means "no resource". For example, setMessage(null, R.string.error_input_org_name, -1)
        // shows that string, while setMessage(text, -1, -1) shows text as given; errorType only
        // picks the colour through ColorUtils.
        String text = messageRef != -1 ? getResources().getString(messageRef) : message;
        mMessageTextView.setText(text);
        mMessageTextView.setTextColor(ColorUtils.getMessageColor(errorType));
    }

    @Override
    public void showToast(String message, int messageRef) {
        String text = messageRef != -1 ? getResources().getString(messageRef) : message;
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void showLogin() {
        startActivity(new Intent(this, LogInPageActivity.class));
        // Finishing removes the setup screen from the back stack once login opens.
        finish();
    }

    /**
     * send organisation name and code
     *
     * @param view
     */
    @OnClick(R.id.send)
    public void send(View view) {
        // Internet connectivity is not present, ask the user to enable Internet.
        if (!NetworkUtils.isInternetAvaliable()) {
            showToast(PLEASE_CHECK_THE_INTERNET_CONNECTIVITY, -1);
            return;
        }
        Log.d("LMSAPP", "sendText is clicked");
        // Input is trimmed, so a name made only of spaces counts as empty below.
        String orgName = mOrganizationNameEditText.getTextString().trim();
        // Organization name is not provided, ask the user to provide valid Organization name
        if (orgName.equals("")) {
            setMessage(null, R.string.error_input_org_name, -1);
            return;
        }
        String orgCode = mOrganizationCodeEditText.getTextString().trim();

        // Organization code is not provided, ask the user to provide valid Organization code
        if (orgCode.equals("")) {
            setMessage(null, R.string.error_input_org_code, -1);
            return;
        }

        // The button doubles as an in-flight flag. It stays disabled until the presenter calls
        // enableSend(true) after a failure, so a second tap during a request sends nothing; on
        // success showLogin finishes the screen instead.
        if (mSendTextView.isEnabled()) {
            mSendTextView.setEnabled(false);
            mSetupPresenter.sendOrganizationDetails(orgName, orgCode);
        }

    }

    /**
     * check whether the user has got the mandatory permissions
     *
     * @param context
     * @param permissions the mandatory permissions
     * @return true if all the mandatory permissions are provided by the user
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Returns true without checking below Android M, or when context or permissions is null;
        // an empty list also gives true. The first missing permission is enough to return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Showing the notification message from the push notification
     *
     * @param context
     * @param title
     * @param message
     * @param timeStamp
     * @param intent
     */
    public static void ShowNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {

        NotificationUtils notificationUtils = new NotificationUtils(context);
        // The caller's intent is changed in place. NEW_TASK lets it start from an application
        // context, and CLEAR_TASK makes the opened screen replace any existing task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }

    @Override
    public void enableSend(boolean enabled) {
        // Called by the presenter to re-arm send after a failed or rejected request.
        mSendTextView.setEnabled(enabled);
    }


    private IntentFilter GetIntentFilter() {
        // These action strings must match the case labels in mReceiver exactly, or broadcasts
        // either never arrive or fall through the switch unhandled.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("registrationComplete");
        intentFilter.addAction("pushNotification");
        return intentFilter;
    }

}
