package com.prilario.guides.app.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends params as form fields and parses the answer as a JSONObject. The token is the session
 * token (null for login and guest registration), sent as "Authorization: Bearer <token>".
 */
public class CustomJSONObjectRequest extends Request<JSONObject> {
    private final Map<String, String> params;
    private final String token;
    private final Response.Listener<JSONObject> listener;
    private Priority priority = Priority.NORMAL;

    public CustomJSONObjectRequest(int method, String url, Map<String, String> params, String token,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.token = token;
        this.listener = listener;
        // API answers depend on the token and params, so none is served from Volley's cache.
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (token != null)
            headers.put("Authorization", "Bearer " + token);
        return headers;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, StandardCharsets.UTF_8);
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
