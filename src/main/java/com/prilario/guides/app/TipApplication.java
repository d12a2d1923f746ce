package com.prilario.guides.app;

import android.app.Application;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prilario.guides.app.common.pojo.PoiFilter;
import com.prilario.guides.app.database.DatabaseManager;
import com.prilario.guides.app.service.CategoryInfoService;
import com.prilario.guides.app.service.CityService;
import com.prilario.guides.app.service.PlaceService;
import com.prilario.guides.app.service.ProvinceService;
import com.prilario.guides.app.service.UserService;
import com.prilario.guides.app.utils.Bus;
import com.prilario.guides.app.utils.FontAwesomeManager;
import com.prilario.guides.app.utils.MapIconsManager;
import com.prilario.guides.app.utils.SecureDate;
import com.prilario.guides.app.utils.SecurePreferences;
import com.prilario.guides.app.utils.SharedPrefsCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app-wide services and state. onCreate builds them in the order their constructors
 * need; building the UserService starts the silent login or guest registration at once.
 * cityService is created by CitiesFragment, placeService by CityActivity.
 */
public class TipApplication extends Application {
    private static TipApplication tipApplication;

    private Bus bus;
    private SecurePreferences securePreferences;
    private SharedPrefsCache sharedPrefsCache;
    private FirebaseAnalytics mFirebaseAnalytics;
    private PoiFilter poiFilter;
    private boolean neverAskLocation = false;

    public DatabaseManager dbMgr;
    public CityService cityService;
    public UserService userService;
    public ProvinceService provinceService;
    public CategoryInfoService categoryInfoService;
    public PlaceService placeService;
    public Map<String, PlaceService> placeServiceMap;

    public boolean isGuideRun = false;
    // Simple class name of the activity resumed last; null until one resumes.
    public String currentActivity;
    public boolean HomeLoaded = false;

    public static TipApplication getTipApplication() {
        return tipApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        tipApplication = this;

        bus = new Bus();
        securePreferences = new SecurePreferences(this);
        // The server clock starts from the last stored server time, or the device clock.
        SecureDate.getInstance().initServerDate();
        sharedPrefsCache = new SharedPrefsCache(this, PreferenceManager.getDefaultSharedPreferences(this));
        dbMgr = DatabaseManager.getSharedInstance(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // the icon fonts that the markers, transport rows and city cards set
        FontAwesomeManager.loadFont(this);
        MapIconsManager.loadFont(this);
        placeServiceMap = new HashMap<>();

        provinceService = new ProvinceService(this);
        categoryInfoService = new CategoryInfoService(this);
        userService = new UserService(this);
    }

    public Bus getBus() {
        return bus;
    }

    public SecurePreferences getSecurePreferences() {
        return securePreferences;
    }

    public SharedPrefsCache getSharedPrefsCache() {
        return sharedPrefsCache;
    }

    public FirebaseAnalytics getmFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    public PoiFilter getPoiFilter() {
        return poiFilter;
    }

    public void setPoiFilter(PoiFilter poiFilter) {
        this.poiFilter = poiFilter;
    }

    /**
     * Called after UserService.setFCMToken has stored the new push token and sent it to the server
     * (when a session exists).
     */
    public void FCMTokenChange(String token) {
        Log.d("TipApplication", "FCM token changed: " + token);
    }

    public boolean isNeverAskLocation() {
        return neverAskLocation;
    }

    public void setNeverAskLocation(boolean neverAskLocation) {
        this.neverAskLocation = neverAskLocation;
    }
}
