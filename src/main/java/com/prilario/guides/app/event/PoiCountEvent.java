/*
 * Carries a count and a message, taking the message as the first constructor argument.
 */
package com.prilario.guides.app.event;

public class PoiCountEvent extends BaseEvent {
    private int count;

    public PoiCountEvent(String message, int count) {
        super(message);
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
