/*
 * Sends one expert question to the server and routes the outcome back. uploadQuery builds a JSON
 * body with the token, subject and query and posts it to the jxAskExpertQuery path under the
 * domain taken from LMP at construction. It returns at once, and the reply arrives later through
 * the Volley listeners. A server error flag of 1, or any Volley error, calls uploadTimeout on the
 * listener. Any other flag value is stored under "response" in the shared bundle and sent with
 * code 0 to the receiver passed in with the call.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AskExpertPostModel {
    public static final String LMSAPP = "LMSAPP";
    URL mUrl = null;
	JSONObject mAskExpert;
    String mDomainName = null, mLink = null;
    /**
     * A single Bundle is reused for every upload, and each success overwrites its "response" entry
     * before sending.
     */
    Bundle bundle;
    ResultReceiver mResultReceiver = null;
    private IAskExpertPostListener mListener;
    private Context mContext;

    AskExpertPostModel(AskExpertPostPresenter listener, Context context, Intent intent) {
        bundle = new Bundle();
        mListener = listener;
        mContext = context;
        // The domain is read only once, so later changes in LMP don't alter the links this model
        // builds.
        mDomainName = LMP.getInstance().getDomainName();
    }

    public void uploadQuery(String query, String querySubject, String token, int mUserID, AskExpertPost.SyncReceiver syncReceiver) {
        // Kept in a field so the response callback, which runs after this method has returned, can
        // reach the receiver from the latest call.
        mResultReceiver = syncReceiver;
        mLink = mDomainName + "/index.php?r=mobile/api/jxAskExpertQuery";
        mAskExpert = new JSONObject();
        try {
            mAskExpert.put("token", token);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("Content-Language", "en-US");
            mAskExpert.put("querySubject", querySubject);
            mAskExpert.put("query", query);

            LMP.getInstance().getJSONObject(Request.Method.POST,
                    mLink,
                    mAskExpert,
                    headers,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            int error = 0;
                            Log.d(LMSAPP, "UploadQuery response: " + response);
                            try {
                                // A response without an integer "error" key throws here, and the
                                // catch below only prints it, so neither the listener nor the
                                // receiver learns of that reply.
                                error = response.getInt("error");
                                // Only error == 1 counts as failure; the view then offers the
                                // upload again. Any other value is forwarded to the receiver.
                                if (error == 1) {
                                    /**
                                     * Something's wrong
                                     */

                                    Log.d(LMSAPP, "UploadQuery response: " + response);
                                    mListener.uploadTimeout();
                                } else {
                                    // send the response to receiver so that it can process
                                    bundle.putString("response", response.toString());
                                    // Code 0 is the only value that SyncReceiver acts on.
                                    mResultReceiver.send(0, bundle);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(LMSAPP, "UploadQuery Error: " + error);
                            // A timeout, like any other Volley error, lets the view offer the
                            // upload again.
                            mListener.uploadTimeout();

                        }
                    });
            Log.d(LMSAPP, "Query uploading..");
        } catch (JSONException e) {

            /*
             * Handle error
             */

            Log.e(LMSAPP, String.valueOf(e));
        } catch (Exception e) {
            // Anything else thrown while building or queuing the request lands here; like the JSON
            // case above it is only logged, so no callback reaches the listener or the receiver.
            Log.e(LMSAPP, "sending data error : " + e);
        }
    }

    /**
     * Implemented by the presenter; the model calls uploadTimeout on it when an upload fails.
     */
    interface IAskExpertPostListener {

        /**
         * Mirrors the model's own uploadQuery signature, so the presenter, which the constructor
         * stores as this listener, takes the activity's call with the same arguments.
         */
        void uploadQuery(String query, String querySubject, String token, int mUserID, AskExpertPost.SyncReceiver syncReceiver);

        void uploadTimeout();
    }

}
