/*
 * Keeps the app's city catalogue in step between a local Couchbase Lite cities database, a remote
 * API and the screens, which learn of every change through events posted on the application bus.
 * loadCities merges two local queries, downloading or downloaded cities and not-downloaded ones,
 * into one sorted display list with marker entries, and calls citiesAPI to fetch and store the
 * whole catalogue when those queries find nothing. citiesVersionAPI checks the app and package
 * versions and, when they differ or an earlier load failed, runs citiesUpdateAPI to replace
 * changed city documents. downloadCity marks a city DOWNLOADING, cityAPI stores its details and
 * places in a per-city database, cityDownloaded marks it DOWNLOADED, and cityRemove reverses this.
 * Four lists are shared: cities for display, allCities as the full catalogue used for id lookups,
 * and myCities and availableCities as the last query results.
 */
package com.prilario.guides.app.service;

import android.content.Context;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.Request;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.DataSource;
import com.couchbase.lite.Database;
import com.couchbase.lite.Dictionary;
import com.couchbase.lite.Expression;
import com.couchbase.lite.MutableDocument;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.Result;
import com.couchbase.lite.ResultSet;
import com.couchbase.lite.SelectResult;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.database.DatabaseManager;
import com.prilario.guides.app.event.AppUpdeteEvent;
import com.prilario.guides.app.event.CitiesUpdeteEvent;
import com.prilario.guides.app.event.CityDataChanged;
import com.prilario.guides.app.event.CityDownloadingEvent;
import com.prilario.guides.app.model.DownloadProgressStatus;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.model.Place;
import com.prilario.guides.app.utils.AnalyticsHelper;
import com.prilario.guides.app.utils.MSharedPreferences;
import com.prilario.guides.app.utils.VolleyCallback;
import com.prilario.guides.app.worker.CityLoadAllWorker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CityService extends BaseService {
    /**
     * Position in cities where the available part starts, set to the number of my cities before
     * citiesSort runs; when there are no my cities it keeps whatever value it had before.
     */
    public int section2pos = 0;
    List<FCity> myCities;
    List<FCity> availableCities;
    /**
     * Full catalogue, including cities that neither display query selects; each load assigns a
     * whole new list. Being volatile, a list assigned on one thread is seen by readers on another.
     * getIndexForKey and the in-place state changes read it, so it must be loaded before they run.
     */
    volatile List<FCity> allCities;
    /**
     * Display list: my cities followed by available ones, sorted and carrying the "-1" and "-2"
     * marker entries that citiesSort inserts. Each rebuild assigns a new list, so callers holding
     * an earlier list keep the old contents.
     */
    List<FCity> cities;
    Query citiesQuery;
    Query availableCitiesQuery;
    Query myCitiesQuery;
    /**
     * Set to true once a non-empty list has been sorted, by loadCities or by citiesAPI; nothing
     * here sets it back to false.
     */
    public boolean isLoaded = false;
    /**
     * Set by citiesAPI after a success or a caught failure; citiesVersionAPI reads it and runs a
     * full update while it is true.
     */
    public Boolean isFailed = false;

    /**
     * Needs TipApplication's dbMgr with citiesDatabase already open, because all three queries are
     * bound to it here and then reused by every load. myCitiesQuery matches DOWNLOADING or
     * DOWNLOADED, availableCitiesQuery only NOT_DOWNLOADED, so a document in any other state is
     * reached only through citiesQuery.
     */
    public CityService(Context applicationContext) {
        mContext = applicationContext;
        cities = new ArrayList<>();

        citiesQuery = QueryBuilder.select(SelectResult.all())
                .from(DataSource.database(TipApplication.getTipApplication().dbMgr.citiesDatabase));
        availableCitiesQuery = QueryBuilder.select(SelectResult.all())
                .from(DataSource.database(TipApplication.getTipApplication().dbMgr.citiesDatabase))
                .where(Expression.property("downloadState").equalTo(Expression.intValue(FCity.DownloadState.NOT_DOWNLOADED.getDownload_state())));
        myCitiesQuery = QueryBuilder.select(SelectResult.all())
                .from(DataSource.database(TipApplication.getTipApplication().dbMgr.citiesDatabase))
                .where(Expression.property("downloadState").equalTo(Expression.intValue(FCity.DownloadState.DOWNLOADING.getDownload_state()))
                        .or(Expression.property("downloadState").equalTo(Expression.intValue(FCity.DownloadState.DOWNLOADED.getDownload_state()))));
    }

    /**
     * Builds no queries and no cities list; the noQueries argument is never read.
     */
    public CityService(Context applicationContext, boolean noQueries) {
        mContext = applicationContext;
    }

    /**
     * Reads the local lists and builds cities; isNotify decides whether a LOADED event follows.
     * Any exception posts CANCELED with its message and returns without trying the server.
     */
    public void loadCities(boolean isNotify) {
        try {
            // The worker is only enqueued and runs later, so allCities may still be null when this
            // method returns.
            if (allCities == null) {
                loadAllCitiesWorker();
            }
            loadMyCities();
            loadAvailableCities();
            cities = new ArrayList<FCity>();

            if (myCities.size() > 0) {
                cities.addAll(myCities);
                // Counted before citiesSort inserts its markers, so it equals the number of my
                // cities, not a position in the sorted list.
                section2pos = cities.size();
            }
            cities.addAll(availableCities);
            // An empty result means the local database holds no city in any of the three queried
            // states, and control falls through to citiesAPI.
            if (cities.size() > 0) {
                citiesSort(cities);
                isLoaded = true;
                if (isNotify) {
                    TipApplication.getTipApplication().getBus().post(new CityDataChanged(-1, -1, "LOADED", ""));
                }
                return;
            }
        } catch (Exception e) {
            Log.e("loadCities::", e.getMessage());
            TipApplication.getTipApplication().getBus().post(new CityDataChanged(-1, -1, "CANCELED", e.getLocalizedMessage()));
            return;
        }
        citiesAPI();
    }

    /**
     * Only enqueues a one-time CityLoadAllWorker with WorkManager and returns at once; it neither
     * waits for the work nor returns anything.
     */
    public void loadAllCitiesWorker() {

OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(CityLoadAllWorker.class)
        .build();

        WorkManager.getInstance().enqueue(myWorkRequest);
    }

    /**
     * Reads every document in the cities database into FCity objects, ignoring JSON fields FCity
     * does not know. A query error is only logged and leaves allCities as it was.
     */
    public void loadAllCities() {
        try {
            ResultSet rs = citiesQuery.execute();
            // The list is filled before it is published, so the main thread never sees it partial.
            List<FCity> loaded = new ArrayList<>();

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            for (Result r : rs) {
                // SelectResult.all() nests each row's properties under the data source's name,
                // which is read here as "cities".
                Dictionary dict = r.getDictionary("cities");

                FCity gc = mapper.convertValue(dict.toMap(), FCity.class);
                loaded.add(gc);
            }
            allCities = loaded;
        } catch (CouchbaseLiteException e) {
            Log.e("loadAllCities::", e.getMessage());
        }
    }
    /**
     * Rebuilds myCities from the DOWNLOADING or DOWNLOADED documents. If the query throws, the
     * list from the previous call stays, or null if none was loaded yet.
     */
    private void loadMyCities() {
        try {
            ResultSet rs = myCitiesQuery.execute();
            myCities = new ArrayList<>();

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            for (Result r : rs) {
                Dictionary dict = r.getDictionary("cities");

                FCity gc = mapper.convertValue(dict.toMap(), FCity.class);
                myCities.add(gc);
            }
        } catch (CouchbaseLiteException e) {
            Log.e("loadMyCities::", e.getMessage());
        }
    }
    /**
     * Same as loadMyCities for NOT_DOWNLOADED documents; a query error leaves the previous list in
     * place.
     */
    private void loadAvailableCities() {
        try {
            ResultSet rs = availableCitiesQuery.execute();
            availableCities = new ArrayList<>();

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            for (Result r : rs) {
                Dictionary dict = r.getDictionary("cities");

                FCity gc = mapper.convertValue(dict.toMap(), FCity.class);
                availableCities.add(gc);
            }
        } catch (CouchbaseLiteException e) {
            Log.e("loadAvailableCities::", e.getMessage());
        }
    }

    /**
     * Fetches the whole catalogue when the local database gave no cities; without a current token
     * nothing is sent and no event is posted. The response carries a package version, province,
     * transport and category JSON handed to other services, a count "ccities" and the cities
     * array.
     */
    private void citiesAPI() {

        String token = TipApplication.getTipApplication().userService.getCurrentToken();
        if (token != null) {
            String rqst_url = "https://travel-app.example/api/v1/city/cities";
            makeRequest(rqst_url, token, null, Request.Method.POST, new VolleyCallback() {

                @Override
                public void onSuccess(JSONObject resultjs) {
                    try {
                        String v = resultjs.getString("v");

                        //                check provinces
                        String provinces = resultjs.getString("provinces");
                        TipApplication.getTipApplication().provinceService.saveProvinces(provinces);

                        //                check transports
                        String transports = resultjs.getString("transports");
                        TipApplication.getTipApplication().provinceService.saveTransports(transports);

                        //                check categories
                        String categories = resultjs.getString("categories");
                        TipApplication.getTipApplication().categoryInfoService.saveCategories(categories);

                        // Integer.valueOf throws on a non-numeric count, which the catch below
                        // turns into isFailed.
                        int ccount = Integer.valueOf(resultjs.getString("ccities"));

                        String json_str = resultjs.getString("cities");

                        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        FCity[] gcities = mapper.readValue(json_str, FCity[].class);
                        List<FCity> cityList = Arrays.asList(gcities);

                        cities = new ArrayList<>();
                        int cnt = 0;
                        for (FCity city : cityList) {
                            // Position is the city's index in the server's order, stored with the
                            // document so later updates can carry it over.
                            city.setPosition(cnt);
                            // Status 2 makes a city downloadable (NOT_DOWNLOADED); any other
                            // status stores it as NOT_AVAILABLE, which neither display query
                            // selects.
                            if (city.getStatus() == 2) {
                              city.setDownloadState(FCity.DownloadState.NOT_DOWNLOADED.getDownload_state());
                            } else {
                                city.setDownloadState(FCity.DownloadState.NOT_AVAILABLE.getDownload_state());
                            }
                            city.setProgress(0);
                            cnt++;
                            Map<String, Object> theCityMap = mapper.convertValue(city, HashMap.class);
                            // Each city becomes a document whose id is its _id, so a second run
                            // writes to the same ids.
                            MutableDocument newCityDoc = new MutableDocument(city.get_id(), theCityMap);

                            TipApplication.getTipApplication().dbMgr.citiesDatabase.save(newCityDoc);

                            // Only the first ccount cities feed the early display. With ccount 3
                            // and 5 cities, cities 1 to 3 are added, at the third the list is
                            // sorted and LOADED is posted, and cities 4 and 5 are only saved.
                            if (cnt <= ccount) {
                                cities.add(city);
                                if (cnt == ccount && cities.size() > 0) {
                                    citiesSort(cities);
                                    isLoaded = true;
                                    TipApplication.getTipApplication().getBus().post(new CityDataChanged(-1, -1, "LOADED", ""));
                                }
                            }
                        }
                        // A fixed-size list backed by the parsed array; later code only changes
                        // its elements' fields, never its length.
                        allCities = cityList;
                        setCitiesPackageVersion(v);
                        citiesUpdated();
                        // Runs after the documents are saved, so it rebuilds cities from the
                        // database and posts LOADED again; when the queries now find a city it
                        // returns before another citiesAPI call.
                        loadCities(true);
                        isFailed = false;
                    } catch (Exception e) {
                        Log.e("citiesVersionAPI1::", e.getMessage());
                        // Marks the load as failed so the next citiesVersionAPI call does not
                        // accept the stored version.
                        isFailed = true;
                    }
                }

                @Override
                public void onError(String error) throws Exception {
                    // A "401" error calls setToken(true) on the user service; the error is still
                    // reported below.
                    if (error.equals("401")) {
                        TipApplication.getTipApplication().userService.setToken(true);
                    }

                    // A connection failure posts ERROR with "dialog" as its payload; any other
                    // error is logged and posted with a fixed message.
                    if (error.contains("NoConnectionError")) {
                        TipApplication.getTipApplication().getBus().post(new CityDataChanged(-1, -1, "ERROR", "dialog"));
                    } else {
                        Log.e("citiesVersionAPI2::", error);
                        TipApplication.getTipApplication().getBus().post(new CityDataChanged(-1, -1, "ERROR", "خطایی رخ داده"));
                    }

                }

                @Override
                public void onSuccess(String result) throws JSONException { }
            });
        }

    }
    /**
     * Stored under "cities:version" and compared by citiesVersionAPI with the server's "v".
     */
    public void setCitiesPackageVersion(String v) {
        MSharedPreferences.getInstance(mContext).putString("cities:version", v);
    }
    /**
     * Returns "1" when no version was ever stored.
     */
    public String getCitiesPackageVersion() {
        return MSharedPreferences.getInstance(mContext).getString("cities:version", "1");
    }
    /**
     * Records the current time in milliseconds under "update_cities" after each successful
     * download or update.
     */
    public void citiesUpdated() {
        long milliSeconds = new Date().getTime();
        MSharedPreferences.getInstance(mContext).putLong("update_cities", milliSeconds);
    }

    /**
     * Sends the fixed vcode 350 and reads two answers: whether the app needs updating, and whether
     * the city package differs from the stored version. Without a token nothing is sent and no
     * event is posted.
     */
    public void citiesVersionAPI() {
        Map<String, String> custom_params = new HashMap<>();
        custom_params.put("vcode", String.valueOf(350));

        String token = TipApplication.getTipApplication().userService.getCurrentToken();
        if (token != null) {
            String rqst_url = "https://travel-app.example/api/v1/city/vcities";
            makeRequest(rqst_url, token, custom_params, Request.Method.POST, new VolleyCallback() {

                @Override
                public void onSuccess(JSONObject resultjs) {
                    try {
                        String app = resultjs.getString("app");
                        // An empty "app" or one whose absolute value equals the same 350 clears
                        // any stored update notice. For "-351" the else branch runs: version_code
                        // is -351 and forceUpdate is true; for "351" it is a normal update.
                        if (app.equals("") || Math.abs(Integer.valueOf(app)) == 350) {
                            TipApplication.getTipApplication().getSharedPrefsCache().deleteAppUpdate();
                            TipApplication.getTipApplication().getBus().post(new AppUpdeteEvent(false, false, ""));
                        } else {
                            int version_code = Integer.parseInt(app);
                            boolean forceUpdate = version_code < 0;
                            TipApplication.getTipApplication().getSharedPrefsCache().saveAppUpdate(version_code, 350, forceUpdate);
                            TipApplication.getTipApplication().getBus().post(new AppUpdeteEvent(true, forceUpdate, ""));
                        }

                        String v = resultjs.getString("v");
                        // The full update is skipped only when the versions match and none of this
                        // service, the category service or the province service recorded a
                        // failure.
                        if (getCitiesPackageVersion().equals(v) && !isFailed && !TipApplication.getTipApplication().categoryInfoService.isFailed && !TipApplication.getTipApplication().provinceService.isFailed) {
                            TipApplication.getTipApplication().getBus().post(new CitiesUpdeteEvent(false, ""));
                        } else {
                            citiesUpdateAPI();
                        }
                    } catch (Exception e) {
                        Log.e("citiesVersionAPI1::", e.getMessage());
                        TipApplication.getTipApplication().getBus().post(new CitiesUpdeteEvent(false, ""));
                    }
                }

                @Override
                public void onError(String error) throws Exception {
                    if (error.equals("401")) {
                        TipApplication.getTipApplication().userService.setToken(true);
                    }
                    Log.e("citiesVersionAPI2::", error);
                    TipApplication.getTipApplication().getBus().post(new CitiesUpdeteEvent(false, ""));
                }

                @Override
                public void onSuccess(String result) throws JSONException { }
            });
        }

    }

    /**
     * Downloads the current catalogue and replaces only those stored cities whose "v" changed,
     * then reloads every list. Without a token nothing is sent.
     */
    public void citiesUpdateAPI() {
        String token = TipApplication.getTipApplication().userService.getCurrentToken();
        if (token != null) {
            String rqst_url = "https://travel-app.example/api/v1/city/acities";
            makeRequest(rqst_url, token, null, Request.Method.POST, new VolleyCallback() {

                @Override
                public void onSuccess(JSONObject resultjs) {
                    try {
                        String v = resultjs.getString("v");

                        //                check provinces
                        String provinces = resultjs.getString("provinces");
                        TipApplication.getTipApplication().provinceService.saveProvinces(provinces);

                        //                check transports
                        String transports = resultjs.getString("transports");
                        TipApplication.getTipApplication().provinceService.saveTransports(transports);

                        //                check categories
                        String categories = resultjs.getString("categories");
                        TipApplication.getTipApplication().categoryInfoService.saveCategories(categories);

                        String json_str = resultjs.getString("cities");

                        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        FCity[] gCities = mapper.readValue(json_str, FCity[].class);
                        List<FCity> cityList = Arrays.asList(gCities);

                        for (FCity updateCity : cityList) {
                            // Needs allCities loaded; if it is still null the loop throws and the
                            // outer catch posts a failed update event. Server ids not found in
                            // allCities are skipped, so no new document is created here.
                            int i = getIndexForKey(updateCity.get_id());
                            if (i != -1) {
                                FCity currentCity = allCities.get(i);
                                if (!currentCity.getV().equals(updateCity.getV())) {
                                    // A changed city that was DOWNLOADED becomes DOWNLOADING with
                                    // progress 0; a city in any other state becomes
                                    // NOT_DOWNLOADED.
                                    if (currentCity.getDownloadState() == FCity.DownloadState.DOWNLOADED.getDownload_state()) {
                                        updateCity.setDownloadState(FCity.DownloadState.DOWNLOADING.getDownload_state());
                                    } else {
                                        updateCity.setDownloadState(FCity.DownloadState.NOT_DOWNLOADED.getDownload_state());
                                    }
                                    updateCity.setProgress(0);
                                    try {
                                        Map<String, Object> theCityMap = mapper.convertValue(updateCity, HashMap.class);

                                        MutableDocument newCityDoc = new MutableDocument(updateCity.get_id(), theCityMap);

                                        // The stored position is copied onto the new document, so
                                        // the city keeps its place from the first download rather
                                        // than the server's order in this response.
                                        MutableDocument currentCityDoc = TipApplication.getTipApplication().dbMgr.citiesDatabase.getDocument(updateCity.get_id()).toMutable();

                                        int pos = currentCityDoc.getInt("position");
                                        newCityDoc.setInt("position", pos);
                                        try {
                                            // The old document is deleted before the new one with
                                            // the same id is saved; if either step throws, only a
                                            // log line remains for that city.
                                            TipApplication.getTipApplication().dbMgr.citiesDatabase.delete(currentCityDoc);
                                            TipApplication.getTipApplication().dbMgr.citiesDatabase.save(newCityDoc);
                                        } catch (CouchbaseLiteException e) {
                                            Log.e("citiesUpdateAPI1::", e.getMessage());
                                        }

                                    } catch (Exception er) {
                                    }
                                }
                            }
                        }
                        // Version and timestamp are written even when some cities above failed to
                        // save.
                        citiesUpdated();
                        setCitiesPackageVersion(v);
                        // allCities is read again, so a later update compares with the replaced cities.
                        loadAllCities();
                        // Rebuilds cities and the query lists without a LOADED event;
                        // CitiesUpdeteEvent(true) below is the only signal.
                        loadCities(false);
                        TipApplication.getTipApplication().getBus().post(new CitiesUpdeteEvent(true, ""));

                    } catch (Exception e) {
                        Log.e("citiesUpdateAPI2::", e.getMessage());
                        TipApplication.getTipApplication().getBus().post(new CitiesUpdeteEvent(false, ""));
                    }
                }

                @Override
                public void onError(String error) throws Exception {
                    if (error.equals("401")) {
                        TipApplication.getTipApplication().userService.setToken(true);
                    }
                    Log.e("citiesUpdateAPI3::", error);
                    TipApplication.getTipApplication().getBus().post(new CitiesUpdeteEvent(false, ""));
                }

                @Override
                public void onSuccess(String result) throws JSONException { }
            });
        }

    }

    /**
     * Fetches one city's details and places, with the city id and the fixed language "fa".
     * Failures are only logged, as the existing comment below notes.
     */
    public void cityAPI(FCity rcity) {
        String token = TipApplication.getTipApplication().userService.getCurrentToken();
        if (token != null) {
            Map<String, String> custom_params = new HashMap<>();
            custom_params.put("city_id", rcity.get_id());
            custom_params.put("lang", "fa");

            String rqst_url = "https://travel-app.example/api/v1/city/city";
            makeRequest(rqst_url, token, custom_params, Request.Method.POST, new VolleyCallback() {

                @Override
                public void onSuccess(JSONObject resultjs) {
                    try {
                        String json_str = resultjs.getString("city");

                        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        FCity city = mapper.readValue(json_str, FCity.class);

                        Map<String, Object> theCityMap = mapper.convertValue(city, HashMap.class);
                        MutableDocument newCityDoc = new MutableDocument(city.get_id(), theCityMap);

                        // The server copy replaces the stored document, but downloadState,
                        // position and progress come from the stored one, so the local download
                        // status survives.
                        MutableDocument currentCityDoc = TipApplication.getTipApplication().dbMgr.citiesDatabase.getDocument(city.get_id()).toMutable();

                        int downloadState = currentCityDoc.getInt("downloadState");
                        int pos = currentCityDoc.getInt("position");
                        int prc = currentCityDoc.getInt("progress");

                        newCityDoc.setInt("downloadState", downloadState);
                        newCityDoc.setInt("position", pos);
                        newCityDoc.setInt("progress", prc);

                        try {
                            TipApplication.getTipApplication().dbMgr.citiesDatabase.delete(currentCityDoc);
                            TipApplication.getTipApplication().dbMgr.citiesDatabase.save(newCityDoc);
                        } catch (CouchbaseLiteException e) {
                            Log.e("cityAPI1::", e.getMessage());
                        }

                        // Refreshes the display lists from the saved documents without posting
                        // LOADED.
                        loadCities(false);

                        String pl = resultjs.getString("places");
                        DatabaseManager dbMgr = TipApplication.getTipApplication().dbMgr;
                        // Places go into a database named by the city id, separate from the cities
                        // database.
                        Database curDB = dbMgr.getDatabaseByName(rcity.get_id());
                        Place[] objectList = mapper.readValue(pl, Place[].class);

                        List<Place> places = Arrays.asList(objectList);
                        int size = places.size();
                        // Counts saved places for the progress value. With 4 places the posted
                        // values are 24, 49, 74 and 99; with none the loop never runs, so nothing
                        // is divided by zero.
                        int saved = 0;

                        for (Place place : places) {
                            Map<String, Object> thePlaceMap = mapper.convertValue(place, HashMap.class);
                            MutableDocument newPlaceDoc = new MutableDocument(place.get_id(), thePlaceMap);
                            curDB.save(newPlaceDoc);
                            // Progress stays below 100 until cityDownloaded has stored the new state.
                            TipApplication.getTipApplication().getBus().post(new CityDownloadingEvent(new DownloadProgressStatus(rcity.get_id(), ++saved * 99 / size)));
                        }

                        // Reached only after every place was saved; an exception in any save skips
                        // it.
                        cityDownloaded(rcity);
                    } catch (Exception e) {
                        // Failures here and in onError are only logged, so the city stays
                        // DOWNLOADING and no completion event is posted.
                        Log.e("cityAPI2::", e.getMessage());
                    }
                }

                @Override
                public void onError(String error) throws Exception {
                    if (error.equals("401")) {
                        TipApplication.getTipApplication().userService.setToken(true);
                    }
                    Log.e("cityAPI3::", error);
                }

                @Override
                public void onSuccess(String result) throws JSONException { }
            });
        }

    }

    /**
     * Linear filter over cities by exact province name; entries whose province name is null never
     * match.
     */
    public List<FCity> getProvinceCities(String provinceName) {
        List<FCity> pcities = new ArrayList<>();
        for (FCity city : cities) {
            if (city.getProvince_name() != null && city.getProvince_name().equals(provinceName)) {
                pcities.add(city);
            }
        }
        return pcities;
    }
    public List<FCity> getMyCities() {
        return myCities;
    }
    public List<FCity> getAvailableCities() { return availableCities; }
    public List<FCity> getCities() {
        return cities;
    }
    public List<FCity> getAllCities() {
        return allCities;
    }

    /**
     * Starts a download for a city found in cities by id. An id not in the list leaves the
     * placeholder FCity with a null id, and the method returns without changes.
     */
    public void downloadCity(String cityId) {
        FCity rcity = new FCity();
        for (FCity city : cities) {
            if (city.get_id().equals(cityId)) {
                rcity = city;
                break;
            }
        }
        if (rcity.get_id() == null) {
            return;
        }
        // The state is written to the stored document first, then to the matching objects in
        // cities and allCities so the screens and lookups agree.
        MutableDocument currentCityDoc = TipApplication.getTipApplication().dbMgr.citiesDatabase.getDocument(rcity.get_id()).toMutable();
        currentCityDoc.setInt("downloadState", FCity.DownloadState.DOWNLOADING.getDownload_state());
        try {
            TipApplication.getTipApplication().dbMgr.citiesDatabase.save(currentCityDoc);
        } catch (CouchbaseLiteException e) {
            Log.e("downloadCity1::", e.getMessage());
        }

        int index = cities.indexOf(rcity);
        FCity cityUpdate = cities.get(index);
        cityUpdate.setDownloadState(FCity.DownloadState.DOWNLOADING.getDownload_state());

        int indexAll = allCities.indexOf(rcity);
        FCity cityUpdateAll = allCities.get(indexAll);
        cityUpdateAll.setDownloadState(FCity.DownloadState.DOWNLOADING.getDownload_state());

        try {
            // The document is saved a second time, and cityAPI is only reached if that save
            // succeeds.
            TipApplication.getTipApplication().dbMgr.citiesDatabase.save(currentCityDoc);
            cityAPI(cityUpdate);
        } catch (CouchbaseLiteException e) {
            Log.e("downloadCity2::", e.getMessage());
        }
    }

    /**
     * Marks a city DOWNLOADED in the database and in both in-memory lists, then reports it, ending
     * the download begun by downloadCity.
     */
    public void cityDownloaded(FCity rcity) {
        // A PlaceService kept from an earlier download would still hold the old places.
        TipApplication.getTipApplication().placeServiceMap.remove(rcity.get_id());
        MutableDocument currentCityDoc = TipApplication.getTipApplication().dbMgr.citiesDatabase.getDocument(rcity.get_id()).toMutable();
        currentCityDoc.setInt("downloadState", FCity.DownloadState.DOWNLOADED.getDownload_state());
        try {
            TipApplication.getTipApplication().dbMgr.citiesDatabase.save(currentCityDoc);
        } catch (CouchbaseLiteException e) {
            Log.e("cityDownloaded1::", e.getMessage());
        }
        // The document is read back after the first save and saved again in the try block below,
        // whose success decides whether the events are posted.
        MutableDocument currentCityDocRefresh = TipApplication.getTipApplication().dbMgr.citiesDatabase.getDocument(rcity.get_id()).toMutable();

        int index = cities.indexOf(rcity);
        FCity cityUpdate = cities.get(index);
        cityUpdate.setDownloadState(FCity.DownloadState.DOWNLOADED.getDownload_state());

        int indexAll = allCities.indexOf(rcity);
        FCity cityUpdateAll = allCities.get(indexAll);
        cityUpdateAll.setDownloadState(FCity.DownloadState.DOWNLOADED.getDownload_state());

        try {
            TipApplication.getTipApplication().dbMgr.citiesDatabase.save(currentCityDocRefresh);
            // CHANGED carries the city's index in cities so a receiver can refresh a single row;
            // progress 100 follows the 99 that cityAPI's last place posted.
            TipApplication.getTipApplication().getBus().post(new CityDataChanged(index, -1, "CHANGED", ""));
            TipApplication.getTipApplication().getBus().post(new CityDownloadingEvent(new DownloadProgressStatus(rcity.get_id(), 100)));
        } catch (CouchbaseLiteException e) {
            Log.e("cityDownloaded2::", e.getMessage());
        }
    }

    /**
     * Resets a city to NOT_DOWNLOADED in the database and in both lists, and deletes its places
     * database. If the save throws, the database delete is skipped, but the in-memory lists are
     * still reset.
     */
    public void cityRemove(FCity rcity) {
        //Analytics
        AnalyticsHelper.logSelectContent(rcity.getName(), rcity.get_id(), "city_remove_clicked");

        MutableDocument currentCityDoc = TipApplication.getTipApplication().dbMgr.citiesDatabase.getDocument(rcity.get_id()).toMutable();
        currentCityDoc.setInt("downloadState", FCity.DownloadState.NOT_DOWNLOADED.getDownload_state());
        try {
            TipApplication.getTipApplication().dbMgr.citiesDatabase.save(currentCityDoc);

            Database curDB = TipApplication.getTipApplication().dbMgr.getDatabaseByName(rcity.get_id());
            curDB.delete();
        } catch (CouchbaseLiteException e) {
            Log.e("cityRemove::", e.getMessage());
        }

        int index = cities.indexOf(rcity);
        FCity cityUpdate = cities.get(index);
        cityUpdate.setDownloadState(FCity.DownloadState.NOT_DOWNLOADED.getDownload_state());

        int indexAll = allCities.indexOf(rcity);
        FCity cityUpdateAll = allCities.get(indexAll);
        cityUpdateAll.setDownloadState(FCity.DownloadState.NOT_DOWNLOADED.getDownload_state());

        // The city goes back under the available header. The -1 index asks receivers to refresh
        // everything.
        citiesSort(cities);
        TipApplication.getTipApplication().getBus().post(new CityDataChanged(-1, -1, "CHANGED", ""));
    }

    /**
     * Sorts cities and reports where rcity moved: MOVED with its old and new index, then CHANGED
     * for the new position.
     */
    private void cityMoved(FCity rcity) {
        int index = cities.indexOf(rcity);

        citiesSort(cities);

        int new_index = cities.indexOf(rcity);
        TipApplication.getTipApplication().getBus().post(new CityDataChanged(index, new_index, "MOVED", ""));

        TipApplication.getTipApplication().getBus().post(new CityDataChanged(new_index, -1, "CHANGED", ""));
    }

    /**
     * Orders a city list with a marker before each section; every caller here passes the cities
     * field. Markers from an earlier sort are removed first, so repeated calls do not stack them.
     */
    private void citiesSort(List<FCity> list_cities)
    {
        // placeholder entries marking the start of the downloaded and the available sections
        FCity fake_city_1 = new FCity("-1");
        fake_city_1.setDownloadState(FCity.DownloadState.DOWNLOADED.getDownload_state());

        FCity fake_city_2 = new FCity("-2");
        fake_city_2.setDownloadState(FCity.DownloadState.NOT_DOWNLOADED.getDownload_state());

        list_cities.remove(fake_city_1);
        list_cities.remove(fake_city_2);

        // Sorts with cityCompare: different download states order by the larger state value first,
        // equal states by name.
        Collections.sort(list_cities, new cityCompare());

        int cnt = 0;
        if (list_cities.size() > 0) {
            // The "-1" marker is added at the top only when the first sorted city is not
            // NOT_DOWNLOADED, so a list of only available cities gets no such marker.
            if (list_cities.get(0).getDownloadState() != FCity.DownloadState.NOT_DOWNLOADED.getDownload_state()) {
                list_cities.add(0, fake_city_1);
            }

            // Finds the first NOT_DOWNLOADED city; if there is none, cnt ends at the list size, so
            // "-2" goes last. For sorted [X, Y (downloaded), Z (available)] the result is [-1, X,
            // Y, -2, Z].
            for (cnt = 0; cnt < list_cities.size(); cnt++) {
                FCity city = list_cities.get(cnt);
                if (city.getDownloadState() == FCity.DownloadState.NOT_DOWNLOADED.getDownload_state()) {
                    break;
                }
            }
        }

        // On an empty list cnt stays 0 and "-2" becomes the only entry, which checkAvailableExist
        // then removes.
        list_cities.add(cnt, fake_city_2);
        // Always reads the cities field, not the sorted argument.
        checkAvailableExist();
    }
    /**
     * Comparator used by citiesSort. A null city or a null name makes two entries compare equal,
     * so they keep no defined order between them.
     */
    class cityCompare implements Comparator<FCity> {
        @Override
        public int compare(FCity one, FCity other) {
            if ((one == null) || (other == null)) {
                return 0;
            }

            if ((one.getName() == null) || (other.getName() == null)) {
                return 0;
            }

            if (one.getDownloadState() == other.getDownloadState()) {
                return one.getName().compareTo(other.getName());
            } else {
                // The city with the larger downloadState value sorts first.
                return one.getDownloadState() > other.getDownloadState() ? -1 : 1;
            }
        }
    }
    /**
     * Drops the "-2" marker when it is the last entry, meaning no available city follows it, and
     * posts a full refresh. The list is never empty here, because citiesSort has just added "-2".
     */
    private void checkAvailableExist()
    {
        int count = cities.size() - 1;
        if (cities.get(count).get_id().equals("-2")) {
            // deleting the empty item
            cities.remove(count);
            TipApplication.getTipApplication().getBus().post(new CityDataChanged(-1, -1, "CHANGED", ""));
        }
    }

    /**
     * Counts marker entries as well as cities.
     */
    public int getCount() {
        return cities.size();
    }

    /**
     * Linear search by _id in allCities; returns the position in that list, or -1 when the id is
     * absent.
     */
    private int getIndexForKey(String key){
        int i = 0;
        for(FCity city : allCities){
            if(city.get_id().equals(key))
                return i;
            i++;
        }
        return -1;
    }
}
