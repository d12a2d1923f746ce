/*
 * Has the same shape as RegisterEvent: the message comes first, then a state string, a mobile
 * number and an error flag. All are fixed once constructed.
 */
package com.prilario.guides.app.event;

public class RememberEvent extends BaseEvent {
    String state;
    String mobile;
    boolean hasError;
    public RememberEvent(String message, String state, String mobile, boolean hasError) {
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
