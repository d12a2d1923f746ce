/*
 * Carries an update check result: whether an update is available, whether it is forced, and a
 * message.
 */
package com.prilario.guides.app.event;

public class AppUpdeteEvent extends BaseEvent {
    private boolean available;
    private boolean force;

    public AppUpdeteEvent(boolean available, boolean force, String message) {
        super(message);
        this.force = force;
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isForce() {
        return force;
    }
}
