package com.prilario.guides.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prilario.guides.app.AppTest;
import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.detail.CityActivity;
import com.prilario.guides.app.event.CityDataChanged;
import com.prilario.guides.app.event.CityDownloadingEvent;
import com.prilario.guides.app.event.LoginEvent;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.service.CityService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** J29: tracked actions go to the server's subscriber/log and to the analytics stand-in. */
public class AnalyticsTest extends AppTest {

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
        awaitSession();
        app.cityService = new CityService(app);
        app.cityService.loadCities(true);
        await(() -> last(CityDataChanged.class) != null && "LOADED".equals(last(CityDataChanged.class).getMode())
                && app.cityService.getAllCities() != null);
        app.cityService.downloadCity(ISFAHAN);
        await(() -> last(CityDownloadingEvent.class) != null
                && last(CityDownloadingEvent.class).getDownloadProgressStatus().getProgress() == 100);
        FCity isfahan = app.cityService.getCities().get(1);
        assertEquals(ISFAHAN, isfahan.get_id());
        Intent intent = new Intent(app, CityActivity.class);
        intent.putExtra("KEY_INTENT_CITY_KEY", isfahan.get_id());
        intent.putExtra("KEY_INTENT_CITY", isfahan);
        CityActivity city = Robolectric.buildActivity(CityActivity.class, intent).setup().get();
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
        app.userService.login("09140001111", "pass1234");
        assertTrue(awaitEvent(LoginEvent.class).isLogined());
        assertTrue(logged("login", "mobileEmail=09140001111"));
        assertTrue(logged("login", "auto=false"));
    }
}
