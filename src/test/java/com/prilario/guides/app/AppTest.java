package com.prilario.guides.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.GuideServer;

/** Base of the tests: the app, its server, the events posted on its bus, and a clock that runs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Ids of the catalogue's downloadable cities (the app ships a placeholder photo for each). */
    protected static final String TEHRAN = "5c3353648cc35fd5006f74f2";
    protected static final String ISFAHAN = "5c3353648cc35fd5006f741e";
    protected static final String SHIRAZ = "5c3353648cc35fd5006f76a2";
    protected TipApplication app;
    protected GuideServer server;
    protected final List<Object> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startApp() {
        app = TipApplication.getTipApplication();
        server = TestApp.server;
        app.getBus().register(this);
    }

    @After
    public void stopListening() {
        app.getBus().unregister(this);
        // what a click left posted (e.g. the debounced click's re-enabling) runs before the next test
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    /** Lets the main looper and the network run until the condition holds (20 s at most). */
    protected void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last event of this type posted so far, waiting for one. */
    protected <T> T awaitEvent(Class<T> type) {
        await(() -> last(type) != null);
        return last(type);
    }

    protected <T> T last(Class<T> type) {
        synchronized (events) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (type.isInstance(events.get(i))) return type.cast(events.get(i));
            }
        }
        return null;
    }

    /** The next screen the given one started, which must be of the expected class. */
    protected Intent next(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Texts of a list's rows on screen, "|" between them: each row's name, or else its title. */
    protected static String rows(ViewGroup list, int titleId) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.tv_name) != null ? row.findViewById(R.id.tv_name) : row.findViewById(titleId);
            rows.append(rows.length() > 0 ? "|" : "").append(text.getText());
        }
        return rows.toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void awaitSession() {
        await(() -> app.getSecurePreferences().getString("token") != null);
    }
}
