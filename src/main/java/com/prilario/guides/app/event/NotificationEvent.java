/*
 * Wraps a PushNotification so it can be passed on as an event. The message is always empty and the
 * field is package-private.
 */
package com.prilario.guides.app.event;

import com.prilario.guides.app.utils.PushNotification;

public class NotificationEvent extends BaseEvent {
    PushNotification pushNotification;
    public NotificationEvent(PushNotification pushNotification) {
        super("");
        this.pushNotification = pushNotification;
    }

    public PushNotification getPushNotification() {
        return pushNotification;
    }
}
