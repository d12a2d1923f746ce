package com.prilario.guides.app.service;

import android.content.Context;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.DataSource;
import com.couchbase.lite.Database;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.Result;
import com.couchbase.lite.ResultSet;
import com.couchbase.lite.SelectResult;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.database.DatabaseManager;
import com.prilario.guides.app.model.CategoryInfo;
import com.prilario.guides.app.model.Collection;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.model.Place;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The places of one city, read from the database named by the city id (CityService.cityAPI writes
 * it). Special places (s true) are loaded first. Places whose cat_id is "transport", "emergency"
 * or "info" are the city's practical pages: they stay out of the place lists and are served by
 * getPlaceTransportInfo, getEmergencyPlace and getPlaceInfo. A collection holds the places whose
 * tag_ids contain the collection's name; a category the places whose cat_id or category_ids name
 * it or one of its child categories.
 */
public class PlaceService extends BaseService {
    private static final String TRANSPORT_CATEGORY = "transport";
    private static final String EMERGENCY_CATEGORY = "emergency";
    private static final String INFO_CATEGORY = "info";

    FCity city;
    ArrayList<Place> places = new ArrayList<>();
    ArrayList<Place> specialPlaces = new ArrayList<>();
    Map<String, Place> placesMap = new HashMap<>();
    Map<String, ArrayList<Place>> categoriesPlaces = Collections.synchronizedMap(new HashMap<String, ArrayList<Place>>());
    Map<String, ArrayList<Place>> collectionsPlaces = Collections.synchronizedMap(new HashMap<String, ArrayList<Place>>());
    List<Place> placeTransportInfo;
    Place emergencyPlace;
    Place placeInfo;
    public boolean placesLoaded = false;
    public boolean isPlacesLoading = false;

    public PlaceService(Context context) {
        mContext = context;
    }

    public void setCity(FCity city) {
        this.city = city;
    }

    public FCity getCity() {
        return city;
    }

    /**
     * Makes the special places available (also through getCount/getItem) before the rest are read.
     */
    public synchronized void loadSpecialPlaces() {
        if (placesLoaded || specialPlaces.size() > 0) return;
        ArrayList<Place> specials = new ArrayList<>();
        Map<String, Place> map = new HashMap<>();
        ObjectMapper mapper = placeMapper();
        for (Map<String, Object> doc : readDocuments()) {
            if (Boolean.TRUE.equals(doc.get("s"))) {
                Place place = mapper.convertValue(doc, Place.class);
                map.put(place.get_id(), place);
                if (!isPractical(place)) specials.add(place);
            }
        }
        placesMap = map;
        specialPlaces = specials;
        places = new ArrayList<>(specials);
    }

    /**
     * Reads every place of the city once; later calls return at once.
     */
    public synchronized void loadPlaces() {
        if (placesLoaded) return;
        ArrayList<Place> all = new ArrayList<>();
        ArrayList<Place> specials = new ArrayList<>();
        List<Place> transportInfo = new ArrayList<>();
        Map<String, Place> map = new HashMap<>();
        ObjectMapper mapper = placeMapper();
        for (Map<String, Object> doc : readDocuments()) {
            // special places already read keep their instance
            Place place = placesMap.get(doc.get("_id"));
            if (place == null) place = mapper.convertValue(doc, Place.class);
            map.put(place.get_id(), place);
            String catId = place.getCat_id();
            if (TRANSPORT_CATEGORY.equals(catId)) {
                transportInfo.add(place);
            } else if (EMERGENCY_CATEGORY.equals(catId)) {
                emergencyPlace = place;
            } else if (INFO_CATEGORY.equals(catId)) {
                placeInfo = place;
            } else {
                all.add(place);
                if (place.getS()) specials.add(place);
            }
        }
        placeTransportInfo = transportInfo.isEmpty() ? null : transportInfo;
        placesMap = map;
        specialPlaces = specials;
        places = all;
        // collection lists made from the special places alone are made again on demand
        collectionsPlaces.clear();
        placesLoaded = true;
    }

    private List<Map<String, Object>> readDocuments() {
        List<Map<String, Object>> docs = new ArrayList<>();
        Database db = DatabaseManager.getDatabaseByName(city.get_id());
        try {
            ResultSet rs = QueryBuilder.select(SelectResult.all()).from(DataSource.database(db)).execute();
            for (Result r : rs) {
                // SelectResult.all() nests each document under the database name, the city id.
                docs.add(r.getDictionary(city.get_id()).toMap());
            }
        } catch (CouchbaseLiteException e) {
            Log.e("PlaceService::", e.getMessage());
        }
        return docs;
    }

    private ObjectMapper placeMapper() {
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private boolean isPractical(Place place) {
        String catId = place.getCat_id();
        return TRANSPORT_CATEGORY.equals(catId) || EMERGENCY_CATEGORY.equals(catId) || INFO_CATEGORY.equals(catId);
    }

    public int getCount() {
        return places.size();
    }

    public Place getItem(int position) {
        return places.get(position);
    }

    public List<Place> getPlaces() {
        return places;
    }

    public int getSCount() {
        return specialPlaces.size();
    }

    public Place getSItem(int position) {
        return specialPlaces.get(position);
    }

    public Place getPlaceByKey(String id) {
        return placesMap.get(id);
    }

    /**
     * Null until loadCategoriesPlaces ran for this category (CategoryPlacesWorker).
     */
    public ArrayList<Place> getCategoriesPlaces(String catId) {
        return categoriesPlaces.get(catId);
    }

    public void loadCategoriesPlaces(String catId) {
        Set<String> ids = new HashSet<>();
        ids.add(catId);
        CategoryInfo category = TipApplication.getTipApplication().categoryInfoService.getCategoryByKey(catId);
        if (category != null && category.getCategories() != null) {
            for (CategoryInfo child : category.getCategories()) ids.add(child.get_id());
        }
        ArrayList<Place> list = new ArrayList<>();
        for (Place place : places) {
            if (ids.contains(place.getCat_id()) || (place.getCategory_ids() != null && !Collections.disjoint(ids, place.getCategory_ids()))) {
                list.add(place);
            }
        }
        categoriesPlaces.put(catId, list);
    }

    public void loadCategoryPlaces(Collection collection) {
        ArrayList<Place> list = new ArrayList<>();
        for (Place place : places) {
            if (place.getTag_ids() != null && place.getTag_ids().contains(collection.getName())) {
                list.add(place);
            }
        }
        collectionsPlaces.put(collection.getName(), list);
    }

    /**
     * The places of the city's collection of this name; empty when there is none.
     */
    public ArrayList<Place> getCollectionsPlaces(String collectionName) {
        if (!collectionsPlaces.containsKey(collectionName)) {
            for (Collection collection : city.getCollections()) {
                if (collection.getName().equals(collectionName)) loadCategoryPlaces(collection);
            }
        }
        ArrayList<Place> list = collectionsPlaces.get(collectionName);
        return list != null ? list : new ArrayList<Place>();
    }

    public List<Place> getPlaceTransportInfo() {
        return placeTransportInfo;
    }

    public Place getEmergencyPlace() {
        return emergencyPlace;
    }

    public Place getPlaceInfo() {
        return placeInfo;
    }
}
