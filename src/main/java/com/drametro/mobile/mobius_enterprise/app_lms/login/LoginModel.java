/*
 * Holds the login screen's data access: stored login state in the "user" SharedPreferences, and
 * settings kept as Preference database rows queried by their variable column. loginAuthentication
 * posts the credentials to the current instance URL through LMP and reports the outcome to the
 * listener it was built with. saveUserPreference then records the session and the local User row.
 * setInstanceURL changes the URL used by later logins. The logo tap counter is also kept in the
 * same SharedPreferences, so it survives across activity instances.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class LoginModel {
    /**
     * Receives the authentication outcome. The same object also answers preference lookups.
     */
    interface IOnLoginListener {
        void onSuccess(JSONObject response, String username, String password);

        void onError(VolleyError error);

        boolean isPreferencePresent(String variable);

        String getPreference(String variable);
    }

    public static final String SUGAR_LOGS = "sugar_logs";
    private final Context mContext;
    private String mDomainName;
    private IOnLoginListener mListener;
    private SharedPreferences mUserSharedPrefs;

    /**
     * The domain is captured once here; only setInstanceURL changes it later, so a newly saved URL
     * takes effect without building a new model.
     */
    LoginModel(Context context, LoginPresenter listener) {
        mContext = context;
        mDomainName = LMP.getInstance().getDomainName();
        mListener = listener;
        mUserSharedPrefs = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    void loginAuthentication(String deviceID, final String username, final String password) {
        // The registration ID may be absent; putting a null value into a JSONObject leaves that
        // key out of the payload.
        SharedPreferences pref = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE); // 0 - for private mode
        String regId = pref.getString("regId", null);

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("username", username);
            jsonData.put("password", password);
            jsonData.put("deviceId", deviceID);
            jsonData.put("regId", regId);

            Map<String, String> params = new HashMap<>();
            params.put("Content-Type", "application/x-www-form-urlencoded");
            // The length is the byte count of the JSON text in the platform's default charset.
            params.put("Content-Length", Integer.toString(jsonData.toString().getBytes().length));
            params.put("Content-Language", "en-US");

            Log.d("LMSAPP", "Login url: " + mDomainName + "/index.php?r=mobile/api/jxauthenticate");

            // The POST goes to the instance URL captured at construction or set by setInstanceURL,
            // plus the authenticate route. Both callbacks pass the result to the listener, and the
            // success callback also hands back the original credentials.
            LMP.getInstance().getJSONObject(Request.Method.POST, mDomainName + "/index.php?r=mobile/api/jxauthenticate", jsonData, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("LMSAPP", "Authentication Success Response received");

                    mListener.onSuccess(response, username, password);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("LMSAPP", "Authentication Failure Response: " + error.toString());

                    mListener.onError(error);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value of the first "label" row, or null when there is none.
     */
    String getLabel() {
        List<Preference> label = Preference.find(Preference.class, "variable=?", "label");
        if (!label.isEmpty()) {
            Log.d(SUGAR_LOGS, "label found in preference");
            return label.get(LogInPageActivity.INDEX).value;
        }

        Log.d(SUGAR_LOGS, "label not found in preference");
        return null;
    }

    String getLoginID() {
        return mUserSharedPrefs.getString("loginID", null);
    }

    boolean isLoggedIn() {
        return mUserSharedPrefs.getBoolean("isLoggedIn", false);
    }

    void setHardReset() {
        LMP.getInstance().hardReset();
    }

    /**
     * The match is exact and case-sensitive, so a label of "ole" does not count.
     */
    boolean isCompanyOLE() {
        List<Preference> label = Preference.find(Preference.class, "variable=?", "label");
        String companyLabel = (label.isEmpty()) ? null : label.get(LogInPageActivity.INDEX).value;
        return (companyLabel != null && companyLabel.equals("OLE"));
    }

    /**
     * Updates the in-memory domain first. It then inserts an instance_url row stamped in epoch
     * seconds when none exists, or overwrites the value of every matching row so that duplicates
     * stay in agreement.
     */
    void setInstanceURL(String url) {
        mDomainName = url;
        List<Preference> preferences =  Preference.find(Preference.class, "variable=?", "instance_url");
        if (preferences.isEmpty()) {
            Log.d(SUGAR_LOGS, "url preference not found");
            new Preference("instance_url", url, System.currentTimeMillis() / 1000).save();
        } else {
            Log.d(SUGAR_LOGS, "url preference found");
            for (Preference preference : preferences) {
                if (preference.variable.equals("instance_url")) {
                    preference.value = url;
                    preference.save();
                }
            }
        }
    }

    /**
     * Replaces any stored password with nothing and records the token, id, name and logged-in
     * flag. When no local User row has this id, one is created with the server id as its key,
     * before the edits are applied. Both branches then publish the token and id to LMP.
     */
    void saveUserPreference(int id, String token, String fullName, String username, String password) {
        SharedPreferences.Editor editor = mUserSharedPrefs.edit();

        Log.d("LMSAPP", "shared preference username = " + username);
        editor.putString("loginID", username);
        editor.remove("password");
        editor.putString("token", token);
        editor.putInt("id", id);
        editor.putString("full_name", fullName);
        editor.putBoolean("isLoggedIn", true);

        Long epochTime = System.currentTimeMillis() / 1000;
        User user = User.findById(User.class, id);
        if (user != null) {
            editor.apply();
            LMP.getInstance().setUserToken(token);
            LMP.getInstance().setUserId(id);
        } else {
            user = new User(username, fullName, null, 1, epochTime, epochTime);
            user.setId(Long.valueOf(id));
            user.save();

            editor.apply();
            LMP.getInstance().setUserToken(token);
            LMP.getInstance().setUserId(id);

        }
    }

    /**
     * Uses -1 as the start value, so the first increment returns 0.
     */
    void resetClickCount() {
        SharedPreferences.Editor editor = mUserSharedPrefs.edit();
        editor.putInt("clicks", -1);
        editor.putBoolean("login_clicked", false);
        editor.apply();
    }

    /**
     * apply updates the in-memory preferences at once, so reading back returns the new value.
     * Example: from -1, a call stores 0 and returns 0.
     */
    int incrementAndGetClickCount() {
        SharedPreferences.Editor editor = mUserSharedPrefs.edit();
        int clicks = mUserSharedPrefs.getInt("clicks", -1);
        editor.putInt("clicks", ++clicks);
        editor.apply();
        return mUserSharedPrefs.getInt("clicks", -1);
    }

    /**
     * True only if some row for the variable has the exact value "true"; having rows is not
     * enough.
     */
    boolean isPreferencePresent(String variable) {
        List<Preference> preferences = Preference.find(Preference.class, "variable=?", variable);
        if (preferences.isEmpty()) {
            return false;
        } else {
            for (Preference preference : preferences) {
                if (preference.value.equals("true")) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns the first matching row's value, or null when no row exists.
     */
    String getPreference(String variable) {
        List<Preference> preferences = Preference.find(Preference.class, "variable=?", variable);
        return (preferences.isEmpty()) ? null : preferences.get(0).value;
    }

    /**
     * Always null, so the login form's password field is never filled from stored data.
     */
    String getPassword() {
        return null;
    }
}
