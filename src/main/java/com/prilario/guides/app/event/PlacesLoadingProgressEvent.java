/*
 * Carries one integer progress value for place loading, with an empty message, and no range is
 * checked here.
 */
package com.prilario.guides.app.event;

public class PlacesLoadingProgressEvent extends BaseEvent {
    private int progress;

    public PlacesLoadingProgressEvent(int progress) {
        super("");
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

}
