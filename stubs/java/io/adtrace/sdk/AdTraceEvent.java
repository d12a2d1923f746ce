// Stand-in for the AdTrace SDK's AdTraceEvent, which is not served: an event token to track.
package io.adtrace.sdk;

public class AdTraceEvent {
    final String eventToken;

    public AdTraceEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
