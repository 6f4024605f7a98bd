/*
 * Reads the local records behind the response screen: the reply to one query, packed into a Bundle
 * with four keys, and the stored theme color.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_response;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserQueryReply;

import java.util.Iterator;
import java.util.List;

public class AskExpertResponseModel {
    private static final String CLASS_NAME = "AskExpertResponse : ";
    private IAskExpertResponseListener mListener;
    private Context mContext;

    AskExpertResponseModel(AskExpertResponsePresenter listener, Context context, Intent intent) {
        mListener = listener;
        mContext = context;
    }

    public Bundle fetchReply(String queryId) {
        Bundle data = new Bundle();
        // Matches rows whose query_id column equals the id as text; a null id becomes "null"
        // through String.valueOf.
        List<UserQueryReply> userReplyList = UserQueryReply.find(UserQueryReply.class, "query_id = ?", String.valueOf(queryId));
        if (userReplyList.size() != 0) {
            Log.d("LMSAPP", CLASS_NAME + "found");
            Iterator<UserQueryReply> i = userReplyList.iterator();
            // The loop returns on its first pass, so only the first matching row is used and any
            // later matches are ignored.
            while (i.hasNext()) {
                UserQueryReply query = i.next();
                data.putString("subject_query",query.getQuerySubject());
                data.putString("query", query.getQuery());
                data.putString("response", query.getQueryReply());
                String responder="";
                // Null name parts are skipped, and each part after the first gets a leading space.
                // For example, first "F", middle null, last "L" gives "F L"; first null and last
                // "L" gives " L" with a leading space.
                if(query.getUserFirstName()!=null) responder+=query.getUserFirstName();
                if(query.getUserMiddleName()!=null) responder+=" "+query.getUserMiddleName();
                if(query.getUserLastName()!=null) responder+=" "+query.getUserLastName();
                data.putString("responder", responder);
                return data;
            }
        }
        return null;
    }

    public int getThemeColor() {
        int result = -1;
        List<Preference> preferenceList = Preference.find(Preference.class, "variable=?", "COLOR_THEME");
        if (preferenceList.size() > 0) {
            // Only the first COLOR_THEME row is used; Color.parseColor throws
            // IllegalArgumentException on text it can't read, and nothing here catches it.
            result = Color.parseColor(preferenceList.get(0).value);
        }
        return result;
    }

    interface IAskExpertResponseListener {
        Bundle fetchReply(String queryId);
    }

}
