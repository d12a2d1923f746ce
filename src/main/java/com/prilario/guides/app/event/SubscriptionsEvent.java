/*
 * Reports whether subscriptions loaded, with a message, and the flag is set only by the
 * constructor.
 */
package com.prilario.guides.app.event;

public class SubscriptionsEvent extends BaseEvent {
    private boolean loaded;

    public SubscriptionsEvent(boolean loaded, String message) {
        super(message);
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
