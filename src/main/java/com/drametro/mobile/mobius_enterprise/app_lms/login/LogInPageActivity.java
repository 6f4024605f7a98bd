package com.drametro.mobile.mobius_enterprise.app_lms.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.external.FloatLabeledEditText;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.forgotpassword.ForgotPasswordActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.home.SetupActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.services.BackgroundService;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;

import java.io.File;
import java.util.List;

/**
 * Android login screen that implements ILoginView. Each tap on a view is routed to a click method,
 * which asks LoginPresenter to authenticate, reset or change the server address. The presenter
 * calls back through setMessage, toggleLogin and showMain. onCreate wires the presenter and
 * LoginModel to each other before Init, because Init already asks the presenter whether a session
 * exists. On Android M and later, login first requests the phone-state permission; the saved
 * credentials are then submitted from onRequestPermissionsResult. The hidden domain editor only
 * appears after repeated taps on the logo.
 */
public class LogInPageActivity extends BaseActivity implements ILoginView {
    /**
     * Index of the first row in preference query results; LoginModel also uses it.
     */
    public static final int INDEX = 0;
    /**
     * Request code that onRequestPermissionsResult matches to resume a login waiting on the
     * permission.
     */
    private static final int PERMISSION_PHONE_STATE = 2;
    /**
     * Number the presenter's logo tap counter must reach before the domain editor is shown.
     */
    private static final int CLICK_LOGO_COUNT = 4;
    private static final int HIDDEN_PASSWORD = 0;
    private static final int VISIBLE_PASSWORD = 1;
    /**
     * Static, so the value outlives this activity instance; onCreate sets it back to hidden to
     * match the password input type that Init applies.
     */
    private static int mShowPassword = HIDDEN_PASSWORD;
    private LoginPresenter mPresenter;
    /**
     * The last submitted credentials are kept in fields because the permission callback has to
     * resubmit them after the dialog closes.
     */
    private String mUsername;
    private String mPassword;
    @BindView(R.id.login_page_light_login_text) FloatLabeledEditText mLoginIDEditText;
    @BindView(R.id.login_page_light_login_password) FloatLabeledEditText mPasswordEditText;
    @BindView(R.id.login) RobotoTextView mLoginTextView;
    @BindView(R.id.forgot_password) RobotoTextView mForgotPasswordTextView;
    @BindView(R.id.message) RobotoTextView mMessageTextView;
    @BindView(R.id.label) RobotoTextView mLabelTextView;
    @BindView(R.id.reset_button) TextView mResetTextView;
    @BindView(R.id.logo) ImageView mLogoImageView;
    @BindView(R.id.save) Button mSaveButton;
    @BindView(R.id.domain) EditText mDomainEditText;
    @BindView(R.id.show_password) RobotoTextView mShowPasswordIconTextView;

    private LoginModel mLoginModel;

    private AlarmManager mAlarmManager;
    private PendingIntent mPendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter and the model each hold the other, and both must exist before Init queries
        // login state and labels.
        mPresenter = new LoginPresenter(this);
        mLoginModel = new LoginModel(this, mPresenter);
        mPresenter.setLoginModel(mLoginModel);

        Init();

        // Reset after Init so the toggle state matches the hidden-password input type Init set.
        mShowPassword = HIDDEN_PASSWORD;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returns early when there is no intent, which also skips the label and forgot-password
        // setup below.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // The forgot-password link stays visible only if a FORGOT_PASSWORD preference row holds
        // the value "true".
        if (!mPresenter.isPreferencePresent("FORGOT_PASSWORD")) {
            mForgotPasswordTextView.setVisibility(View.GONE);
        }

        if (mPresenter.getPreference("company_username_label") != null) {
            mLoginIDEditText.setHint(mPresenter.getPreference("company_username_label"));
        }

        if (mPresenter.getPreference("company_password_label") != null) {
            mPasswordEditText.setHint(mPresenter.getPreference("company_password_label"));
        }

        // Credentials passed in by another screen overwrite the values Init loaded; the password
        // extra is read only when the login ID extra is present.
        if (intent.hasExtra("loginIDEdit")) {
            mLoginIDEditText.setText(intent.getStringExtra("loginIDEdit"));
            mPasswordEditText.setText(intent.getStringExtra("passwordEdit"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every time this activity is destroyed, BackgroundService is scheduled on an inexact
        // repeating alarm. Because the same intent and request code 0 are used, the same
        // PendingIntent comes back, so each scheduling replaces the earlier alarm. The trigger
        // time is an absolute elapsed-since-boot value of half an hour, so on a device that has
        // been up longer the first run is due at once; repeats are roughly daily.
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent serviceIntent = new Intent(this, BackgroundService.class);
        mPendingIntent = PendingIntent.getService(this, 0, serviceIntent, 0);
        mAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_DAY, mPendingIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_PHONE_STATE: {
                // An empty result array means the request was interrupted. In that case, and when
                // the permission is denied, the login button is only re-enabled, because login
                // disabled it before asking.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // User Authentication with JSON
                    mPresenter.loginAuthentication(GetDeviceID(), mUsername, mPassword);
                } else {
                    mLoginTextView.setEnabled(true);
                }
            }
        }
    }

    @OnClick(R.id.reset_button)
    public void reset() {
        // finishAffinity clears this task's activities before SetupActivity starts, so Back cannot
        // return to the login screen after a hard reset.
        mPresenter.setHardReset();
        Intent intent = new Intent(this, SetupActivity.class);
        finishAffinity();
        startActivity(intent);
    }

    @OnClick(R.id.forgot_password)
    public void forgetPassword() {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.show_password)
    public void setShowPassword() {
        // Switches between the two password input types and their icons. Changing the input type
        // moves the cursor, so the last step puts it back at the end of the text.
        if (mShowPassword == HIDDEN_PASSWORD) {
            mShowPassword = VISIBLE_PASSWORD;
            mShowPasswordIconTextView.setBackgroundResource(R.drawable.password_hide);
            mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mShowPassword = HIDDEN_PASSWORD;
            mShowPasswordIconTextView.setBackgroundResource(R.drawable.password_show);
            mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        mPasswordEditText.setSelection(mPasswordEditText.length());
    }

    @OnClick(R.id.login)
    public void login() {
        // Both values are trimmed, so input made only of spaces counts as empty in IsInputInvalid.
        mUsername = mLoginIDEditText.getTextString().trim();
        mPassword = mPasswordEditText.getTextString().trim();
        Log.d("LMSAPP", "Username: " + mUsername);

        if (IsInputInvalid(mUsername, mPassword)) {
            return;
        }

        // The button is disabled while a login is pending so that taps cannot send duplicate
        // requests; only toggleLogin or a denied permission enables it again.
        if (mLoginTextView.isEnabled()) {
            mLoginTextView.setEnabled(false);

            // Before Android M, permissions are granted at install time, so authentication starts
            // at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(LogInPageActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(LogInPageActivity.this,
                            new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_PHONE_STATE);
                } else {
                    // User Authentication with JSON
                    mPresenter.loginAuthentication(GetDeviceID(), mUsername, mPassword);
                }
            } else {
                // User Authentication with JSON
                mPresenter.loginAuthentication(GetDeviceID(), mUsername, mPassword);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private String GetDeviceID() {
        // Reads the telephony device ID that is sent with the credentials; the login flow calls
        // this only once READ_PHONE_STATE is granted or on pre-M devices.
        return ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    private void Init() {
        // When a session already exists, the layout is never inflated and showMain finishes the
        // activity. A finish inside onCreate makes the system skip onResume, so the views are not
        // touched.
        if (IsLoggedIn()) {
            showMain();
        } else {
            setContentView(R.layout.activity_login_page_light);

            mShowPasswordIconTextView.setBackgroundResource(R.drawable.password_show);
            mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mLabelTextView.setText(mPresenter.getLabel());

            SetUsernamePassword();
            SetDomain();
        }
    }

    /**
     * Also resets the logo tap counter, so every launch starts counting from scratch. A session
     * counts only if a domain, a stored login ID and the logged-in flag are all present.
     */
    private boolean IsLoggedIn() {
        mPresenter.resetClickCount();
        return LMP.getInstance().getDomainName() != null && mPresenter.getLoginID() != null && mPresenter.isLoggedIn();
    }

    /**
     * Fills the form from stored values; the password comes from LoginModel.getPassword, which
     * always returns null.
     */
    private void SetUsernamePassword() {
        mUsername = mPresenter.getLoginID();
        mLoginIDEditText.setText(mUsername);
        mPassword = mPresenter.getPassword();
        mPasswordEditText.setText(mPassword);
    }

    /**
     * Checks the login ID first, so when both fields are empty only the login ID error is shown.
     */
    private boolean IsInputInvalid(String username, String password) {
        if (username.equals("")) {
            mMessageTextView.setText(R.string.error_input_login_id);
            return true;
        }

        if (password.equals("")) {
            mMessageTextView.setText(R.string.error_input_password);
            return true;
        }

        return false;
    }

    /**
     * Starts with the domain editor hidden. A company label of OLE swaps in a bundled logo. After
     * that, a downloaded logo file replaces it, but only if the file exists and the logo_url
     * preference is a valid URL, so the downloaded file wins over the OLE logo.
     */
    private void SetDomain() {
        mDomainEditText.setVisibility(View.GONE);
        mSaveButton.setVisibility(View.GONE);

        if (mPresenter.isCompanyOLE()) {
            Log.d("LMSAPP", "Company is OLE, changing the logo");
            mLabelTextView.setVisibility(View.GONE);
            mLogoImageView.setImageResource(R.drawable.ole);
        }

        List<Preference> logoUrl = Preference.find(Preference.class, "variable=?", "logo_url");
        String logoPath = Environment.getExternalStorageDirectory().getPath() + "/Download/LMSAPP/logo.png";
        File logoImage = new File(logoPath);
        if (logoImage.isFile() && !logoUrl.isEmpty() && URLUtil.isValidUrl(logoUrl.get(INDEX).value)) {
            Log.d("LMSAPP", "Logo file found and valid logo URL, changing the logo");
            Bitmap myBitmap = BitmapFactory.decodeFile(logoImage.getAbsolutePath());
            mLogoImageView.setImageBitmap(myBitmap);
        }
    }

    @OnClick(R.id.logo)
    public void clickLogoImage() {
        // Example: with the counter starting at -1 after a reset, the fifth tap returns 4 and
        // shows the editor. Resetting afterwards makes later taps start a new count.
        int clicks = mPresenter.incrementAndGetClickCount();

        if (clicks == CLICK_LOGO_COUNT) {
            String domainName = LMP.getInstance().getDomainName();
            // "no url" is shown in place of a missing domain so the editor is never blank.
            domainName = (domainName == null) ? "no url" : domainName;
            mDomainEditText.setVisibility(View.VISIBLE);
            mDomainEditText.setText(domainName);
            mSaveButton.setVisibility(View.VISIBLE);
            mPresenter.resetClickCount();
        }
    }

    @OnClick(R.id.save)
    public void save() {
        // Clears the tap count so the editor needs a fresh series of taps to reopen.
        mPresenter.resetClickCount();

        String value = mDomainEditText.getText().toString().trim();
        // An empty entry keeps the current instance URL and only hides the editor.
        if (!value.equals("")) {
            mPresenter.setInstanceURL(value);
        }
        mDomainEditText.setVisibility(View.GONE);
        mSaveButton.setVisibility(View.GONE);

        // Cancels the repeating BackgroundService alarm only when this instance scheduled it,
        // which happens only in onDestroy.
        if (mAlarmManager != null && mPendingIntent != null) {
            mAlarmManager.cancel(mPendingIntent);
        }
    }

    @Override
    public void showMain() {
        // finish removes the login screen so Back from MainActivity does not return to it.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void setMessage(String message, int id) {
        message = (id != -1) ? getResources().getString(id) : message;
        mMessageTextView.setText(message);
    }

    @Override
    public void toggleLogin(boolean enabled) {
        mLoginTextView.setEnabled(enabled);
    }
}
