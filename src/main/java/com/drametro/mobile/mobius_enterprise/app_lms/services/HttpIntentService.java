/*
 * Runs each request intent on the IntentService worker thread, one at a time. It opens an
 * HttpURLConnection to the link, writes the body as UTF-8, reads the whole reply into memory and
 * sends it, or the error, back through the caller's ResultReceiver. On success the result code is
 * the caller's own result_code (default -1), which lets one receiver tell its requests apart.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs the JSON text in extra "body" to the URL in extra "link" and answers through the
 * ResultReceiver in extra "result_receiver": on a reply, result_code with the reply text under
 * "response"; on a failure, -9999 with the failure's name under "error" (the exception class
 * name, or "FileNotFoundException" for a missing page, as DownloadContent reports it).
 */
public class HttpIntentService extends IntentService {

    /**
     * Sent as the result code on failure; a caller's result_code must differ from it for the two
     * cases to be told apart.
     */
    public static final int ERROR = -9999;
    /**
     * Milliseconds, that is 60 seconds, applied both to connecting and to each read.
     */
    private static final int TIMEOUT = 60000;

    public HttpIntentService() {
        super("HttpIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("result_receiver");
        // -1 when the caller sets no result_code.
        int resultCode = intent.getIntExtra("result_code", -1);
        Bundle bundle = new Bundle();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(intent.getStringExtra("link")).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            // Lets the connection carry a request body.
            connection.setDoOutput(true);
            // The server reads the raw body as JSON whatever the type, as for the app's other posts
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // getOutputStream connects and sends the headers, so all request properties must be
            // set before this call.
            OutputStream out = connection.getOutputStream();
            out.write(intent.getStringExtra("body").getBytes("UTF-8"));
            out.close();

            // getInputStream throws on HTTP error statuses: 404 and 410 arrive as
            // FileNotFoundException, other error codes as IOException.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at the end of the stream; each pass copies only the bytes actually
            // read.
            while ((read = in.read(buffer)) != -1) {
                response.write(buffer, 0, read);
            }
            in.close();
            connection.disconnect();

            // The whole body is decoded at once, so a multi-byte character split across two buffer
            // reads stays intact.
            bundle.putString("response", response.toString("UTF-8"));
            receiver.send(resultCode, bundle);
        } catch (FileNotFoundException e) {
            Log.d("LMSAPP", "HttpIntentService: " + e);
            bundle.putString("error", "FileNotFoundException");
            receiver.send(ERROR, bundle);
        } catch (IOException e) {
            Log.d("LMSAPP", "HttpIntentService: " + e);
            // Other I/O failures, such as a timeout or a refused connection, report the
            // exception's full class name, for example java.net.SocketTimeoutException.
            bundle.putString("error", e.getClass().getName());
            receiver.send(ERROR, bundle);
        }
    }
}
