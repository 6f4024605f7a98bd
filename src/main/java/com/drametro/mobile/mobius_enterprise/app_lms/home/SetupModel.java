package com.drametro.mobile.mobius_enterprise.app_lms.home;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.ErrorUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Set-up Model: sends the organisation details to the set-up listener and stores preferences
 */
class SetupModel {

    interface IOnSetupModelListener {
        void onResponse(String response);

        void onError(int messageResId);
    }

    private final Context mContext;
    private final IOnSetupModelListener mListener;

    SetupModel(Context context, IOnSetupModelListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * @return true if the organisation details were already provided (an instance url is stored)
     */
    boolean hasPreferences() {
        return LMP.getInstance().getDomainName() != null;
    }

    /**
     * POST {"org_name","org_code"} to the set-up listener; the body text goes to onResponse
     */
    void sendOrganisationDetails(String orgName, String orgCode, String url) {
        final JSONObject body = new JSONObject();
        try {
            body.put("org_name", orgName);
            body.put("org_code", orgCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mListener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("LMSAPP", "Setup error: " + error);
                mListener.onError(ErrorUtils.getErrorMessage(error));
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body.toString().getBytes();
            }
        };
        Volley.newRequestQueue(mContext.getApplicationContext()).add(request);
    }

    /**
     * Insert or update the Preference row of this variable
     */
    void savePreference(String variable, String value) {
        List<Preference> preferenceList = Preference.find(Preference.class, "variable=?", variable);
        if (preferenceList.isEmpty()) {
            new Preference(variable, value, System.currentTimeMillis() / 1000).save();
        } else {
            Preference preference = preferenceList.get(0);
            preference.value = value;
            preference.save();
        }
    }
}
