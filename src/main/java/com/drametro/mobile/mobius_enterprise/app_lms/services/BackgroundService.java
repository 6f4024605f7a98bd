/*
 * IntentService that runs one upload per intent on its worker thread. It reads the token and user
 * id from the user preferences, gathers course and paper data through SyncDataProvider, and posts
 * them as one JSON object to jxForwardSync through LMP. In the response callback it tells
 * SyncDataProvider which parts the server accepted.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SyncDataProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily job (scheduled by the login screen): sends the signed-in user's course and paper results
 * to the server with jxForwardSync, the same upload the sync screen makes, and marks what the
 * server accepted as synced.
 */
public class BackgroundService extends IntentService {

    public BackgroundService() {
        super("BackgroundService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences userInfo = getSharedPreferences("user", Context.MODE_PRIVATE);
        String token = userInfo.getString("token", null);
        // -1 when no user is stored; final so the response listener can read it.
        final long userId = userInfo.getInt("id", -1);

        JSONArray courseData = SyncDataProvider.getCourseData(userId, token);
        JSONArray paperData = SyncDataProvider.getPaperData(userId);
        // Nothing is sent only when both are null. If just one is null the post still goes out
        // without that key, because JSONObject.put with a null value removes the key.
        if (courseData == null && paperData == null) {
            Log.d("LMSAPP", "BackgroundService: no data to sync");
            return;
        }
        JSONObject syncData = new JSONObject();
        try {
            syncData.put("token", token);
            syncData.put("courseData", courseData);
            syncData.put("paperData", paperData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = LMP.getInstance().getDomainName() + "/index.php?r=mobile/api/jxForwardSync";
        LMP.getInstance().postJSONObject(url, syncData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The reply must hold an object "success" with the booleans "course" and
                    // "paper"; otherwise the catch runs and nothing is marked synced.
                    JSONObject success = response.getJSONObject("success");
                    SyncDataProvider.setSynced(success.getBoolean("course"), success.getBoolean("paper"), userId, -1L);
                } catch (JSONException e) {
                    Log.d("LMSAPP", "BackgroundService: sync not accepted: " + response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged, and nothing is marked synced.
                Log.d("LMSAPP", "BackgroundService: sync error: " + error);
            }
        });
    }
}
