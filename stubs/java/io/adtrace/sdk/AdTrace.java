// Stand-in for the AdTrace SDK's AdTrace, which is not served: it logs each tracked event and
// sends nothing.
package io.adtrace.sdk;

import android.util.Log;

public final class AdTrace {
    private AdTrace() {
    }

    public static void trackEvent(AdTraceEvent event) {
        Log.i("AdTrace", "trackEvent " + event.eventToken);
    }
}
