/*
 * Reports whether user details loaded, with a message, and the flag is fixed at construction.
 */
package com.prilario.guides.app.event;

public class DetailUserEvent extends BaseEvent {
    private boolean loaded;

    public DetailUserEvent(boolean loaded, String message) {
        super(message);
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
