/*
 * Keeps the app's small persistent state in one SharedPreferences store: one-shot flags, per-city
 * ETags, several comma-joined string lists, app-update version codes, feature toggles and a JSON
 * map of map-view state. Each list is stored as a single string. Every add or remove reads the
 * whole string, splits it into an ArrayList, changes it in memory, joins it again and writes it
 * back with apply(). Saving or removing a place also triggers the user service's favoritesApi call
 * after the write. The Application is used only to read the device locale for the unit default.
 */
package com.prilario.guides.app.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prilario.guides.app.TipApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SharedPrefsCache {

    /**
     * Used only by isMetricUnits to reach the current locale.
     */
    private Application application;

    public SharedPrefsCache(Application application, SharedPreferences sharedPreferences) {
        this.application = application;
        this.preferences = sharedPreferences;
    }

    /**
     * Backing store for every key in this class; each write goes through edit() and apply(), so
     * later reads see the new value at once.
     */
    SharedPreferences preferences;

    /**
     * Returns true only on the first call: the key defaults to true when absent, then false is
     * stored, so every later call returns false.
     */
    public boolean consumeFirstSave() {
        boolean first = preferences.getBoolean("prefs:first_save", true);
        if (first) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("prefs:first_save", false);
            editor.apply();
        }
        return first;
    }

    /**
     * The key is the prefix joined directly to the city with no separator, e.g. city "Rome" reads
     * "prefs:etagRome"; returns "" when no ETag was stored.
     */
    public String getEtag(String city) {
        return preferences.getString("prefs:etag" + city, "");
    }

    public void saveEtag(String city, String etag) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("prefs:etag" + city, etag);
        editor.apply();
    }

    public void removeEtag(String city) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("prefs:etag" + city);
        editor.apply();
    }

    /**
     * Kept under its own key family, so phrasebook ETags are stored apart from the city ETags
     * above; returns "" when absent.
     */
    public String getPhrasebookEtag(String city) {
        return preferences.getString("prefs:phrasebook_etag" + city, "");
    }

    public void savePhrasebookEtag(String city, String etag) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("prefs:phrasebook_etag" + city, etag);
        editor.apply();
    }

    /**
     * Skips the add when the city is already listed but still rewrites the joined string; a name
     * containing a comma would be read back as two entries.
     */
    public void saveCity(String location) {
        ArrayList<String> cities = getCities();
        if (!cities.contains(location)) {
            cities.add(location);
        }
        saveCities(cities);
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry; the list is rewritten either way.
     */
    public void removeCity(String location) {
        ArrayList<String> cities = getCities();
        if (cities.contains(location)) {
            cities.remove(location);

        }
        saveCities(cities);
    }

    /**
     * Replaces the whole stored list; an empty list is stored as "".
     */
    private synchronized void saveCities(ArrayList<String> cities) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("prefs:saved_cities", TextUtils.join(delimiter, cities));
        editor.apply();
    }

    public ArrayList<String> getCities() {
        // TextUtils.split returns an empty array for "", so with nothing saved this yields an
        // empty list rather than a list holding one empty string.
        return new ArrayList<String>(Arrays.asList(TextUtils.split(getCitiesString(), delimiter)));
    }

    public String getCitiesString() {
        return preferences.getString("prefs:saved_cities", "");
    }

    public boolean isCitySaved(String location) {
        return getCities().contains(location);
    }

    /**
     * Overwrites the whole places list with the given entries joined by commas.
     */
    public synchronized void savePlaces(ArrayList<String> places) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("prefs:saved_places", TextUtils.join(delimiter, places));
        editor.apply();
    }


    /**
     * Stores the string as given, so the caller must pass it already comma-joined in the same
     * format the readers split.
     */
    public synchronized void savePlaces(String places) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("prefs:saved_places", places);
        editor.apply();
    }


    /**
     * Appends without a duplicate check, so the same place can be listed twice; the favorites call
     * runs after apply(), so it sees the updated list in memory.
     */
    public synchronized void savePlace(String place) {
        ArrayList<String> places = splitedSavedPlaces();
        places.add(place);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("prefs:saved_places", TextUtils.join(delimiter, places));
        editor.apply();
        TipApplication.getTipApplication().userService.favoritesApi();
    }

    /**
     * Removes one occurrence only; if the place was added twice it stays listed once.
     */
    public synchronized void removePlace(String place) {
        ArrayList<String> places = splitedSavedPlaces();
        places.remove(place);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("prefs:saved_places", TextUtils.join(delimiter, places));
        editor.apply();
        TipApplication.getTipApplication().userService.favoritesApi();
    }

    public ArrayList<String> splitedSavedPlaces() {
        return new ArrayList<String>(Arrays.asList(TextUtils.split(getSavedPlaces(), delimiter)));
    }

    public String getSavedPlaces() {
        return preferences.getString("prefs:saved_places", "");
    }

    public boolean isPlacesSaved(String place) {
        return splitedSavedPlaces().contains(place);
    }

    /**
     * Writes only when the id is new, so a repeated call leaves the store untouched.
     */
    public synchronized void saveLangId(String id) {
        ArrayList<String> ids = getLangIds();
        if (!ids.contains(id)) {
            ids.add(id);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("prefs:saved_lang_ids", TextUtils.join(delimiter, ids));
            editor.apply();
        }
    }

    public ArrayList<String> getLangIds() {
        return new ArrayList<>(Arrays.asList(TextUtils.split(getLangIdsString(), delimiter)));
    }

    /**
     * -1 means no update has been recorded.
     */
    public synchronized int getAppUpdate() {
        return preferences.getInt("prefs:update_app_vcode", -1);
    }

    public synchronized int getCurrentApp() {
        return preferences.getInt("prefs:current_app_vcode", -1);
    }

    public synchronized boolean getNoAppUpdate() {
        return preferences.getBoolean("prefs:update_no_ask", false);
    }

    public synchronized void noAskAppUpdate() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("prefs:update_no_ask", true);
        editor.apply();
    }

    /**
     * A new version code clears the "don't ask" flag, so the user is asked again. Example: stored
     * 41 with no-ask true, then saveAppUpdate(42, …) removes the flag and getNoAppUpdate returns
     * false; the same code 41 keeps it. The removal and both puts go out in one apply().
     */
    public synchronized void saveAppUpdate(int vcode, int currentApp, boolean force) {
        SharedPreferences.Editor editor = preferences.edit();
        int storedVcode = getAppUpdate();
        if (storedVcode != vcode) {
            editor.remove("prefs:update_no_ask");
        }
        editor.putInt("prefs:update_app_vcode", vcode);
        editor.putInt("prefs:current_app_vcode", currentApp);
        editor.apply();
    }

    /**
     * Clears both version codes; the "don't ask" flag is left as it is.
     */
    public synchronized void deleteAppUpdate() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("prefs:update_app_vcode");
        editor.remove("prefs:current_app_vcode");
        editor.apply();
    }

    public String getLangIdsString() {
        return preferences.getString("prefs:saved_lang_ids", "");
    }

    public boolean isLangSaved(String id) {
        return getLangIds().contains(id);
    }

    /**
     * Per-city form of consumeFirstSave: true once for each city key, then false.
     */
    public boolean consumeFirstView(String city) {
        boolean first = preferences.getBoolean("prefs:first_view" + city, true);
        if (first) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("prefs:first_view" + city, false);
            editor.apply();
        }
        return first;
    }

    public boolean consumeFirstViewFavorites() {
        boolean first = preferences.getBoolean("prefs:first_view_favorites", true);
        if (first) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("prefs:first_view_favorites", false);
            editor.apply();
        }
        return first;
    }

    /**
     * Defaults to true, so onboarding shows until setShowOnboarding(false) is stored.
     */
    public boolean getShowOnboarding() {
        return preferences.getBoolean("prefs:show_onboarding", true);
    }

    public void setShowOnboarding(Boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("prefs:show_onboarding", value);
        editor.apply();
    }


    /**
     * Shared by every joined list here; stored values are never escaped, so entries must not
     * contain a comma.
     */
    private String delimiter = ",";

    /**
     * Adds the id if absent and always rewrites the list.
     */
    public synchronized void saveNotifyCity(String id) {
        ArrayList<String> ids = getNotifyCities();
        if (!ids.contains(id)) {
            ids.add(id);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("prefs:notify_cities", TextUtils.join(delimiter, ids));
        editor.apply();
    }

    public ArrayList<String> getNotifyCities() {
        return new ArrayList<>(Arrays.asList(TextUtils.split(getNotifyCitiesString(), delimiter)));
    }


    public String getNotifyCitiesString() {
        return preferences.getString("prefs:notify_cities", "");
    }

    /**
     * Removes the first equal entry, if any, and rewrites the list.
     */
    public synchronized void removeNotifyCity(String id) {
        ArrayList<String> ids = getNotifyCities();
        if (ids.contains(id)) {
            ids.remove(id);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("prefs:notify_cities", TextUtils.join(delimiter, ids));
        editor.apply();
    }

    public boolean isNotifyCity(String id) {
        return getNotifyCities().contains(id);
    }

    /**
     * Uses the "pref:" prefix, not "prefs:", and defaults to false.
     */
    public boolean getUseStagingDb() {
        return preferences.getBoolean("pref:use_staging_db", false);
    }

    /**
     * The locale only sets the default. Once a value has been stored through setMetricUnits,
     * that value is returned for every locale.
     */
    public Boolean isMetricUnits() {
        // The locale check decides only the fallback value passed to getBoolean.
        Context context = application.getApplicationContext();
        if (context != null) {
            // US users default to imperial units
            Locale current = context.getResources().getConfiguration().locale;
            if (current != null) {
                String country = current.getCountry();
                // Example: with nothing stored, country "US" gives false (imperial) and "GB" gives
                // true; once true is stored, "US" also gets true.
                if (country != null && country.equals("US"))
                    return preferences.getBoolean("pref:metric_distance", false);
            }
        }
        return preferences.getBoolean("pref:metric_distance", true);
    }

    /**
     * After this call the locale no longer affects isMetricUnits.
     */
    public void setMetricUnits(boolean metric) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pref:metric_distance", metric);
        editor.apply();
    }

    public Boolean getPhrasebookOpened() {
        return preferences.getBoolean("pref:phrasebook_opened", false);
    }

    public void setPhrasebookOpened(boolean opened) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pref:phrasebook_opened", opened);
        editor.apply();
    }

    private String getIncityNotification() {
        return preferences.getString("prefs:incity_notification", "");
    }


    /**
     * Stores the whole list joined with the delimiter and is reached only through
     * addIncityNotification.
     */
    private synchronized void saveIncityNotification(ArrayList<String> places) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("prefs:incity_notification", TextUtils.join(delimiter, places));
        editor.apply();
    }

    private ArrayList<String> getIncityNotifications() {
        return new ArrayList<String>(Arrays.asList(TextUtils.split(getIncityNotification(), delimiter)));
    }

    public boolean isIncityNotification(String place) {
        return getIncityNotifications().contains(place);
    }

    /**
     * Adds the place once; a second call for the same place leaves the list unchanged but still
     * writes it.
     */
    public void addIncityNotification(String place) {
        ArrayList<String> incities = getIncityNotifications();
        if (!incities.contains(place)) {
            incities.add(place);
        }
        saveIncityNotification(incities);
    }

    private String getIncityActivityNotification() {
        return preferences.getString("prefs:incity_activity_notification", "");
    }


    /**
     * Separate key from the plain in-city list, so a place can be marked in one list and not the
     * other.
     */
    private synchronized void saveIncityActivityNotification(ArrayList<String> places) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("prefs:incity_activity_notification", TextUtils.join(delimiter, places));
        editor.apply();
    }

    private ArrayList<String> getIncityActivityNotifications() {
        return new ArrayList<String>(Arrays.asList(TextUtils.split(getIncityActivityNotification(), delimiter)));
    }

    public boolean isIncityActivityNotification(String place) {
        return getIncityActivityNotifications().contains(place);
    }

    /**
     * Same add-once pattern as addIncityNotification, on the activity list.
     */
    public void addIncityActivityNotification(String place) {
        ArrayList<String> incities = getIncityActivityNotifications();
        if (!incities.contains(place)) {
            incities.add(place);
        }
        saveIncityActivityNotification(incities);
    }

    /**
     * All entries live in one JSON object under one key, and "" means no map yet. Each save parses
     * the whole map, sets the key and serializes it again. Example: stored {"zoom":"12"} plus
     * ("lat","1.5") gives {"zoom":"12","lat":"1.5"}; an existing key is overwritten.
     */
    public void saveMapboxState(String key, String value) {
        Map<String, String> map;
        String json = preferences.getString("prefs:mapbox_state", "");

        if (json.equals("")) {
            map = new HashMap<>();
            map.put(key, value);
        } else {
            // Gson needs the TypeToken to build a Map of String to String instead of a raw map;
            // malformed stored JSON makes fromJson throw.
            map = (new Gson()).fromJson(json, new MapboxStateSaveType().getType());
            map.put(key, value);
        }


        json = (new Gson()).toJson(map);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("prefs:mapbox_state", json);
        editor.apply();
    }

    /**
     * Does nothing when no map is stored; otherwise it rewrites the JSON without the key, even if
     * the key was absent.
     */
    public void removeMapboxState(String key) {
        Map<String, String> map;
        String json = preferences.getString("prefs:mapbox_state", "");

        if (!json.equals("")) {
            map = (new Gson()).fromJson(json, new MapboxStateRemoveType().getType());
            map.remove(key);

            json = (new Gson()).toJson(map);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("prefs:mapbox_state", json);
            editor.apply();
        }
    }

    /**
     * Returns null both when no map is stored and when the key is missing from it.
     */
    public String getMapboxState(String key) {
        Map<String, String> map;
        String json = preferences.getString("prefs:mapbox_state", "");
        Type type = new MapboxStateGetType().getType();
        String value = null;

        if (!json.equals("")) {
            map = (new Gson()).fromJson(json, type);
            value = map.get(key);
        }

        return value;
    }

    /**
     * Only the version string is stored; the context is not read.
     */
    public void saveAppVersion(Context context, String version) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pref:appversion", version);
        editor.apply();
    }

    public String getAppVersion() {
        return preferences.getString("pref:appversion", "0.0.0.0");
    }

    public void setUpgradeDialogShown() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pref:upgrade_dialog_shown", true);
        editor.apply();
    }

    public boolean isUpgradeDialogShown() {
        return preferences.getBoolean("pref:upgrade_dialog_shown", false);
    }

    /**
     * Subclassing TypeToken captures the full generic type at runtime for Gson. The three classes
     * are the same type, each used by one method.
     */
    class MapboxStateRemoveType extends TypeToken<Map<String, String>> {}

    class MapboxStateSaveType extends TypeToken<Map<String, String>> {}

    class MapboxStateGetType extends TypeToken<Map<String, String>> {}

    public boolean getEnableGear() {
        return preferences.getBoolean("prefs:enable_gear", false);
    }

    public void setEnableGear(boolean enable) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("prefs:enable_gear", enable);
        editor.apply();
    }

    /**
     * Defaults to true, unlike the gear toggle.
     */
    public boolean getEnableBitVideo() {
        return preferences.getBoolean("prefs:enable_bit_video", true);
    }

    public void setEnableBitVideo(boolean enable) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("prefs:enable_bit_video", enable);
        editor.apply();
    }

    public void setReshowLogin(boolean rs) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("prefs:reshow_login", rs);
        editor.apply();
    }

    /**
     * Reads a string set whose default is empty; true only when the city is in it. The null check
     * covers a null set returned from the store.
     */
    public boolean isCityDbCopied(String city) {
        Set<String> copiedCities = preferences.getStringSet("prefs:city_db_copy_status", new HashSet<String>());
        if (copiedCities != null && copiedCities.contains(city))
            return true;
        return false;
    }

    public void setCityDbVersion(int version) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("prefs:city_db_version", version);
        editor.apply();
    }

    /**
     * The key has a capital R, so the getter and setter must keep the exact same spelling to share
     * the value.
     */
    public void setLocationRequested(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("prefs:location_permission_Requested", value);
        editor.apply();
    }

    /**
     * false until setLocationRequested stores a value.
     */
    public boolean isLocationRequested() {
        return preferences.getBoolean("prefs:location_permission_Requested", false);
    }

}
