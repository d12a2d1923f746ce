/*
 * Carries a message and an isFirst flag, with the message as the first constructor argument.
 */
package com.prilario.guides.app.event;

public class ShowGuideEvent extends BaseEvent {
    boolean isFirst;
    public ShowGuideEvent( String message,boolean isFirst) {
        super(message);
        this.isFirst = isFirst;
    }

    public boolean isFirst() {
        return isFirst;
    }
}
