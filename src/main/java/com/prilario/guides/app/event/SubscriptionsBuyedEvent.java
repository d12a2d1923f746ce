/*
 * Reports whether bought subscriptions loaded, with a message, and the flag is fixed at
 * construction.
 */
package com.prilario.guides.app.event;

public class SubscriptionsBuyedEvent extends BaseEvent {
    private boolean loaded;

    public SubscriptionsBuyedEvent(boolean loaded, String message) {
        super(message);
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
