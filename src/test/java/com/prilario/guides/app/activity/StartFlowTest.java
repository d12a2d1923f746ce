/*
 * Robolectric tests of the launch path. The splash screen, after a second of looper time, finishes
 * and starts the introduction. A first-time user is then sent through login to home, while a
 * returning user who has passed login goes straight home. The flow tests wait for a session token
 * first, and one test checks a slide fragment built from an image URL alone.
 */
package com.prilario.guides.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.prilario.guides.app.AppTest;
import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.home.HomeActivity;
import com.prilario.guides.app.activity.introslide.SlideIntroductionActivity;
import com.prilario.guides.app.activity.introslide.SlidePageFragment;
import com.prilario.guides.app.activity.login.LoginActivity;
import com.prilario.guides.app.activity.splash.SplashScreenActivity;
import com.prilario.guides.app.utils.MSharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The launcher and where it leads. */
public class StartFlowTest extends AppTest {

    private Activity introAfterSplash() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Advancing the main looper by 1000 ms runs whatever the splash scheduled within that
        // time. Afterwards the splash must be finishing and must have started the introduction.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(splash.isFinishing());
        // The intent the splash started is reused, so the introduction sees the same extras it
        // would see in the app.
        return Robolectric.buildActivity(SlideIntroductionActivity.class, next(splash, SlideIntroductionActivity.class)).setup().get();
    }

    @Test
    public void freshInstallGoesFromIntroThroughLoginToHome() {
        // Waits until secure preferences hold a "token" before any screen is built.
        awaitSession();
        Activity intro = introAfterSplash();
        intro.findViewById(R.id.btnSkip).performClick();
        Activity login = Robolectric.buildActivity(LoginActivity.class, next(intro, LoginActivity.class)).setup().get();
        // Skipping on the login screen is expected to start HomeActivity, and setting that
        // activity up must set the app's HomeLoaded flag.
        login.findViewById(R.id.tv_skip).performClick();
        Robolectric.buildActivity(HomeActivity.class, next(login, HomeActivity.class)).setup();
        assertTrue(app.HomeLoaded);
    }

    @Test
    public void slideMadeFromAnImageAloneShowsTheLayoutsTexts() {
        SlideIntroductionActivity intro = Robolectric.buildActivity(SlideIntroductionActivity.class).setup().get();
        intro.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SlidePageFragment.newInstance("https://guides.example/slide.jpg")).commitNow();
        assertEquals(intro.getString(R.string.msg_welcome_1), text(intro, R.id.tvTitle));
    }

    @Test
    public void returningUserWhoPassedLoginGoesStraightHome() {
        awaitSession();
        MSharedPreferences preferences = MSharedPreferences.getInstance(app);
        // With these two flags the launch is no longer the first and login counts as passed, so
        // the introduction must start home and finish itself.
        preferences.putBoolean("KEY_IS_FIRST_LAUNCH", false);
        preferences.putBoolean("KEY_IS_LOGIN_PASS", true);
        Activity intro = introAfterSplash();
        next(intro, HomeActivity.class);
        assertTrue(intro.isFinishing());
    }
}
