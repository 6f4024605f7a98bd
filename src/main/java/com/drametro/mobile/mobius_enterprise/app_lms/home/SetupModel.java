/*
 * Set-up logic behind the organisation form. sendOrganisationDetails builds a JSON body and posts
 * it through the LMP singleton. The two Volley callbacks report back through
 * IOnSetupModelListener, passing either the raw answer text or a message resource id.
 * savePreference works on its own, writing key/value rows to the Preference table.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.home;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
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

    private final IOnSetupModelListener mListener;

    /**
     * The context is accepted but not kept.
     */
    SetupModel(Context context, IOnSetupModelListener listener) {
        mListener = listener;
    }

    /**
     * @return true if the organisation details were already provided (an instance url is stored)
     */
    boolean hasPreferences() {
        // Reads the domain held by the LMP singleton rather than querying the Preference table.
        return LMP.getInstance().getDomainName() != null;
    }

    /**
     * POST {"org_name","org_code"} to the set-up listener; the answer goes to onResponse as text
     */
    void sendOrganisationDetails(String orgName, String orgCode, String url) {
        final JSONObject body = new JSONObject();
        try {
            body.put("org_name", orgName);
            body.put("org_code", orgCode);
        } catch (JSONException e) {
            // A failed put is only logged, and the request below is still sent with whatever
            // fields were added.
            e.printStackTrace();
        }

        LMP.getInstance().postJSONObject(url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The whole JSON answer is passed on as text; parsing it is left to the listener.
                mListener.onResponse(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("LMSAPP", "Setup error: " + error);
                // ErrorUtils turns the Volley error into a string resource id, so the listener
                // receives an int rather than the error object.
                mListener.onError(ErrorUtils.getErrorMessage(error));
            }
        });
    }

    /**
     * Insert or update the Preference row of this variable
     */
    void savePreference(String variable, String value) {
        List<Preference> preferenceList = Preference.find(Preference.class, "variable=?", variable);
        if (preferenceList.isEmpty()) {
            // When no row exists yet, a new one is created with the current time in whole seconds;
            // for example, 12345 ms is stored as 12.
            new Preference(variable, value, System.currentTimeMillis() / 1000).save();
        } else {
            // If there are duplicates, only the first match is updated, and its stored time is
            // left unchanged.
            Preference preference = preferenceList.get(0);
            preference.value = value;
            preference.save();
        }
    }
}
