/*
 * Turns network failures into user messages: processError maps an exception class name to a toast,
 * and getErrorMessage maps a Volley error to a string resource id for the caller to show.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.drametro.mobile.mobius_enterprise.app_lms.R;

public class ErrorUtils {

    private ErrorUtils() {
        //Do not call or initialize this at any place. This is utils class
    }

    public static void processError(Context context, String errorString) {
        Context appContext = context.getApplicationContext();

        // Exact matches only, and unmatched strings show nothing. Unlike
        // DownloadUtils.processError there is no null check, so context must not be null.
        if(errorString.equals("java.net.ConnectException")) {
            Toast.makeText(appContext, R.string.connect_exception, Toast.LENGTH_LONG).show();
        } else if (errorString.equals("java.net.SocketTimeoutException")) {
            Toast.makeText(appContext, R.string.socket_timeout_exception, Toast.LENGTH_LONG).show();
        } else if (errorString.equals("java.net.UnknownHostException")) {
            Toast.makeText(appContext, R.string.unknown_host_exception, Toast.LENGTH_LONG).show();
        } else if (errorString.equals("FileNotFoundException")) {
            Toast.makeText(appContext, R.string.file_not_found_exception, Toast.LENGTH_LONG).show();
        } else if (errorString.equals("java.net.SocketException")) {
            Toast.makeText(appContext, R.string.socket_exception, Toast.LENGTH_LONG).show();
        }
    }

    public static int getErrorMessage(VolleyError error) {
        int messageId = -1;
        // NoConnectionError is a subclass of NetworkError in Volley, so it has to be tested first
        // or it would get the unknown-host message.
        if(error instanceof NoConnectionError) {
            messageId = R.string.connect_exception;
        } else if (error instanceof NetworkError) {
            messageId = R.string.unknown_host_exception;
        } else if (error instanceof ParseError) {
            messageId = R.string.parse_exception;
        } else if (error instanceof ServerError) {
            messageId = R.string.file_not_found_exception;
        } else if (error instanceof TimeoutError) {
            messageId = R.string.socket_timeout_exception;
        } else if (error.getMessage() != null && error.getMessage().contains("FileNotFoundException")) {
            messageId = R.string.file_not_found_exception;
        }
        // -1 is left when nothing matched, and it is never a valid resource id, so callers must
        // check for it before using the value.
        return messageId;
    }
}
