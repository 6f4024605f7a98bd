/*
 * Shows a sign-up form, checks its five fields on the device, and posts them as one JSON body to
 * the server's register endpoint through HttpIntentService. The register button is disabled while
 * a request is pending. The nested RegisterReceiver gets the service result through a Handler made
 * on the main thread, shows either a mapped network error or the server's message, and enables the
 * button again. On a successful reply the login screen is opened and this activity closes. The
 * server base URL is read from URLManager at creation; without one the form is never wired up.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.register;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.external.FloatLabeledEditText;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.login.LogInPageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.others.DatabaseManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.URLManager;
import com.drametro.mobile.mobius_enterprise.app_lms.services.HttpIntentService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register a user with the system
 */
public class RegisterActivity extends BaseActivity implements IRegisterView{

    /**
     * Result code the service is asked to send back for this request; RegisterReceiver declares
     * its own REGISTER with the same value 6 and compares against that one, so both must change
     * together.
     */
    private static final int REGISTER = 6;

    // database things
    DatabaseManager mDatabaseManager;
    /**
     * Only ever a readable handle; it is reopened in onResume and closed in onDestroy.
     */
    SQLiteDatabase mSqLiteDatabase;
    URLManager mUrlManager;

    // UI references
    FloatLabeledEditText mFullNameEditText;
    FloatLabeledEditText mEmailEditText;
    FloatLabeledEditText mMobileNoEditText;
    FloatLabeledEditText mPasswordEditText;
    FloatLabeledEditText mConfirmPasswordEditText;
    RobotoTextView mRegisterTextView;
    RobotoTextView mMessageTextView;

    // app things
    String mDomainName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        //get a Database Manager instance
        mDatabaseManager = new DatabaseManager(this);
        mSqLiteDatabase = mDatabaseManager.getReadableDatabase();

        // initiate UrlManager
        mUrlManager = new URLManager(mDatabaseManager);
        mDomainName = mUrlManager.getUrl();

        // check if we got url to push the data
        if (mDomainName == null) {
            // With no URL, onCreate returns before binding any view, so the fields stay null and
            // the register button has no click handler.
            Log.d("LMSAPP", "No url");
            return;
        }

        // initialize UI Elements
        mFullNameEditText = (FloatLabeledEditText) findViewById(R.id.fullName);
        mEmailEditText = (FloatLabeledEditText) findViewById(R.id.email);
        mMobileNoEditText = (FloatLabeledEditText) findViewById(R.id.mobileno);
        mPasswordEditText = (FloatLabeledEditText) findViewById(R.id.password);
        mConfirmPasswordEditText = (FloatLabeledEditText) findViewById(R.id.confirmpassword);
        mMessageTextView = (RobotoTextView) findViewById(R.id.message);
        mRegisterTextView = (RobotoTextView) findViewById(R.id.register);

        // wire up register function to the button
        mRegisterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Fields are checked in screen order, and each is added to the JSON only after it
                // passes; the first empty one shows its own toast and ends the click with nothing
                // sent. Values are trimmed first, so input made only of spaces counts as empty.
                JSONObject jsonObject = new JSONObject();

                try {
                    // check if full name is filled
                    String fullName = mFullNameEditText.getTextString().trim();
                    if (fullName.equals("")) {
                        Toast.makeText(RegisterActivity.this, R.string.error_input_fullname, Toast.LENGTH_LONG).show();
                        return;
                    }
                    jsonObject.put("fullName", fullName);

                    // check if email is filled
                    String email = mEmailEditText.getTextString().trim();
                    if (email.equals("")) {
                        Toast.makeText(RegisterActivity.this, R.string.error_input_email_address, Toast.LENGTH_LONG).show();
                        return;
                    }
                    jsonObject.put("email", email);

                    // check if mobile no is filled
                    String mobileNo = mMobileNoEditText.getTextString().trim();
                    if (mobileNo.equals("")) {
                        Toast.makeText(RegisterActivity.this, R.string.error_input_phone_number, Toast.LENGTH_LONG).show();
                        return;
                    }
                    jsonObject.put("mobileNo", mobileNo);

                    // check if password is filled
                    String password = mPasswordEditText.getTextString().trim();
                    if (password.equals("")) {
                        Toast.makeText(RegisterActivity.this, R.string.error_input_password, Toast.LENGTH_LONG).show();
                        return;
                    }
                    jsonObject.put("password", password);

                    // check if confirm password is filled
                    String confirmPassword = mConfirmPasswordEditText.getTextString().trim();
                    if (confirmPassword.equals("")) {
                        Toast.makeText(RegisterActivity.this, R.string.error_input_reenter_password, Toast.LENGTH_LONG).show();
                        return;
                    }
                    jsonObject.put("confirmPassword", confirmPassword);

                    // check if passwords matches
                    if (!password.equals(confirmPassword)) {
                        // The comparison uses the trimmed values, so "abc " and "abc" count as a
                        // match; confirmPassword is sent in the body as well.
                        Toast.makeText(RegisterActivity.this, R.string.error_password_mismatch, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The enabled check stops a second tap from starting another request while one
                    // is pending; the receiver or ProcessResponse turns the button back on.
                    if (mRegisterTextView.isEnabled()) {
                        // disable the register button and call the register web method
                        mRegisterTextView.setEnabled(false);
                        RegisterUser(jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Replaces the handle with a newly opened readable database each time the activity returns
        // to the foreground.
        mSqLiteDatabase = mDatabaseManager.getReadableDatabase();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both the helper and the database handle taken from it are closed when the activity is
        // destroyed.
        mDatabaseManager.close();
        if (mSqLiteDatabase != null) {
            mSqLiteDatabase.close();
        }
    }

    /**
     * Sends the JSON body to the register path under mDomainName; the receiver and the REGISTER
     * code travel with the intent so that the service can report back to RegisterReceiver.
     */
    private void RegisterUser(String parameters) {
        // call http service to register user with the system
        Intent httpIntent = new Intent(this, HttpIntentService.class);
        httpIntent.putExtra("link", mDomainName + "/index.php?r=mobile/api/jxRegisterUser");
        httpIntent.putExtra("result_receiver", new RegisterReceiver(new Handler()));
        httpIntent.putExtra("result_code", REGISTER);
        httpIntent.putExtra("body", parameters);
        startService(httpIntent);
    }

    /**
     * Maps the error text from the service to a message by exact string match. Four of the names
     * are fully qualified and one is a bare FileNotFoundException, and any other text leaves the
     * message view unchanged.
     */
    private void ProcessError(String errorMessage) {
        if (errorMessage.equals("java.net.ConnectException")) {
            mMessageTextView.setText(R.string.connect_exception);
        } else if (errorMessage.equals("java.net.SocketTimeoutException")) {
            mMessageTextView.setText(R.string.socket_timeout_exception);
        } else if (errorMessage.equals("java.net.UnknownHostException")) {
            mMessageTextView.setText(R.string.unknown_host_exception);
        } else if (errorMessage.equals("FileNotFoundException")) {
            mMessageTextView.setText(R.string.file_not_found_exception);
        } else if (errorMessage.equals("java.net.SocketException")) {
            mMessageTextView.setText(R.string.socket_exception);
        }
    }

    /**
     * The server's "message" is shown whatever the outcome. On success == 1 the entered email and
     * password are handed to the login screen and this activity finishes. If the response is not
     * JSON, or lacks "message" or "success", the catch runs and enables the button again.
     */
    private void ProcessResponse(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            Toast.makeText(RegisterActivity.this, jsonResponse.getString("message"), Toast.LENGTH_LONG).show();
            if (jsonResponse.getInt("success") == 1) {
                Intent intent = new Intent(RegisterActivity.this, LogInPageActivity.class);
                intent.putExtra("loginIDEdit", mEmailEditText.getText().toString());
                intent.putExtra("passwordEdit", mPasswordEditText.getText().toString());
                startActivity(intent);
                finish();
            }
            // Reached when success is any value other than 1, so a rejected sign-up can be tried
            // again, and also just after a successful one.
            mRegisterTextView.setEnabled(true);
        } catch (JSONException e) {
            e.printStackTrace();
            mRegisterTextView.setEnabled(true);
        }
    }

    /**
     * Receives service results on the Handler passed in, which RegisterUser builds on the main
     * thread, so the view updates here run on that thread.
     */
    public class RegisterReceiver extends ResultReceiver {

        private static final int REGISTER = 6;

        RegisterReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // An error result enables the button and shows the mapped error. The method then still
            // reads "response", but ProcessResponse runs only when the code equals this class's
            // REGISTER.
            super.onReceiveResult(resultCode, resultData);

            // for error
            if (resultCode == HttpIntentService.ERROR) {
                // enable the register button
                mRegisterTextView.setEnabled(true);

                // get the error String
                String errorMessage = resultData.getString("error");

                // process the error
                ProcessError(errorMessage);
            }

            // response
            String response = resultData.getString("response");

            // for register
            if (resultCode == REGISTER) {
                ProcessResponse(response);
            }
        }
    }
}
