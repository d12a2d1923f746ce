/*
 * Static helpers that report user actions as analytics events. Each method packs its arguments
 * into a Bundle under fixed keys and passes it, with an event name, to the analytics instance that
 * the TipApplication singleton returns from getmFirebaseAnalytics. The search, share and
 * select-content methods first also send a short code through the application's
 * userService.logApi, so one call produces two reports. Login, logout and sign-up only log the
 * event. Three methods share the "select_content" event name and differ only in their extra city
 * keys or their logApi code.
 */
package com.prilario.guides.app.utils;

import android.os.Bundle;

import com.prilario.guides.app.TipApplication;

public class AnalyticsHelper {

    /**
     * The logApi code is sent before the event is built, so it is reported even if building or
     * logging the bundle fails. The three arguments go into the bundle as given, nulls included.
     */
    public static void logSearchContent(String contentType, String action, String searchTerm) {
        //log api
        TipApplication.getTipApplication().userService.logApi("a_srch");

        Bundle bundle = new Bundle();
        bundle.putString("content_type", contentType);
        bundle.putString("action", action);
        bundle.putString("search_term", searchTerm);
        TipApplication.getTipApplication().getmFirebaseAnalytics().logEvent("search", bundle);
    }

    /**
     * The boolean status is stored under the key "auto", and "method" is always the literal "api".
     */
    public static void logLogin(String mobileEmail, boolean status) {
        Bundle bundle = new Bundle();
        bundle.putString("mobileEmail", mobileEmail);
        bundle.putBoolean("auto", status);
        bundle.putString("method", "api");
        TipApplication.getTipApplication().getmFirebaseAnalytics().logEvent("login", bundle);
    }

    /**
     * Unlike search or share, this makes no logApi call and only logs the "log_out" event.
     */
    public static void logLogout(String mobileEmail) {
        Bundle bundle = new Bundle();
        bundle.putString("mobileEmail", mobileEmail);
        bundle.putString("method", "api");
        TipApplication.getTipApplication().getmFirebaseAnalytics().logEvent("log_out", bundle);

    }

    public static void logSignup(String mobileEmail) {
        Bundle bundle = new Bundle();
        bundle.putString("mobileEmail", mobileEmail);
        bundle.putString("method", "api");
        TipApplication.getTipApplication().getmFirebaseAnalytics().logEvent("sign_up", bundle);
    }

    /**
     * content_type is fixed to "place" here, so callers pass only the item id and name.
     */
    public static void logShare(String itemId, String name) {
        //log api
        TipApplication.getTipApplication().userService.logApi("a_shar");

        Bundle params = new Bundle();
        params.putString("content_type", "place");
        params.putString("item_id", itemId);
        params.putString("name", name);
        TipApplication.getTipApplication().getmFirebaseAnalytics().logEvent("share", params);
    }

    /**
     * The logApi code is built from the content type, so a contentType of "hotel" sends "a_hotel".
     * The same value also goes into the bundle's content_type.
     */
    public static void logSelectContent(String itemId, String name, String contentType) {
        // log api
        TipApplication.getTipApplication().userService.logApi("a_" + contentType);
        Bundle bundle = new Bundle();
        bundle.putString("item_id", itemId);
        bundle.putString("item_name", name);
        bundle.putString("content_type", contentType);
        TipApplication.getTipApplication().getmFirebaseAnalytics().logEvent("select_content", bundle);
    }

    /**
     * Parameters come as name and then itemId, the reverse of logSelectContent. Otherwise this
     * adds city_name and city_id to the same "select_content" bundle and uses the same "a_" +
     * contentType code.
     */
    public static void logSelectCityContent(String name, String itemId, String contentType, String city, String cityId) {
        // log api 
        TipApplication.getTipApplication().userService.logApi("a_" + contentType);
        Bundle bundle = new Bundle();
        bundle.putString("item_id", itemId);
        bundle.putString("item_name", name);
        bundle.putString("content_type", contentType);
        bundle.putString("city_name", city);
        bundle.putString("city_id", cityId);

        TipApplication.getTipApplication().getmFirebaseAnalytics().logEvent("select_content", bundle);
    }

    /**
     * Builds the same bundle as logSelectCityContent, but the logApi code is always "a_act"
     * whatever the contentType.
     */
    public static void logSelectCityContentWithAction(String name, String itemId, String contentType, String city, String cityId) {
        // log api 
        TipApplication.getTipApplication().userService.logApi("a_act");
        Bundle bundle = new Bundle();
        bundle.putString("item_id", itemId);
        bundle.putString("item_name", name);
        bundle.putString("content_type", contentType);
        bundle.putString("city_name", city);
        bundle.putString("city_id", cityId);
        TipApplication.getTipApplication().getmFirebaseAnalytics().logEvent("select_content", bundle);
    }


}
