/*
 * Reports whether views ended, with a message, and the flag is set only by the constructor.
 */
package com.prilario.guides.app.event;

public class ViewsEvent extends BaseEvent {
    private boolean ended;

    public ViewsEvent(boolean ended, String message) {
        super(message);
        this.ended = ended;
    }

    public boolean isEnded() {
        return ended;
    }
}
