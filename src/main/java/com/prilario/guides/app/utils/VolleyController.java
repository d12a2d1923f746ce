package com.prilario.guides.app.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's single Volley request queue. When the system property "guides.api.origin" is set
 * (e.g. "http://127.0.0.1:8765"), URLs on the two API origins are sent to that origin instead,
 * keeping their path; unset, URLs stay as written.
 */
public class VolleyController {
    private static final String[] API_ORIGINS = {"https://service.example", "https://travel-app.example"};
    private static VolleyController instance;
    private final Context context;
    private final RequestQueue requestQueue;

    private VolleyController(Context context) {
        this.context = context;
        HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                String origin = System.getProperty("guides.api.origin");
                if (origin != null && !origin.isEmpty()) {
                    for (String apiOrigin : API_ORIGINS) {
                        if (originalUrl.startsWith(apiOrigin + "/")) {
                            return origin + originalUrl.substring(apiOrigin.length());
                        }
                    }
                }
                return originalUrl;
            }
        });
        // What Volley.newRequestQueue builds, without its reference to the legacy Apache client.
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(stack));
        requestQueue.start();
    }

    // One queue per application object.
    public static synchronized VolleyController getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            if (instance != null)
                instance.requestQueue.stop();
            instance = new VolleyController(context.getApplicationContext());
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
