/*
 * Shows the user's saved places. Each onResume rebuilds listBucketPalces by looking up the ids
 * from SharedPrefsCache.splitedSavedPlaces in the application's PlaceService, and shows an
 * empty-state panel with a button to the places tab when none resolve. When places exist, initData
 * gives a SeeDoFullScreenAdapter up to 20 of them. This happens at once if PlaceService reports
 * its places loaded, or later when a PlacesLoadingProgressEvent with the expected progress value
 * arrives on the bus. More places are added in pages of 20 when the enclosing NestedScrollView is
 * scrolled to its end. The bus registration is made once per instance in onViewCreated and undone
 * in onDestroy.
 */
package com.prilario.guides.app.activity.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.detail.seedoo.SeeDoFullScreenAdapter;
import com.prilario.guides.app.event.PlacesLoadingProgressEvent;
import com.prilario.guides.app.fragment.BaseFragment;
import com.prilario.guides.app.fragment.BaseLocationActivity;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.model.Place;
import com.prilario.guides.app.service.PlaceService;
import com.prilario.guides.app.utils.Bus;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.PreCachingLayoutManager;
import com.prilario.guides.app.utils.SVprogressHUD.SVProgressHUD;
import com.prilario.guides.app.utils.SVprogressHUD.SVProgressInstance;
import com.prilario.guides.app.utils.SharedPrefsCache;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class BucketListFragment extends BaseFragment {
    TextView tvTitleActivity;
    public FCity mFCity;
    LinearLayout llNoBucketPlaces;
    RecyclerView recyclerViewBucketPalces;
    ProgressBar progressBar;
    Button btFindPlace;
    TextView tvNoPlaces;

    SeeDoFullScreenAdapter seeDoFullScreenAdapter;
    /**
     * The adapter receives prefixes of this list through subList, which are views of it and not
     * copies.
     */
    ArrayList<Place> listBucketPalces = new ArrayList<>();
    boolean busRegistered = false;
    boolean rvLoaded = false;
    ArrayList<String> placesIds;
    Bus bus;
    SharedPrefsCache sharedPrefsCache;
    SVProgressHUD mSVProgressHUD;
    View view;

    /**
     * Created in initRecyclerViews and read by the scroll listener in initData to find how far the
     * list has been scrolled.
     */
    private PreCachingLayoutManager MyLayoutManager;
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * The number of rows from the end at which another page is loaded.
     */
    private int visibleThreshold = 5;
    boolean isLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_bucket, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sharedPrefsCache = TipApplication.getTipApplication().getSharedPrefsCache();
        progressBar = view.findViewById(R.id.rv_progress);
        this.view = view;
        Toolbar toolbar = view.findViewById(R.id.cover_toolbar);
        tvTitleActivity = view.findViewById(R.id.title_actionbar);
        tvTitleActivity.setVisibility(View.VISIBLE);
        FontUtils.setFont(tvTitleActivity, 2);
        tvTitleActivity.setText(R.string.title_favorites);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        llNoBucketPlaces = view.findViewById(R.id.ll_no_bucket_places);
        tvNoPlaces = view.findViewById(R.id.tv_empty_favorites);
        FontUtils.setFont(tvNoPlaces);

        btFindPlace = view.findViewById(R.id.favorites_find_places_btn);
        FontUtils.setFont(btFindPlace);
        // These casts need the host activity to be a CityActivity.
        btFindPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CityActivity) getActivity()).showPlacesTabsFragment();
                // the bottom bar highlights the places tab now shown
                ((CityActivity) getActivity()).bottomNavigationView.getMenu().findItem(R.id.nav_places).setChecked(true);
            }
        });

        // onViewCreated runs again when the view is recreated for the same fragment; the flag
        // stops this instance from being registered a second time.
        if (!busRegistered) {
            bus = TipApplication.getTipApplication().getBus();
            bus.register(this);
            busRegistered = true;
        }

        // Runs here so the RecyclerView and its layout manager exist before onResume calls init.
        initRecyclerViews();
    }

    private void init() {
        placesIds = sharedPrefsCache.splitedSavedPlaces();

        // Rebuilt on every resume, so places unsaved elsewhere drop out.
        listBucketPalces.clear();
        for (String placeKey : placesIds
        ) {
            // Ids that getPlaceByKey cannot resolve are skipped, so the list can be shorter than
            // the saved id list.
            Place place = getPlaceService().getPlaceByKey(placeKey);
            if (place != null) {
                listBucketPalces.add(place);
            }
        }

        if (listBucketPalces.size() == 0) {
            progressBar.setVisibility(View.GONE);
            recyclerViewBucketPalces.setVisibility(View.GONE);
            llNoBucketPlaces.setVisibility(View.VISIBLE);
        } else {
            llNoBucketPlaces.setVisibility(View.GONE);
            // hidden while the list was empty
            recyclerViewBucketPalces.setVisibility(View.VISIBLE);
            // The HUD stays up until initData finds places in PlaceService; if they are not loaded
            // yet, the initData call triggered by the progress event dismisses it.
            mSVProgressHUD = SVProgressInstance.showWithStatus(getActivity(), "Loading...");

            if (!rvLoaded)
                initRecyclerViews();

            if (getPlaceService().placesLoaded)
                initData();
        }
    }

    public PlaceService getPlaceService() {
        return TipApplication.getTipApplication().placeService;
    }

    @Override
    public void onResume() {
        super.onResume();
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The other half of the registration in onViewCreated, made once per instance.
        TipApplication.getTipApplication().getBus().unregister(this);
    }

    private void initData() {
        if (getPlaceService() == null)
            return;
        // With no places in the service, initData returns here and leaves the HUD and progress bar
        // showing.
        if (getPlaceService().getCount() == 0) {
            return;
        } else {
            if (mSVProgressHUD != null)
                mSVProgressHUD.dismiss();
        }
        progressBar.setVisibility(View.GONE);
        // showLocation is only ever set to true here and never back to false.
        if (((BaseLocationActivity) getActivity()).locationStatus(mFCity, false))
            showLocation = true;
        // Show at most the first 20 places; the rest are loaded on scroll.
        int step = 20;
        // The first page gets min(20, size) places: 7 places give step 7, and 20 or 35 places keep
        // step 20.
        if (step - 1 >= listBucketPalces.size()) {
            step = listBucketPalces.size();
        }
        seeDoFullScreenAdapter = new SeeDoFullScreenAdapter(getActivity(), listBucketPalces.subList(0, step), 0, mFCity, showLocation);
        seeDoFullScreenAdapter.setActivity(getActivity());
        seeDoFullScreenAdapter.setNavigator(navigator);
        seeDoFullScreenAdapter.setHasStableIds(true);
        // runOnUiThread runs the block at once when already on the UI thread, and otherwise posts
        // it.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                recyclerViewBucketPalces.setAdapter(seeDoFullScreenAdapter);
            }
        });


        // Paging watches the outer NestedScrollView because nested scrolling is turned off on the
        // RecyclerView.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                View view = v.getChildAt(v.getChildCount() - 1);
                // Fires only when moving down at the bottom: with child height 3000 and view
                // height 1000, any downward scroll reaching scrollY 2000 qualifies.
                if (view != null && scrollY >= (view.getMeasuredHeight() - v.getMeasuredHeight()) &&
                        scrollY > oldScrollY) {
                    totalItemCount = MyLayoutManager.getItemCount();
                    lastVisibleItem = MyLayoutManager.findLastVisibleItemPosition();
                    // With 20 rows and the last visible at position 16, 20 <= 21 loads more;
                    // isLoading is cleared right after, so each qualifying scroll event can
                    // request another page.
                    if (!seeDoFullScreenAdapter.isLoading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (seeDoFullScreenAdapter.onLoadMoreListener != null) {
                            seeDoFullScreenAdapter.onLoadMoreListener.onLoadMore();
                        }
                        seeDoFullScreenAdapter.isLoading = false;
                    }
                }
            }
        });

        // The scroll listener reads onLoadMoreListener only when it fires, so setting it after the
        // scroll listener is enough.
        seeDoFullScreenAdapter.setOnLoadMoreListener(new SeeDoFullScreenAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Each call extends the shown prefix by 20, capped at the list size: 45 places go
                // 20, 40, 45, then stop.
                int curSize = seeDoFullScreenAdapter.getItemCount();
                if (curSize < listBucketPalces.size()) {

                    curSize = curSize + 20;

                    if (curSize > listBucketPalces.size()) {
                        curSize = listBucketPalces.size();
                    }
                    seeDoFullScreenAdapter.setList(listBucketPalces.subList(0, curSize));
                    seeDoFullScreenAdapter.notifyDataSetChanged();
                    seeDoFullScreenAdapter.setLoaded();
                }
            }
        });
    }


    public void initRecyclerViews() {
        // Marks the list as set up; the RecyclerView setup must run before init or initData use
        // recyclerViewBucketPalces or MyLayoutManager.
        isLoaded = true;
        recyclerViewBucketPalces = view.findViewById(R.id.rv_buckets);
        recyclerViewBucketPalces.setHasFixedSize(true);
        recyclerViewBucketPalces.setItemViewCacheSize(20);
        recyclerViewBucketPalces.setDrawingCacheEnabled(true);
        recyclerViewBucketPalces.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerViewBucketPalces.setHasFixedSize(true);

        MyLayoutManager = new PreCachingLayoutManager(getActivity());
        MyLayoutManager.setSmoothScrollbarEnabled(false);
        MyLayoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerViewBucketPalces.setLayoutManager(MyLayoutManager);
        // The RecyclerView does not scroll on its own; the outer NestedScrollView scrolls it,
        // which is why initData listens there.
        recyclerViewBucketPalces.setNestedScrollingEnabled(false);
    }

    @Subscribe
    public void onEvent(PlacesLoadingProgressEvent event) {
        int progress = event.getProgress();
        // Only a progress of exactly 10,000,000 starts initData; any other value is ignored.
        if (progress == 10 * 1000 * 1000) {
            // When the fragment is detached, getActivity() returns null, and the exception it
            // causes is caught, so that event is dropped.
            try {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        initData();
                    }
                });
            } catch (Exception e) {

            }
        }
    }

}
