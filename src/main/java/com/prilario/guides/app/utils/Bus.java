package com.prilario.guides.app.utils;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus over EventBus.getDefault(), so events posted straight on the default bus
 * (SplashScreenActivity) reach the same subscribers. A subscriber may be registered twice
 * (BaseActivity and its subclasses both register) and unregistered when it never was. Events
 * posted off the main thread (workers) are delivered on the main thread.
 */
public class Bus {
    private final EventBus eventBus = EventBus.getDefault();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void register(Object subscriber) {
        if (!eventBus.isRegistered(subscriber))
            eventBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        if (eventBus.isRegistered(subscriber))
            eventBus.unregister(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return eventBus.isRegistered(subscriber);
    }

    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            eventBus.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventBus.post(event);
                }
            });
        }
    }
}
