/*
 * Reports a login result as two independent flags, logined and hasError, plus a message. The
 * message sits between them in the constructor.
 */
package com.prilario.guides.app.event;

public class LoginEvent extends BaseEvent {
    boolean logined;
    boolean hasError;

    public LoginEvent(boolean logined, String message, boolean hasError) {
        super(message);
        this.logined = logined;
        this.hasError = hasError;
    }

    public boolean isLogined() {
        return logined;
    }

    public boolean isHasError() {
        return hasError;
    }
}
