package com.prilario.guides.app;

import com.prilario.guides.app.database.DatabaseManager;
import com.prilario.guides.app.utils.DebouncingOnClickListener;
import com.prilario.guides.app.utils.LocationHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.reflect.Field;

import stubs.server.GuideServer;

/**
 * The app as each test starts it: a fresh install (no shared database, bus, location or click
 * lock left from the test before), work that runs at once, and the server replacement on 127.0.0.1 behind the app's
 * one setting, guides.api.origin.
 */
public class TestApp extends TipApplication {
    public static GuideServer server;

    @Override
    public void onCreate() {
        try {
            if (server == null) {
                server = GuideServer.start(0, new File(GuideServer.DEFAULT_DATA));
                System.setProperty("guides.api.origin", server.origin());
            }
            reset(DatabaseManager.class, "instance");
            reset(EventBus.class, "defaultInstance");
            reset(LocationHelper.class, "currentLoaction");
            Field clickEnabled = DebouncingOnClickListener.class.getDeclaredField("clickEnabled");
            clickEnabled.setAccessible(true);
            clickEnabled.setBoolean(null, true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        TestWorkManager.init(this);
        super.onCreate();
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
