/*
 * Drives the login screen for an ILoginView. A login request is shown as in progress and passed to
 * the LoginModel, and the model answers through the IOnLoginListener callbacks onSuccess or
 * onError. Those callbacks turn the answer into a message, a re-enabled login control, or a move
 * to the main screen once the session is saved. The view comes from the constructor, but the model
 * must be set with setLoginModel before any other call, because every delegating method uses
 * mLoginModel directly.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.login;

import com.android.volley.VolleyError;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.ErrorUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter implements LoginModel.IOnLoginListener{
    public static final String AUTHENTICATING = "Authenticating....";

    private ILoginView mLoginView;
    private LoginModel mLoginModel;

    public ILoginView getLoginView() {
        return mLoginView;
    }
    public void setLoginView(ILoginView mLoginView) {
        this.mLoginView = mLoginView;
    }
    public LoginModel getLoginModel() {
        return mLoginModel;
    }
    public void setLoginModel(LoginModel mLoginModel) {
        this.mLoginModel = mLoginModel;
    }

    // ***************************Constructor***************************//
    LoginPresenter(ILoginView mLoginView) {
        this.mLoginView = mLoginView;
    }

    // ***************************Special API methods***************************//
    void loginAuthentication(String deviceID, String username, String password) {
        // The message goes up before the request starts, and the result arrives later through
        // onSuccess or onError. Calls that pass text give -1 as the resource argument, while the
        // error paths pass null text with a string resource.
        mLoginView.setMessage(AUTHENTICATING , -1);
        mLoginModel.loginAuthentication(deviceID, username, password);
    }

    // ***************************Simple Getters***************************//

    String getLabel() {
        return mLoginModel.getLabel();
    }

    String getLoginID() {
        return  mLoginModel.getLoginID();
    }

    String getPassword() {
        return mLoginModel.getPassword();
    }

    boolean isLoggedIn() {
        return mLoginModel.isLoggedIn();
    }
    void setHardReset() {
        mLoginModel.setHardReset();
    }
    boolean isCompanyOLE() {
        return mLoginModel.isCompanyOLE();
    }
    void setInstanceURL(String url) {
        mLoginModel.setInstanceURL(url);
    }
    void resetClickCount() {
        mLoginModel.resetClickCount();
    }
    int incrementAndGetClickCount() {
        return mLoginModel.incrementAndGetClickCount();
    }

    // ***************************Helper methods***************************//

    private void saveUserPreference(int id, String token, String full_name, String username, String password) {
        mLoginModel.saveUserPreference(id, token, full_name, username, password);
    }

    @Override
    public void onSuccess(JSONObject response, String inputUsername, String inputPassword) {

        // The login control is re-enabled on every reply, whatever its outcome, so another attempt
        // is possible; the failure branches repeat this call.
        mLoginView.toggleLogin(true);

        JSONObject data;
        try {
            // Only error == 1 counts as a failure, and any other value takes the success branch. A
            // missing or non-numeric error field throws and ends in the catch block.
            if (response.getInt("error") == 1) {
                // When msg is an object of field messages, only the value under its first key is
                // shown: {"username":"Required"} shows Required. An empty object falls through to
                // the plain-text handling below.
                if (response.optJSONObject("msg") != null) {
                    JSONObject json_msg = response.getJSONObject("msg");
                    Iterator<String> iter = json_msg.keys();
                    if (iter.hasNext()) {
                        String key = iter.next();
                        String value = json_msg.getString(key);
                        mLoginView.setMessage(value, -1);
                        mLoginView.toggleLogin(true);
                        return;
                    }
                }
                mLoginView.setMessage(response.getString("msg") , -1);
                mLoginView.toggleLogin(true);
            } else {
                //if user ka response mila to save in user preferences
                data = response.getJSONObject("data");
                // The id, token and full name come from the reply, but the username and password
                // saved are the ones that were typed in. A missing field throws before anything is
                // saved.
                saveUserPreference(data.getInt("id"), data.getString("token"), data.getString("full_name"), inputUsername, inputPassword);
                mLoginView.showMain();
            }
        } catch (JSONException e) {
            mLoginView.setMessage(null, R.string.parse_exception);
            mLoginView.toggleLogin(true);
            e.printStackTrace();
        }

    }

    @Override
    public void onError(VolleyError error) {
        // ErrorUtils maps the network failure to a string resource, so the text argument is null
        // here.
        mLoginView.setMessage(null , ErrorUtils.getErrorMessage(error));
        mLoginView.toggleLogin(true);
    }

    @Override
    public boolean isPreferencePresent(String key) {
        return mLoginModel.isPreferencePresent(key);
    }

    @Override
    public String getPreference(String key) {
        return mLoginModel.getPreference(key);
    }

}
