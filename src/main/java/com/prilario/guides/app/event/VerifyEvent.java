/*
 * Carries a verification result. The constructor's state argument becomes the inherited message,
 * stored alongside a mobile number and an error flag.
 */
package com.prilario.guides.app.event;

public class VerifyEvent extends BaseEvent {
    String mobile;
    boolean hasError;

    public VerifyEvent(String state, String mobile, boolean hasError) {
        super(state);
        this.mobile = mobile;
        this.hasError = hasError;
    }

    public boolean isHasError() {
        return hasError;
    }

    public String getMobile() {
        return mobile;
    }

}
