/*
 * Shows a city's home tab: a horizontal strip of special places, up to five horizontal rows of
 * collections, a banner image, and links to transport, emergency and city info screens. The host
 * must hand over its PlacesTabsFragment through setPlacesTabsFragment before the view is created,
 * because initView reads that fragment's city and uses it as the map handler. Place-loading
 * progress events and tab-change events from the app bus call initData. initData fills the lists
 * once from the place service, and initRecyclerViews then attaches the adapters once. onResume
 * only refreshes adapters that are already attached.
 */
package com.prilario.guides.app.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.detail.seedoo.CollectionHomeAdapter;
import com.prilario.guides.app.activity.detail.seedoo.SeeDoHomeAdapter;
import com.prilario.guides.app.event.PlacesLoadingProgressEvent;
import com.prilario.guides.app.event.TabChangeEvent;
import com.prilario.guides.app.fragment.BaseFragment;
import com.prilario.guides.app.interfaces.MapClick;
import com.prilario.guides.app.model.CategoryInfo;
import com.prilario.guides.app.model.Collection;
import com.prilario.guides.app.model.Place;
import com.prilario.guides.app.navigation.Navigator;
import com.prilario.guides.app.utils.Bus;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.LoggerFactory;
import com.prilario.guides.app.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends BaseFragment {

    String TAG = "HomeFragment";
    List<CategoryInfo> categoryInfoList;
    PlacesTabsFragment placesTabsFragment;
    RecyclerView recyclerViewSpecialPalces;
    /**
     * Special places, filled by initData only while the list is empty and handed by reference to
     * the adapter. Because of that, onResume's notifyDataSetChanged redraws whatever the list
     * currently holds.
     */
    ArrayList<Place> listSpecialPlaces = new ArrayList<>();
    RecyclerView[] recyclerViewCollection;
    /**
     * Indexed by collection row. initData creates exactly five inner lists, and slot i feeds
     * recyclerViewCollection[i] and llCollection[i].
     */
    ArrayList<ArrayList<Collection>> listCollections = new ArrayList<>();
    Bus bus;
    /**
     * Set to true together with isLoaded, and only in initRecyclerViews. rvLoaded stops adapters
     * from being attached twice; isLoaded gates the 10000000 progress case in the progress
     * handler.
     */
    boolean rvLoaded = false;
    MapClick mapClick;
    Button btnMask;
    boolean isLoaded = false;
    TextView tvCategoryName, tvViewAll, tvCollectionName[], tvGetToKnown;
    LinearLayout llCollection[];
    CityActivity detailTabsActivity;
    public static final String TRANSPORT_DATA = "TRANSPORT_DATA";
    public static final String EMERGENCY_DATA = "EMERGENCY_DATA";
    public static final String CITY_INFO_DATA = "CITY_INFO_DATA";
    /**
     * Static, so the transport list is shared by every instance of this class. The Getting Around
     * handler stores the list here and puts only an INTENT_CLASS marker in its intent, unlike the
     * other two links, which attach their Place as an extra.
     */
    public static List<Place> transportData = new ArrayList<>();

    public HomeFragment() {
    }

    /**
     * Must run before onViewCreated, because initView dereferences placesTabsFragment.mFCity. The
     * cast throws ClassCastException if the given fragment does not implement MapClick.
     */
    public void setPlacesTabsFragment(PlacesTabsFragment placesTabsFragment) {
        this.placesTabsFragment = placesTabsFragment;
        mapClick = (MapClick) placesTabsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bus = TipApplication.getTipApplication().getBus();
        // Pairs with the unregister in onDestroy, so the subscription follows the fragment's
        // lifetime rather than its view's.
        bus.register(this);
        // Keeps this instance, with its lists and flags, across activity re-creation.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_place_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

    }

    /**
     * The recycler views get their layout managers here, but no adapters; adapters arrive later
     * through initData once the data exists.
     */
    private void initView(View view) {
        setSpecialPlacesView(view);
        setCollectionsView(view);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        goToTop();
        View viewMap = view.findViewById(R.id.view);
        // Touches on the map area are forwarded to the map handler
        viewMap.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                mapClick.MapClicked(view);
                // Returning false leaves the touch unconsumed, so after the map handler sees it,
                // it still goes through the view's normal touch handling.
                return false;
            }
        });
        view.findViewById(R.id.btnMask).setVisibility(View.GONE);
        view.findViewById(R.id.btnMask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnMask.setVisibility(View.GONE);
            }
        });
        view.findViewById(R.id.rlDetailGettingAround).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Fetched again on each tap. A null result shows a toast instead of opening the
                // screen.
                transportData = placesTabsFragment.getPlaceService().getPlaceTransportInfo();
                if (transportData != null) {
                    Intent intent = TransportActivity.createIntent(getContext());
                    intent.putExtra("INTENT_CLASS", "INTENT_CLASS_TRANSPORT");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_enter_back, R.anim.activity_exit_back);
                } else {
                    Toast.makeText(getContext(), "Comming soon", Toast.LENGTH_LONG).show();
                }
            }
        });

        view.findViewById(R.id.rlPracticalEmergency).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Place emergencyPlace = placesTabsFragment.getPlaceService().getEmergencyPlace();

                if (emergencyPlace != null) {
                    // The three practical links all open TransportActivity. They differ only in
                    // the INTENT_CLASS string and in the extra they attach.
                    Intent intent = TransportActivity.createIntent(getContext()).putExtra(EMERGENCY_DATA, emergencyPlace);
                    intent.putExtra("INTENT_CLASS", "INTENT_CLASS_EMERGENCY");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_enter_back, R.anim.activity_exit_back);
                } else {
                    Toast.makeText(getContext(), "Comming soon", Toast.LENGTH_LONG).show();

                }
            }
        });

        view.findViewById(R.id.rlPracticalGetToKnow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Place placeInfo = placesTabsFragment.getPlaceService().getPlaceInfo();
                if (placeInfo != null) {
                    Intent intent = TransportActivity.createIntent(getContext()).putExtra(CITY_INFO_DATA, placeInfo);
                    intent.putExtra("INTENT_CLASS", "INTENT_CLASS_CITY_INFO");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_enter_back, R.anim.activity_exit_back);
                } else {
                    Toast.makeText(getContext(), "Comming soon", Toast.LENGTH_LONG).show();
                }
            }
        });

        view.findViewById(R.id.imvVisa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Needs a non-null, non-empty banner URL; otherwise the tap does nothing.
                if (placesTabsFragment.mFCity.getBannerUrl() != null && placesTabsFragment.mFCity.getBannerUrl().length() > 0)
                    Utils.openWebsite(getContext(), placesTabsFragment.mFCity.getBannerUrl());


            }
        });


        tvCategoryName = view.findViewById(R.id.tvCategoryName);
        FontUtils.setFont(tvCategoryName, 1);

        tvViewAll = view.findViewById(R.id.tvViewAll);
        FontUtils.setFont(tvViewAll, 1);
        ImageView imv = view.findViewById(R.id.imvVisa);
        // The banner image is shown only when a photo URL exists. Otherwise GONE removes it from
        // the layout entirely.
        if (placesTabsFragment.mFCity.getBannerPhotoUrl() != null && placesTabsFragment.mFCity.getBannerPhotoUrl().length() > 0) {
            Glide.with(getActivity()).load(placesTabsFragment.mFCity.getBannerPhotoUrl()).into(imv);
            imv.setVisibility(View.VISIBLE);
        } else {
            imv.setVisibility(View.GONE);
        }

        llCollection = new LinearLayout[5];
        llCollection[0] = view.findViewById(R.id.llCollection1);
        llCollection[1] = view.findViewById(R.id.llCollection2);
        llCollection[2] = view.findViewById(R.id.llCollection3);
        llCollection[3] = view.findViewById(R.id.llCollection4);
        llCollection[4] = view.findViewById(R.id.llCollection5);

        tvCollectionName = new TextView[5];
        tvCollectionName[0] = view.findViewById(R.id.tvCollectionName1);
        tvCollectionName[1] = view.findViewById(R.id.tvCollectionName2);
        tvCollectionName[2] = view.findViewById(R.id.tvCollectionName3);
        tvCollectionName[3] = view.findViewById(R.id.tvCollectionName4);
        tvCollectionName[4] = view.findViewById(R.id.tvCollectionName5);
        // Every collection row starts hidden; initRecyclerViews reveals only the rows that
        // received at least one collection.
        for (int i = 0; i < 5; i++) {
            FontUtils.setFont(tvCollectionName[i], 1);
            llCollection[i].setVisibility(View.GONE);
        }

        tvGetToKnown = view.findViewById(R.id.tvGetToKnown);
        FontUtils.setFont(tvGetToKnown, 1);

    }

    public void setSpecialPlacesView(View view) {
        recyclerViewSpecialPalces = view.findViewById(R.id.cardView);
        recyclerViewSpecialPalces.setHasFixedSize(true);
        CustomLinearLayoutManager llManager = new CustomLinearLayoutManager(getActivity());
        llManager.setSmoothScrollbarEnabled(false);
        llManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewSpecialPalces.setLayoutManager(llManager);
        // Nested scrolling is turned off so that vertical scrolling stays with the enclosing
        // scroll view.
        recyclerViewSpecialPalces.setNestedScrollingEnabled(false);
    }

    public void setCollectionsView(View view) {
        recyclerViewCollection = new RecyclerView[5];
        recyclerViewCollection[0] = view.findViewById(R.id.cardViewC1);
        recyclerViewCollection[1] = view.findViewById(R.id.cardViewC2);
        recyclerViewCollection[2] = view.findViewById(R.id.cardViewC3);
        recyclerViewCollection[3] = view.findViewById(R.id.cardViewC4);
        recyclerViewCollection[4] = view.findViewById(R.id.cardViewC5);
        for (int i = 0; i < 5; i++) {
            recyclerViewCollection[i].setHasFixedSize(true);
            // A LayoutManager can be attached to only one RecyclerView, so each row needs its own
            // instance.
            CustomLinearLayoutManager llManager = new CustomLinearLayoutManager(getActivity());
            llManager.setSmoothScrollbarEnabled(false);
            llManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerViewCollection[i].setLayoutManager(llManager);
            recyclerViewCollection[i].setNestedScrollingEnabled(false);
        }
    }

    /**
     * Fills the special-places and collection lists from the place service, then attaches adapters
     * the first time. Each part is guarded, so repeated calls from events do not duplicate
     * anything.
     */
    private void initData() {
        // Nothing is built until the service exists and reports at least one place; a later event
        // tries again.
        if (placesTabsFragment.getPlaceService() == null) return;
        if (placesTabsFragment.getPlaceService().getCount() == 0) return;

        categoryInfoList = placesTabsFragment.categoryInfoCleaned;

        // A place that throws while being read is printed and skipped, and the remaining places
        // are still added. The finished list is ordered by Place.PlaceComparatorPriority.
        if (listSpecialPlaces.size() == 0) {
            tvCategoryName.setText(R.string.specials);
            for (int i = 0; i < placesTabsFragment.getPlaceService().getSCount(); i++) {
                try {

                    Place place = placesTabsFragment.getPlaceService().getSItem(i);
                    // placeKey is copied from the place's _id before the adapter receives the
                    // place.
                    place.setPlaceKey(place.get_id());
                    listSpecialPlaces.add(place);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Collections.sort(listSpecialPlaces, new Place.PlaceComparatorPriority());

        }

        if (listCollections.size() == 0) {
            List<Collection> collections = placesTabsFragment.mFCity.getCollections();

            if (collections.size() > 0) {
                tvCollectionName[0].setText(R.string.collections);

                // The five empty rows are created first so that get(row) below can address rows 0
                // to 4. A collection whose getRow() lies outside 0..4 throws
                // IndexOutOfBoundsException. Example: collections with rows 0, 0 and 2 fill lists
                // 0 and 2, while rows 1, 3 and 4 stay empty and hidden.
                for (int i = 0; i < 5; i++)
                    listCollections.add(i, new ArrayList<Collection>());

                // Each collection is placed in the row it declares
                for (Collection collection : collections) {
                    // Each collection's places are requested from the service at the moment the
                    // collection is sorted into its row.
                    placesTabsFragment.getPlaceService().loadCategoryPlaces(collection);
                    listCollections.get(collection.getRow()).add(collection);
                }

            }
        }

        if (!rvLoaded) {
            initRecyclerViews();
        }
    }

    private void initRecyclerViews() {
        isLoaded = true;
        rvLoaded = true;
        // The adapters receive the list objects themselves rather than snapshots, so later changes
        // show after notifyDataSetChanged.
        SeeDoHomeAdapter adapter = new SeeDoHomeAdapter(getActivity(), listSpecialPlaces, placesTabsFragment.mFCity);
        adapter.setNavigator(new Navigator(getActivity()));
        recyclerViewSpecialPalces.setAdapter(adapter);

        for (int i = 0; i < 5; i++) {
            // A row with no collections gets no adapter and keeps the GONE visibility set in
            // initView.
            if (listCollections.get(i).size() > 0) {
                llCollection[i].setVisibility(View.VISIBLE);

                CollectionHomeAdapter collectionAdapter = new CollectionHomeAdapter(getActivity(), listCollections.get(i), placesTabsFragment.mFCity);
                recyclerViewCollection[i].setAdapter(collectionAdapter);
            }
        }
    }

    @Subscribe
    public void onEvent(PlacesLoadingProgressEvent event) {

        // Triggers initData when the progress equals the city's scount, or when it equals 10000000
        // while adapters have not been attached yet. A plain @Subscribe delivers on the posting
        // thread, so the work is moved onto the UI thread before views are touched. A failure
        // inside the try, such as getActivity() returning null after detach, is silently ignored;
        // the condition itself is evaluated outside the try.
        if (event.getProgress() == placesTabsFragment.getPlaceService().getCity().getScount() || (event.getProgress() == 10000000 && !isLoaded))
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });
            } catch (Exception e) {

            }
    }

    @Subscribe
    public void onEvent(TabChangeEvent event) {
        // Only a tab change without category info scrolls to the top and runs initData, which
        // builds what is not built yet.
        if (event.getCategoryInfo() == null) {
            goToTop();
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerFactory.d(TAG, "onResume");

        // Only adapters that are already attached are refreshed; before initRecyclerViews has run
        // there is nothing to notify.
        if (recyclerViewSpecialPalces != null && recyclerViewSpecialPalces.getAdapter() != null) {
            recyclerViewSpecialPalces.getAdapter().notifyDataSetChanged();
        }

        // Checks each of the five collection rows separately, because only rows that had
        // collections were given an adapter.
        for (int i = 0; i < 5; i++)
            if (recyclerViewCollection[i] != null && recyclerViewCollection[i].getAdapter() != null)
                recyclerViewCollection[i].getAdapter().notifyDataSetChanged();
    }
}
