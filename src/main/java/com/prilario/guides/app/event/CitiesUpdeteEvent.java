/*
 * Reports whether cities were updated, with a message, and the flag is set only by the
 * constructor.
 */
package com.prilario.guides.app.event;

public class CitiesUpdeteEvent extends BaseEvent {
    private boolean updated;

    public CitiesUpdeteEvent(boolean updated, String message) {
        super(message);
        this.updated = updated;
    }

    public boolean isUpdated() {
        return updated;
    }
}
