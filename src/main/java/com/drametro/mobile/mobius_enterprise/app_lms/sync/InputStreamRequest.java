/*
 * Volley request that keeps the whole response body as a byte array and hands it to the given
 * listener.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sync;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Volley request whose answer is the raw bytes of the response body.
 */
public class InputStreamRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> mListener;

    public InputStreamRequest(int method, String url, Response.Listener<byte[]> listener,
                              Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Volley caches the byte array according to the response's cache headers, which are parsed
        // here, so a fresh cached entry can answer a repeat request.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // Volley calls this on the main thread once parsing succeeds; failures go to the error
        // listener given to super.
        mListener.onResponse(response);
    }
}
