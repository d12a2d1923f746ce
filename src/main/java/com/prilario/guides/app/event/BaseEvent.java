/*
 * Common base for the events here, holding the one message string that each subclass passes up.
 */
package com.prilario.guides.app.event;

public class BaseEvent {

    protected String message;

    public BaseEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
