/*
 * Checks that tracked actions reach both the test server's log list and analytics. Analytics
 * events are read back as Robolectric log lines under the tag FirebaseAnalytics; logged matches a
 * line by its start and by a fragment such as item_name=tools.
 */
package com.prilario.guides.app.utils;

import static org.junit.Assert.assertTrue;


import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prilario.guides.app.activity.detail.CityGuideTestBase;
import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.detail.CityActivity;
import com.prilario.guides.app.event.LoginEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Tracked actions go to the server's subscriber/log and to the analytics stand-in. */
public class AnalyticsTest extends CityGuideTestBase {

    private static List<String> analytics() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) events.add(item.msg);
        return events;
    }

    private static boolean logged(String prefix, String part) {
        for (String event : analytics()) {
            if (event.startsWith(prefix) && event.contains(part)) return true;
        }
        return false;
    }

    @Test
    public void cityMenuTapIsLoggedToServerAndAnalytics() {
        CityActivity city = openCity(ISFAHAN);
        // The entries logged before the tap are counted, so lastIndexOf >= before only accepts an
        // a_menuitem_clicked entry at index before or later, that is one added after the tap.
        int before = server.getLogTypes().size();

        ((BottomNavigationView) city.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_explore);
        await(() -> server.getLogTypes().lastIndexOf("a_menuitem_clicked") >= before);
        assertTrue(logged("select_content", "item_name=tools"));
        assertTrue(logged("select_content", "content_type=menuitem_clicked"));
    }

    @Test
    public void loginIsLoggedToAnalytics() {
        awaitSession();
        server.addAccount("09140001111", "", "pass1234", "نیما");
        // Logs in with an account the test adds on the server; the analytics login line must carry
        // the mobile and auto=false.
        app.userService.login("09140001111", "pass1234");
        assertTrue(awaitEvent(LoginEvent.class).isLogined());
        assertTrue(logged("login", "mobileEmail=09140001111"));
        assertTrue(logged("login", "auto=false"));
    }
}
