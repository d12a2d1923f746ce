/*
 * Reports a logout result as two independent flags, logedout and hasError, plus a message. The
 * message is the middle constructor argument.
 */
package com.prilario.guides.app.event;

public class LogoutEvent extends BaseEvent {
    boolean logedout;
    boolean hasError;
    public LogoutEvent(boolean logedout, String message, boolean hasError) {
        super(message);
        this.logedout = logedout;
        this.hasError = hasError;
    }

    public boolean isLogedout() {
        return logedout;
    }

    public boolean isHasError() {
        return hasError;
    }
}
