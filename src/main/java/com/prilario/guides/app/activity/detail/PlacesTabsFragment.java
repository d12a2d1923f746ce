/*
 * Builds the city's Places tab and keeps its tab fragments, filter button and map in step.
 * onViewCreated fills categoryInfoCleaned, builds one tab per entry, selects tab 0, and a second
 * later creates the map, which starts on the city's centre and zoom. Each tab switch resets the
 * category and filter state, hides the old child fragment, shows the new one, and posts the tab
 * event on the next pass of the main loop before redrawing markers. The markers come from the
 * shared PlaceService through getCurrentPlaces, or from the list a FilteredPlacesEvent brings.
 * They are redrawn when loading ends, on each tab switch and at the end of each map animation. The
 * fragment listens on the app Bus from onCreate to onDestroy.
 */
package com.prilario.guides.app.activity.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.tabs.TabLayout;
import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.common.pojo.PoiFilter;
import com.prilario.guides.app.event.FilteredPlacesEvent;
import com.prilario.guides.app.event.PlacesLoadingProgressEvent;
import com.prilario.guides.app.event.PoiFilterEvent;
import com.prilario.guides.app.event.TabChangeCollectionEvent;
import com.prilario.guides.app.event.TabChangeEvent;
import com.prilario.guides.app.fragment.BaseFragment;
import com.prilario.guides.app.fragment.BaseLocationActivity;
import com.prilario.guides.app.interfaces.MapClick;
import com.prilario.guides.app.model.CategoryInfo;
import com.prilario.guides.app.model.Collection;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.model.Place;
import com.prilario.guides.app.service.PlaceService;
import com.prilario.guides.app.utils.AnalyticsHelper;
import com.prilario.guides.app.utils.AnimationHelper;
import com.prilario.guides.app.utils.Bus;
import com.prilario.guides.app.utils.FontAwesomeManager;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.LayoutUtil;
import com.prilario.guides.app.utils.MapIconsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * The "Places" tab of CityActivity: a tab strip over a small map and the tab fragments. Tab 0 is
 * the home tab (HomeFragment), then one PlaceFragment per category of categoryInfoCleaned (the
 * city's categories that have places, then "all places" with pos -1), then one tab per collection
 * of the city, all shown by one CollectionPlacesFragment. A tab change posts TabChangeEvent (null
 * for home) or TabChangeCollectionEvent. Touching the map area expands the map; "back to list"
 * collapses it. The filter button opens FilterActivity for the current category, and the result
 * comes back through CityActivity to poiFilterResult.
 */
public class PlacesTabsFragment extends BaseFragment implements MapClick, OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener {

    /**
     * Set to 10000000 only when a PlacesLoadingProgressEvent with that value arrives; other
     * progress values leave it as it is.
     */
    public int progress = 0;
    public FCity mFCity;
    public String cityKey;
    /**
     * The collection of the selected collection tab; CollectionPlacesFragment reads it.
     */
    public Collection collection;
    /**
     * The category tabs in order, the "all places" entry last.
     */
    public List<CategoryInfo> categoryInfoCleaned = new ArrayList<>();

    Bus bus;
    TabLayout tabLayout;
    View vgActiveFilter;
    View vOverlayMap;
    View vOverlayMapInFragment;
    View llPlaces;
    RelativeLayout rlBackToList;
    RelativeLayout rlbounderMap;
    FrameLayout frameLayoutMap;
    MySupportMapFragment mapFragment;
    GoogleMap mMap;

    /**
     * homeFragment, the PlaceFragments and collectionPlacesFragment are made on their first
     * selection and then kept. Index i of placeFragments belongs to tab position i + 1.
     */
    HomeFragment homeFragment;
    PlaceFragment[] placeFragments;
    CollectionPlacesFragment collectionPlacesFragment;
    /**
     * The child shown now; selectTab hides it when another tab is chosen, and getCurrentPlaces
     * compares it with collectionPlacesFragment.
     */
    Fragment activeFragment;
    List<Collection> collections;
    /**
     * Null on the home and collection tabs; that null hides the filter button and makes openFilter
     * do nothing.
     */
    CategoryInfo currentCategory;
    String currentCategoryKey;
    /**
     * The list the current tab's filter produced; null shows the tab's own places on the map.
     */
    List<Place> filteredPlaces;
    /**
     * Heights in pixels: the minimum is 250 dp scaled by LayoutUtil.densityMultiply, and the
     * maximum is measured from the map box's parent when the map expands.
     */
    int minHeightMapView;
    int maxHeightMapView;
    /**
     * True from the first MapClicked until the collapse animation ends; it also picks the marker
     * size and is part of the icon cache key.
     */
    boolean mapExtended = false;
    /**
     * Marker bitmaps keyed by category id followed by mapExtended, so a category id "x" uses
     * "xfalse" for the small icon and "xtrue" for the big one.
     */
    Map<String, BitmapDescriptor> icons = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bus = TipApplication.getTipApplication().getBus();
        // Paired with the unregister in onDestroy, so events reach this fragment only while it
        // exists.
        bus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_places_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first, because initView makes one tab per entry of categoryInfoCleaned and of
        // collections.
        initCategories();
        initView(view);

        // As in PlacesTabActivity, the map is made a second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the map if the fragment was detached during the delay, since the child
                // fragment manager is needed.
                if (isAdded())
                    initializeMapView();
            }
        }, 1000);
    }

    /**
     * Top-level categories with at least one place in this city (the city's ccount), by pos, then
     * the "all places" entry, whose pos -1 makes PlaceFragment show every place.
     */
    private void initCategories() {
        // Cleared so that a second view creation does not add the categories twice.
        categoryInfoCleaned.clear();
        List<CategoryInfo> categories = TipApplication.getTipApplication().categoryInfoService.getCategories();
        if (categories != null) {
            for (CategoryInfo category : categories) {
                // A null ccount map, a category missing from it or a zero count all leave the
                // category out.
                Integer count = mFCity.getCcount() == null ? null : mFCity.getCcount().get(category.get_id());
                if (count != null && count > 0)
                    categoryInfoCleaned.add(category);
            }
        }
        Collections.sort(categoryInfoCleaned, new Comparator<CategoryInfo>() {
            @Override
            public int compare(CategoryInfo one, CategoryInfo other) {
                // Ascending pos, so a category with pos 2 comes before one with pos 5.
                return one.getPos() - other.getPos();
            }
        });
        CategoryInfo all = new CategoryInfo();
        all.set_id("all");
        all.setName(getString(R.string.places_tab_all));
        // openFilter and getCurrentPlaces treat pos -1 as the all-places entry.
        all.setPos(-1);
        // no subcategories: its filter offers the order only
        all.setCategories(new ArrayList<CategoryInfo>());
        categoryInfoCleaned.add(all);
        // Sized after "all" is added, so its tab has a slot as well.
        placeFragments = new PlaceFragment[categoryInfoCleaned.size()];
        // A null collection list becomes empty, so initView and selectTab can loop over it and
        // index into it.
        collections = mFCity.getCollections() != null ? mFCity.getCollections() : new ArrayList<Collection>();
    }

    private void initView(View view) {
        tabLayout = view.findViewById(R.id.tl_places_tabs);
        // Tab order is home, categories, collections; the index arithmetic in selectTab depends on
        // this order.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.places_tab_home));
        for (CategoryInfo category : categoryInfoCleaned)
            tabLayout.addTab(tabLayout.newTab().setText(category.getName()));
        for (Collection c : collections)
            tabLayout.addTab(tabLayout.newTab().setText(c.getName()));
        FontUtils.setFont(tabLayout, 2);

        vgActiveFilter = view.findViewById(R.id.vg_active_filter);
        FontUtils.setFont(vgActiveFilter, 2);
        vgActiveFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilter();
            }
        });

        llPlaces = view.findViewById(R.id.ll_places);
        rlbounderMap = view.findViewById(R.id.rlbounderMap);
        frameLayoutMap = view.findViewById(R.id.frameLayoutMap);
        vOverlayMap = view.findViewById(R.id.vOverlayMap);
        vOverlayMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapClicked(v);
            }
        });
        rlBackToList = view.findViewById(R.id.rlBackToList);
        FontUtils.setFont(rlBackToList, 2);
        rlBackToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackToListClicked();
            }
        });
        minHeightMapView = LayoutUtil.densityMultiply(getActivity(), 250);

        // Called directly, and before the listener is added, so the first tab's fragment is shown
        // once.
        selectTab(0);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Shows the fragment of the tab, made on its first selection, and tells the tab fragments. The
     * event is posted after the transaction has run, so a fragment added now has its view.
     */
    private void selectTab(int position) {
        Fragment fragment;
        // Both are reset on every switch, so a previous tab's category or filtered list never
        // carries over to the new tab.
        currentCategory = null;
        filteredPlaces = null;
        if (position == 0) {
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
                homeFragment.setPlacesTabsFragment(this);
            }
            fragment = homeFragment;
        } else if (position <= categoryInfoCleaned.size()) {
            currentCategory = categoryInfoCleaned.get(position - 1);
            if (placeFragments[position - 1] == null) {
                PlaceFragment placeFragment = new PlaceFragment();
                placeFragment.mFCity = mFCity;
                placeFragment.setPlacesTabsFragment(this);
                placeFragment.setCategoryInfo(currentCategory);
                placeFragments[position - 1] = placeFragment;
            }
            fragment = placeFragments[position - 1];
        } else {
            // The collection field changes on every collection tab, but the single
            // CollectionPlacesFragment gets setCollection only when it is made. Later collections
            // reach it through TabChangeCollectionEvent.
            collection = collections.get(position - 1 - categoryInfoCleaned.size());
            if (collectionPlacesFragment == null) {
                collectionPlacesFragment = new CollectionPlacesFragment();
                collectionPlacesFragment.mFCity = mFCity;
                collectionPlacesFragment.setPlacesTabsFragment(this);
                collectionPlacesFragment.setCollection(collection);
            }
            fragment = collectionPlacesFragment;
        }
        currentCategoryKey = currentCategory != null ? currentCategory.get_id() : null;
        vgActiveFilter.setVisibility(currentCategory != null ? View.VISIBLE : View.GONE);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The old child is hidden, not removed, so each tab keeps its state and loaded list.
        if (activeFragment != null && activeFragment != fragment)
            ft.hide(activeFragment);
        // Added the first time and only shown after that, so a fragment is never added twice.
        if (fragment.isAdded())
            ft.show(fragment);
        else
            ft.add(R.id.ll_places, fragment);
        ft.commit();
        activeFragment = fragment;

        // Copies taken now for the posted runnable, so it reports the tab this call selected even
        // if another selection follows.
        final boolean isCollection = fragment == collectionPlacesFragment;
        final CategoryInfo category = currentCategory;
        final Collection tabCollection = collection;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (isCollection)
                    bus.post(new TabChangeCollectionEvent(tabCollection));
                else
                    bus.post(new TabChangeEvent(category));
                addMarkers();
            }
        });
    }

    /**
     * Also reached from the filter icon of the current tab's PlaceFragment.
     */
    void openFilter() {
        // Home and collection tabs have no filter, so nothing opens.
        if (currentCategory == null)
            return;
        // With no subcategory chosen FilterActivity counts the category itself.
        if (currentCategory.getPos() == -1) {
            // For "all places" the count is the PlaceService total. For a category it is the
            // city's ccount when present; otherwise the count is left as it was.
            currentCategory.setCount(getPlaceService().getCount());
        } else if (mFCity.getCcount() != null && mFCity.getCcount().get(currentCategory.get_id()) != null) {
            currentCategory.setCount(mFCity.getCcount().get(currentCategory.get_id()));
        }
        // Whether the user is located for this city, as BaseLocationActivity reports it, goes into
        // the PoiFilter.
        boolean isLocated = ((BaseLocationActivity) getActivity()).locationStatus(mFCity, false);
        navigator.startFilterActivity(mFCity, new PoiFilter(mFCity, currentCategory, isLocated));
    }

    /**
     * The filter FilterActivity returned (CityActivity.onActivityResult); the PlaceFragment of its
     * category filters its list.
     */
    public void poiFilterResult(PoiFilter poiFilter) {
        bus.post(new PoiFilterEvent(poiFilter));
    }

    public PlaceService getPlaceService() {
        return TipApplication.getTipApplication().placeService;
    }

    public int getProgress() {
        return progress;
    }

    public String getCrrentCategoryKey() {
        return currentCategoryKey;
    }

    // Views the guide in CityActivity points at; their ids pick its next step.
    public View getSecondTabView() {
        // Tab 1 is always a category tab, because the all-places entry is always added.
        return tabLayout.getTabAt(1).view;
    }

    public View getFilterView() {
        return vgActiveFilter;
    }

    public View getMapView() {
        return vOverlayMap;
    }

    public View getBackToListView() {
        return rlBackToList;
    }

    public View getPlaceFragmentView() {
        return llPlaces;
    }

    /**
     * Every touch of a tab fragment's map area arrives here; the first one expands the map over
     * the list, and the touched view grows with it.
     */
    @Override
    public void MapClicked(View view) {
        // Touches while the map is already expanded are ignored.
        if (mapExtended)
            return;
        mapExtended = true;
        logMap("map_overlay_clicked");
        vOverlayMap.setVisibility(View.GONE);
        // Kept so that the collapse animates the same view back.
        vOverlayMapInFragment = view;
        // Measured at each expansion, so the full height follows the current layout.
        maxHeightMapView = ((View) rlbounderMap.getParent()).getHeight();
        rlBackToList.setVisibility(View.VISIBLE);
        rlbounderMap.bringToFront();
        AnimationHelper.animateMapHeight(getActivity(), rlbounderMap, frameLayoutMap, view,
                minHeightMapView, maxHeightMapView, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The my-location layer is on only while the map is expanded, and the
                        // markers are redrawn with the big icons.
                        myLocationEnable(true);
                        addMarkers();
                    }
                });
    }

    private void onBackToListClicked() {
        // Ignores taps when the map is not expanded.
        if (!mapExtended)
            return;
        logMap("map_back_to_list_clicked");
        rlBackToList.setVisibility(View.GONE);
        myLocationEnable(false);
        AnimationHelper.animateMapHeight(getActivity(), rlbounderMap, frameLayoutMap, vOverlayMapInFragment,
                maxHeightMapView, minHeightMapView, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        vOverlayMap.setVisibility(View.VISIBLE);
                        llPlaces.bringToFront();
                        // Cleared only after the animation, so the following addMarkers draws the
                        // small icons.
                        mapExtended = false;
                        addMarkers();
                    }
                });
    }

    private void logMap(String action) {
        // A category tab logs the category id and name; the home and collection tabs log the city
        // id and the selected tab's text.
        if (currentCategory != null) {
            AnalyticsHelper.logSelectCityContent(currentCategory.get_id(), currentCategory.getName(),
                    action, mFCity.getName(), mFCity.get_id());
        } else {
            AnalyticsHelper.logSelectCityContent(mFCity.get_id(), String.valueOf(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText()),
                    action, mFCity.getName(), mFCity.get_id());
        }
    }

    private void initializeMapView() {
        mapFragment = (MySupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // A new map fragment is made only when none is in the R.id.map container yet.
        if (mapFragment == null) {
            mapFragment = MySupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setOnMarkerClickListener(this);
        // Latitude, longitude and zoom are stored as strings and parsed here; addMarkers then fits
        // the camera to the markers.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(mFCity.getLatitude()),
                Double.parseDouble(mFCity.getLongitude())), Float.parseFloat(mFCity.getZoom())));
        addMarkers();
    }

    /**
     * The places of the current tab: its category's (loaded by the tab's PlaceFragment), the
     * collection's, or every place for home and "all places".
     */
    private List<Place> getCurrentPlaces() {
        // A filter result takes priority over the tab's own places.
        if (filteredPlaces != null)
            return filteredPlaces;
        // placeService stays null until CityActivity creates it, and no markers are drawn until
        // then.
        if (getPlaceService() == null)
            return null;
        if (currentCategory != null && currentCategory.getPos() != -1)
            return getPlaceService().getCategoriesPlaces(currentCategory.get_id());
        // The collection's places are looked up by the collection's name.
        if (activeFragment == collectionPlacesFragment && collection != null)
            return getPlaceService().getCollectionsPlaces(collection.getName());
        return getPlaceService().getPlaces();
    }

    /**
     * Redraws the markers, small while the map is small and with the category glyph while it is
     * expanded, and fits the camera to them. The snippet is the place id. Places with bad
     * coordinates or an unknown category are skipped, as in PlacesTabActivity.
     */
    private void addMarkers() {
        List<Place> places = getCurrentPlaces();
        // If the map is not ready or there are no places, the existing markers stay as they are.
        if (mMap == null || places == null)
            return;
        // Removes the previous tab's markers before drawing.
        mMap.clear();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        int count = 0;
        for (Place place : places) {
            try {
                LatLng latLng = new LatLng(Double.parseDouble(place.getLatitude()), Double.parseDouble(place.getLongitude()));
                mMap.addMarker(new MarkerOptions().position(latLng).title(place.getName())
                        .snippet(place.get_id()).icon(markerIcon(place.getCat_id())));
                bounds.include(latLng);
                count++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A LatLngBounds builder needs at least one point, so the camera moves only when a marker
        // was added; 50 is the padding in pixels.
        if (count > 0)
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
    }

    private BitmapDescriptor markerIcon(String catId) {
        String key = catId + mapExtended;
        if (icons.containsKey(key))
            return icons.get(key);
        CategoryInfo category = TipApplication.getTipApplication().categoryInfoService.getCategoryByKey(catId);
        // The big layout also shows the category glyph; the mini one is only the coloured circle.
        View marker = getLayoutInflater().inflate(mapExtended ? R.layout.view_custom_marker_big : R.layout.view_custom_marker_mini, null);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // The category colour must be a string that Color.parseColor accepts, such as "#RRGGBB".
        circle.setColor(Color.parseColor(category.getColor()));
        marker.findViewById(R.id.imvBackground).setBackground(circle);
        if (mapExtended) {
            TextView markerText = marker.findViewById(R.id.marker_text);
            markerText.setText(Html.fromHtml(category.getIcon()));
            // Icons containing "xe" use the map icon font, and all other icons use the FontAwesome
            // font.
            if (category.getIcon().contains("xe"))
                MapIconsManager.setFont(markerText);
            else
                FontAwesomeManager.setFont(markerText, false);
        }
        // The view is measured with unspecified specs so it takes its natural size, laid out at
        // that size, then drawn into an ARGB bitmap of the same size.
        marker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        marker.draw(new Canvas(bitmap));
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
        icons.put(key, icon);
        return icon;
    }

    /**
     * A marker tap opens the place.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The snippet holds the place id that addMarkers set.
        Place place = getPlaceService().getPlaceByKey(marker.getSnippet());
        if (place != null)
            navigator.startPlaceDetailActivity(getActivity(), mFCity, place, "place_marker_clicked");
        // Returning true consumes the tap, so the map does not show its default info window or
        // move the camera.
        return true;
    }

    private void myLocationEnable(boolean enabled) {
        if (mMap == null)
            return;
        try {
            // Needs the location permission; without it the SecurityException is caught and the
            // layer is left unchanged.
            mMap.setMyLocationEnabled(enabled);
        } catch (SecurityException e) {
            // location permission not granted
        }
    }

    @Subscribe
    public void onEvent(PlacesLoadingProgressEvent event) {
        // Only the final progress value triggers a redraw, so markers appear once loading is done.
        if (event.getProgress() == 10000000) {
            progress = 10000000;
            addMarkers();
        }
    }

    @Subscribe
    public void onEvent(FilteredPlacesEvent event) {
        // A null list here makes the map show the tab's own places again.
        filteredPlaces = event.getListPlace();
        addMarkers();
    }
}
