package com.prilario.guides.app.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a BaseService request: the parsed JSON answer, or the error text (error.toString()
 * for no-connection/timeout errors and errors with no response, otherwise the HTTP status code such
 * as "401").
 */
public interface VolleyCallback {
    void onSuccess(JSONObject result) throws JSONException;

    void onSuccess(String result) throws JSONException;

    void onError(String error) throws Exception;
}
