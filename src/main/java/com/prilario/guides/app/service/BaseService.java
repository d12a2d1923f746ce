/*
 * Gives service subclasses one way to send JSON requests through Volley. makeRequest wraps the
 * url, params and token in a CustomJSONObjectRequest and hands the parsed JSON to
 * callback.onSuccess. Failures go to callback.onError as a string. The request is queued at high
 * priority on the shared VolleyController queue.
 */
package com.prilario.guides.app.service;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.prilario.guides.app.utils.CustomJSONObjectRequest;
import com.prilario.guides.app.utils.VolleyCallback;
import com.prilario.guides.app.utils.VolleyController;

import java.util.Map;

import org.json.JSONObject;

public class BaseService {
    /**
     * This class never assigns mContext. It must be set before makeRequest, because the request
     * queue and the failure toast both use it.
     */
    protected Context mContext;

    protected void makeRequest(String url, String token, Map<String, String> params,
                               int method, final VolleyCallback callback) {
        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(method,
                url,params,token, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                Log.v("Response", json.toString());

                // Exceptions thrown by the callback are caught and printed here, so they do not
                // propagate into Volley's response delivery.
                try {
                    callback.onSuccess(json);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.v("Response", error.toString());

                // No-connection and timeout errors, and errors with no network response (such as a
                // parse failure), are reported as error.toString(). Every other error is reported
                // as its HTTP status code, for example "404".
                String errorType = null;
                if (error instanceof NoConnectionError) {
                    errorType = "No internet Access!";
                } else if (error instanceof TimeoutError) {
                    errorType = "TimeOut!";
                }
                // If the callback's onError itself throws, a short toast is shown and the stack
                // trace is printed.
                try {
                    if (errorType == null && error.networkResponse != null) {
                        callback.onError(String.valueOf(error.networkResponse.statusCode));
                    } else {
                        callback.onError(error.toString());
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, "3 Connection fail", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }) {

        };


        // Adding request to request queue
        jsonRequest.setPriority(Request.Priority.HIGH);
        // The initial timeout is 10000 ms, with Volley's default retry count and backoff
        // multiplier. Only when those retries run out does onErrorResponse receive a TimeoutError.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // VolleyController.getInstance(mContext) supplies the queue, so all services share one
        // queue.
        VolleyController.getInstance(mContext).addToRequestQueue(jsonRequest);

    }

}
