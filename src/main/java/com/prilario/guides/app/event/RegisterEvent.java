/*
 * Reports a registration step as a state string, the mobile number it concerns, an error flag and
 * a message. The message is the first constructor argument, and nothing changes after
 * construction.
 */
package com.prilario.guides.app.event;

public class RegisterEvent extends BaseEvent {
    String state;
    String mobile;
    boolean hasError;

    public RegisterEvent(String message, String state, String mobile, boolean hasError) {
        super(message);
        this.state = state;
        this.mobile = mobile;
        this.hasError = hasError;
    }

    public String getState() {
        return state;
    }

    public boolean isHasError() {
        return hasError;
    }

    public String getMobile() {
        return mobile;
    }
}
