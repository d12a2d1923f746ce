/*
 * Reports whether cities finished loading, with a message, and the flag is fixed at construction.
 */
package com.prilario.guides.app.event;

public class CitiesEvent extends BaseEvent {
    private boolean loaded;

    public CitiesEvent(boolean loaded, String message) {
        super(message);
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
