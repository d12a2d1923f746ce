/*
 * Shows the places of one category, one collection or the whole app as a paged vertical list
 * inside a NestedScrollView, with filtering. After the view is created, initData waits until the
 * host's place service has places. It then either starts a CategoryPlacesWorker and reads the
 * places when the work succeeds, or reads them directly into listPlace. initRecyclerView shows the
 * first 15 places and adds up to 15 more each time the scroll reaches the bottom. Bus events
 * re-run loading, re-render the selected tab, or rebuild listPlaceFiltered from a PoiFilter and
 * switch the adapter to it.
 */
package com.prilario.guides.app.activity.detail;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.detail.seedoo.SeeDoFullScreenAdapter;
import com.prilario.guides.app.common.pojo.PoiFilter;
import com.prilario.guides.app.event.FilteredPlacesEvent;
import com.prilario.guides.app.event.PlacesLoadingProgressEvent;
import com.prilario.guides.app.event.PoiFilterEvent;
import com.prilario.guides.app.event.TabChangeEvent;
import com.prilario.guides.app.fragment.BaseFragment;
import com.prilario.guides.app.fragment.BaseLocationActivity;
import com.prilario.guides.app.interfaces.MapClick;
import com.prilario.guides.app.model.CategoryInfo;
import com.prilario.guides.app.model.Collection;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.model.Place;
import com.prilario.guides.app.utils.Bus;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.LoggerFactory;
import com.prilario.guides.app.utils.PreCachingLayoutManager;
import com.prilario.guides.app.worker.CategoryPlacesWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;

public class PlaceFragment extends BaseFragment  {
    public static final int REQUEST_SET_FILTER = 999;
    /**
     * Full list for this fragment; the initializers replace it with a new list from the place
     * service, and each rendering shows a prefix of it.
     */
    ArrayList<Place> listPlace=new ArrayList<>();
    /**
     * Cleared and refilled in place by filterData and filterPlaceABySubCate, and the same list
     * object is posted in FilteredPlacesEvent, so subscribers see later refills.
     */
    ArrayList<Place> listPlaceFiltered=new ArrayList<>();

    SeeDoFullScreenAdapter seeDoFullScreenAdapter;
    /**
     * Price bounds read only by filterPlaceABySubCate; with these defaults a parsed price of 10 is
     * above maxPrice 0, so that place is left out.
     */
    double maxPrice = 0;
    double minPrice = -1;
    String listSubCategory="";
    /**
     * Sub-category ids from the last PoiFilter; filterData fills it and filterPlaceABySubCate and
     * placeContaintSubCate read it.
     */
    List<String> listSubCategories = new LinkedList<>();

    /**
     * initData loads only while this is false; it turns true on the call where the host's progress
     * equals 10000000, so that call still loads and later calls do nothing.
     */
    boolean isLoaded=false;
    /**
     * Chooses the single-list path (collection, or category via the worker and initCategoryPlaces)
     * over the tabbed path (worker or all places).
     */
    public boolean isSingle=false;
    CityActivity detailTabsActivity;
    PlacesTabsFragment placesTabsFragment;
    PlacesTabActivity placesTabActivity;

    RecyclerView recyclerViewCategory1;


    ProgressBar progressBar;

    TextView tvNoPlaces;
    TextView tvCategoryName,tvViewAll;
    ImageView imvFilter;

    /**
     * Whichever host setter ran last; touches on R.id.view are forwarded to it.
     */
    MapClick mapClick;

    FCity mFCity;

    private PreCachingLayoutManager MyLayoutManager;
    private boolean isLoading;
    /**
     * Loading more starts when the last visible position is within visibleThreshold (5) of the
     * adapter's item count.
     */
    private int totalItemCount,lastVisibleItem,visibleThreshold = 5;
    /**
     * Makes initRecyclerView build the adapter and its listeners only once; filterData and
     * TabChangeEvent clear it to force a rebuild.
     */
    boolean rvLoaded = false;
    boolean isVisibleToUser = false;


    Collection collection;

    WorkManager mWorkManager;
    OneTimeWorkRequest mRequest;
    Bus bus;

    public void setPlacesTabsFragment(PlacesTabsFragment placesTabsFragment) {
        this.placesTabsFragment = placesTabsFragment;
        mapClick= placesTabsFragment;
    }

    public void setPlacesTabActivity(PlacesTabActivity placesTabActivity) {
        this.placesTabActivity = placesTabActivity;
        mapClick= placesTabActivity;
    }


    public void setCategoryInfo(CategoryInfo categoryInfo) {
        this.categoryInfo = categoryInfo;
    }

    public void setCollection(Collection collection) {
        this.collection=collection;
    }


    /**
     * The bus registration lasts from here to onDestroy, and setRetainInstance keeps this
     * instance, with its lists and flags, across configuration changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bus= TipApplication.getTipApplication().getBus();
        bus.register(this);
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_place_place_info, container, false);
    }

    /**
     * initView must run before initData, because initData can reach initRecyclerView, which uses
     * the views found there.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
        initData();

    }


    private void initView(View v) {
        setCategory1View(v);

        nestedScrollView = v.findViewById(R.id.nestedScrollView);
        tvNoPlaces = v.findViewById(R.id.tv_empty_places);
        FontUtils.setFont(tvNoPlaces, 2);
        tvNoPlaces.setVisibility(View.GONE);
        progressBar = v.findViewById(R.id.rv_progress);
        tvCategoryName = v.findViewById(R.id.tvCategoryName);
        tvViewAll = v.findViewById(R.id.tvViewAll);
        tvViewAll.setVisibility(View.GONE);
        imvFilter = v.findViewById(R.id.imvFilter);
        imvFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a PlacesTabsFragment host opens the filter; with an activity host the icon
                // does nothing.
                if (placesTabsFragment != null)
                    placesTabsFragment.openFilter();
            }
        });

        View view= v.findViewById(R.id.view);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Needs one of the host setters to have run first; returning false leaves the
                // touch unconsumed, so the view still receives it.
                mapClick.MapClicked(view);
                return false;
            }
        });

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null) {
            // Reads back the city stored under "city" by onSaveInstanceState.
            mFCity = (FCity) savedInstanceState.getSerializable("city");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("city", mFCity);
    }


    /**
     * Nested scrolling is turned off, so the outer NestedScrollView does the scrolling; that is
     * why the load-more check lives in its scroll listener.
     */
    public void setCategory1View(View v) {

        recyclerViewCategory1 = v.findViewById(R.id.cardView);
        recyclerViewCategory1.setHasFixedSize(true);
        recyclerViewCategory1.setItemViewCacheSize(20);
        recyclerViewCategory1.setDrawingCacheEnabled(true);
        recyclerViewCategory1.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerViewCategory1.setHasFixedSize(true);

        MyLayoutManager=new PreCachingLayoutManager(getActivity());
        MyLayoutManager.setSmoothScrollbarEnabled(false);
        MyLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerViewCategory1.setLayoutManager(MyLayoutManager);
        recyclerViewCategory1.setNestedScrollingEnabled(false);

    }



    /**
     * Returns early until the host's place service exists and has places; an activity host also
     * needs placesLoaded. In tabbed mode a category position of -1 means all places and any other
     * value runs the worker. In single mode a collection is used before a category.
     */
    private void initData() {
        if(placesTabActivity!=null ) {
            if (placesTabActivity.getPlaceService() == null|| !placesTabActivity.getPlaceService().placesLoaded || placesTabActivity.getPlaceService().getCount()==0) {
                return;
            }
        }
        if(placesTabsFragment!= null ) {
            if (placesTabsFragment.getPlaceService() == null) {
                return;
            }
            if (placesTabsFragment.getPlaceService().getCount()==0) {
                return;
            }
        }

        if(!isLoaded ) {
            // The host progress is compared with the same value that PlacesLoadingProgressEvent
            // must carry to trigger initData.
            if(placesTabActivity != null && placesTabActivity.getProgress() == 10000000){
                isLoaded=true;

            }
            if(placesTabsFragment != null && placesTabsFragment.getProgress() == 10000000){
                isLoaded=true;
            }

    if( !isSingle) {
        if(categoryInfo.getPos()!=-1){
            loadCategoryPlacesWorker();
        }else{
            initAllPlaces();
        }

    }else {
        if (collection != null) {
            initCollectionPlaces();
        } else if (categoryInfo != null) {
            loadCategoryPlacesWorker();
        }
    }
        }


    }

    /**
     * An empty source list shows the empty text, hides the progress bar and returns without
     * touching the adapter. Otherwise the first call builds an adapter over the first min(15,
     * size) places, plus a loading row when more remain. For example, 40 places give 15 rows and a
     * loading row.
     */
    private void initRecyclerView(boolean filter) {

        isFilterMode = filter;
        if(!filter) {
              if(listPlace.isEmpty()){
                  tvNoPlaces.setVisibility(View.VISIBLE);
                  progressBar.setVisibility(View.GONE);
                return;}
        }else {
            if(listPlaceFiltered.isEmpty()){
                tvNoPlaces.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                return;}
        }
        tvNoPlaces.setVisibility(View.GONE);

        if( !rvLoaded )
        {
            rvLoaded=true;
         // The host activity's location status decides whether the adapter shows location;
         // showLocation is only ever set to true here.
         boolean status =((BaseLocationActivity) getActivity()).locationStatus(mFCity,false);
            if(status)
            showLocation = true;
         int numOf = 15;
         if(isFilterMode == false) {
             if(numOf >= listPlace.size()){
                 numOf = listPlace.size();
             }
         }
            else if(isFilterMode == true){
                if(numOf >= listPlaceFiltered.size()){
                    numOf = listPlaceFiltered.size();
                }
         }
         if(isFilterMode == false) {
             // The unfiltered adapter gets type 0, while the filtered one gets the category's
             // type.
             seeDoFullScreenAdapter = new SeeDoFullScreenAdapter(getActivity(), listPlace.subList(0, numOf), 0, mFCity, showLocation);
             if(numOf<listPlace.size()){
                 seeDoFullScreenAdapter.addLoadingItem();
             }
         }else{
             seeDoFullScreenAdapter = new SeeDoFullScreenAdapter(getActivity(), listPlaceFiltered.subList(0, numOf), categoryInfo.getType(), mFCity, showLocation);
             if(numOf<listPlaceFiltered.size()){
                 seeDoFullScreenAdapter.addLoadingItem();
             }
         }

            seeDoFullScreenAdapter.setHasStableIds(true);
            seeDoFullScreenAdapter.setActivity(getActivity());
            seeDoFullScreenAdapter.setNavigator(navigator);


            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerViewCategory1.setAdapter(seeDoFullScreenAdapter);

                }
            });

            nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // scrolled down to the bottom of the content
                    if(nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1) != null) {
                        // The bottom is reached when scrollY reaches the last child's height minus
                        // the viewport height, while moving down. For example, a 2000 px child in
                        // an 800 px view qualifies from scrollY 1200.
                        if (scrollY >= (nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1).getMeasuredHeight() - nestedScrollView.getMeasuredHeight()) &&
                                scrollY > oldScrollY) {
                            totalItemCount = MyLayoutManager.getItemCount();
                            lastVisibleItem = MyLayoutManager.findLastVisibleItemPosition();
                            // For example, 16 items (15 places plus the loading row) with position
                            // 12 last visible gives 16 <= 17, so a load starts; lists under 15
                            // items never page.
                            if (!seeDoFullScreenAdapter.isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold) && totalItemCount >= 15) {
                                if (seeDoFullScreenAdapter.onLoadMoreListener != null) {
                                    // Runs onLoadMore 100 ms later, outside the scroll callback,
                                    // on the thread that created the Handler.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            seeDoFullScreenAdapter.onLoadMoreListener.onLoadMore();
                                        }
                                    }, 100);
                                }
                                // until onLoadMore's setLoaded, later scroll events load nothing more
                                seeDoFullScreenAdapter.isLoading = true;
                            }

                        }
                    }
                }
            });



            seeDoFullScreenAdapter.setOnLoadMoreListener(new SeeDoFullScreenAdapter.OnLoadMoreListener() {
              @Override
              public void onLoadMore() {
                  seeDoFullScreenAdapter.removeLoadingItem();
                  // The new page end is the item count after the loading row is removed, minus
                  // one, plus 15, capped at the list size.
                  int loadedItemSize = seeDoFullScreenAdapter.getItemCount()-1;
                  if(isFilterMode == false) {
                      if (loadedItemSize < listPlace.size()) {
                          loadedItemSize = loadedItemSize + 15;
                          if (loadedItemSize > listPlace.size()) {
                              loadedItemSize = listPlace.size();
                          }
                          // The adapter gets a fresh copy of the prefix rather than a view of
                          // listPlace.
                          seeDoFullScreenAdapter.setList(new ArrayList<>(listPlace.subList(0, loadedItemSize)));

                          if(loadedItemSize<listPlace.size()){
                              seeDoFullScreenAdapter.addLoadingItem();
                          }
                          seeDoFullScreenAdapter.notifyDataSetChanged();
                          // When every place is already shown, this branch is skipped, setLoaded
                          // is never called, and the scroll listener stops asking for more.
                          seeDoFullScreenAdapter.setLoaded();
                      }
                  }else if(isFilterMode == true){
                      if (loadedItemSize < listPlaceFiltered.size()) {
                          loadedItemSize = loadedItemSize + 15;
                          if (loadedItemSize > listPlaceFiltered.size()) {
                              loadedItemSize = listPlaceFiltered.size();
                          }
                          seeDoFullScreenAdapter.setList(new ArrayList<>(listPlaceFiltered.subList(0, loadedItemSize)));
                          if(loadedItemSize<listPlaceFiltered.size()){
                              seeDoFullScreenAdapter.addLoadingItem();
                          }
                          seeDoFullScreenAdapter.notifyDataSetChanged();
                          seeDoFullScreenAdapter.setLoaded();
                      }
                  }


              }
          });

        }

        // Runs on every call, including calls where the adapter already existed and was not
        // rebuilt.
        goToTop();
    }

    public void loadCategoryPlacesWorker(){
        // The worker receives the category id. The observer is tied to the fragment's lifecycle:
        // states reach it only while the fragment is started, and it goes when the fragment is
        // destroyed, whatever state the work ends in.
        mWorkManager = WorkManager.getInstance();

        // The request carries the category id built by createInputData, and a new request is
        // enqueued on each call.
        mRequest = new OneTimeWorkRequest.Builder(CategoryPlacesWorker.class)
                .setInputData(createInputData(categoryInfo.get_id()))
                .build();
        mWorkManager.enqueue(mRequest);
        mWorkManager.getWorkInfoByIdLiveData(mRequest.getId())
                .observe(this, new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workInfo) {
                        if (workInfo != null) {
                            // Only SUCCEEDED acts; failed or cancelled work leaves listPlace
                            // unchanged.
                            if(workInfo.getState().equals(WorkInfo.State.SUCCEEDED)){
                                if(isSingle){
                                    initCategoryPlaces();
                                }else {
                                    initPlaces();
                                }
                                // Removing the observer after success keeps a later emission of
                                // the same LiveData from loading and rendering again.
                                mWorkManager.getWorkInfoByIdLiveData(mRequest.getId())
                                        .removeObserver(this);
                            }

                        }
                    }
                });
    }



    /**
     * An activity host reads the collection's places. A fragment host reads the category's places
     * and renders only if this category is the host's current tab; otherwise TabChangeEvent
     * renders later.
     */
    private void initPlaces() {
        if(placesTabActivity!=null){
            listPlace=placesTabActivity.getPlaceService().getCollectionsPlaces(collection.getName());

        }else  if(placesTabsFragment!=null){

            listPlace=placesTabsFragment.getPlaceService().getCategoriesPlaces(categoryInfo.get_id());
            if(placesTabsFragment.getCrrentCategoryKey()!=null&&placesTabsFragment.getCrrentCategoryKey().equals(categoryInfo.get_id())){
                        initRecyclerView(false);
                    }

        }

    }
    /**
     * Requires placesTabActivity; only the single-list path calls it.
     */
    private void initCategoryPlaces() {

        listPlace=placesTabActivity.getPlaceService().getCategoriesPlaces(categoryInfo.get_id());
        initRecyclerView(false);



    }
    private void initCollectionPlaces() {

        listPlace=placesTabActivity.getPlaceService().getCollectionsPlaces(collection.getName());
        initRecyclerView(false);


    }
    /**
     * Reads the app-wide place service rather than the host's, and renders only when this category
     * is the host's current tab.
     */
    private void initAllPlaces() {
        listPlace=(ArrayList<Place>) TipApplication.getTipApplication().placeService.getPlaces();
            if(placesTabsFragment.getCrrentCategoryKey()!=null&&placesTabsFragment.getCrrentCategoryKey().equals(categoryInfo.get_id())){
                initRecyclerView(false);
            }
    }


    /**
     * Puts the category id under the key "catid"; the builder returns the same data on its second
     * build().
     */
    private Data createInputData(String categoryId) {
        Data.Builder builder = new Data.Builder();
        builder.putString("catid", categoryId).build();
        return builder.build();
    }



    @Subscribe
    public void onEvent(PlacesLoadingProgressEvent event) {
            // With isLoaded, repeated events after loading has finished do nothing.
            if(event.getProgress()==10000000){
                initData();
            }

    }

    @Subscribe
    public void onEvent(PoiFilterEvent event) {
        // Each fragment on the bus gets every filter event, and only the one whose category id
        // matches reacts; Objects.equals also accepts two null ids.
        if(Objects.equals(event.getPoiFilter().getCategory().get_id(), categoryInfo.get_id())){
            filterData(event.getPoiFilter());
        }

    }

    @Subscribe
    public void onEvent(TabChangeEvent event) {
        // Only the tab for this category re-renders, and only once places are loaded; the home
        // tab posts the event without a category. Clearing rvLoaded rebuilds the adapter from the
        // unfiltered list.
        if(event.getCategoryInfo()!=null&&categoryInfo!=null&&event.getCategoryInfo().get_id().equals(categoryInfo.get_id())&&listPlace.size()>0){
            rvLoaded=false;
            initRecyclerView(false);

        }

    }



    boolean isFilterMode=false;
    /**
     * With sub-categories chosen, a place is kept only if one of its category ids equals one of
     * them; with none chosen, every place is kept. For example, filter ids {"a"} keep a place with
     * categories ["b","a"] and drop one with ["c"].
     */
    private void filterData(PoiFilter poiFilter) {

        isFilterMode=true;

        listSubCategories.clear();
        listPlaceFiltered.clear();
        if (poiFilter.getSubCategories().size() > 0) {
            for (CategoryInfo categoryInfo : poiFilter.getSubCategories()) {
                listSubCategories.add(categoryInfo.get_id());
            }
            for (int i = 0; i < listPlace.size(); i++) {
                Place p = listPlace.get(i);
                if (compareTwoList(p.getCategories(), listSubCategories)) {
                    // Each place kept by the sub-category match gets its own id as its place key.
                    p.setPlaceKey(p.get_id());
                    listPlaceFiltered.add(p);
                }
            }

        } else {
            listPlaceFiltered.addAll(listPlace);
        }

        // Location type 0 computes each kept place's distance and sorts by it; any other type
        // keeps listPlace order.
        if (poiFilter.getLocationType() == 0) {

            if(listPlaceFiltered.size()>0) {
                for (Place place: listPlaceFiltered) {
                    place.calculateDistance();;
                }
            }
           Collections.sort(listPlaceFiltered, new Place.PlaceComparatorDistance());
        }
        // Clearing rvLoaded makes initRecyclerView build a new adapter over the filtered list
        // instead of reusing the old one.
        rvLoaded=false;

        initRecyclerView(true);
                //notify the filter data list.
        bus.post(new FilteredPlacesEvent(listPlaceFiltered));

    }
    public boolean compareTwoList(List<String> listCategories, List<String> listFilteredCategories) {

        // Checks every pair, so the cost is the product of the two list sizes.
        for (String category: listCategories ) {
            for (String filterCategory:  listFilteredCategories  ) {
                // Ids must be equal, so a filter id "12" does not match a category "123". Returns
                // false when either list is empty.
                if (category.equals(filterCategory)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Keeps places matched by placeContaintSubCate whose parsed from and to prices lie within
     * minPrice..maxPrice, then sorts by priority. With no sub-categories stored, every place is
     * kept and the price check is skipped. "$" and "vnđ" are stripped before parsing, and a price
     * that still does not parse leaves the place's match unchanged.
     */
    public void filterPlaceABySubCate() {

        listPlaceFiltered.clear();
        if (listSubCategories.size() > 0) {

            for (int i = 0; i < listPlace.size(); i++) {
                Place p = listPlace.get(i);
                boolean isBySubCate = placeContaintSubCate(p);
                if (isBySubCate) {

                    boolean isMatchPrice = true;

                    try {
                        if (p.getFromprice() != null && p.getFromprice().length() > 0) {
                            String priceStr = p.getFromprice().replace("$", "").replace("vnđ", "");
                            if (priceStr.length() > 0) {
                                double priceFrom = Double.parseDouble(priceStr);
                                // For example, with minPrice 5 and maxPrice 50, a from price of
                                // "$60" parses to 60, which is above 50, so the place is dropped.
                                if (priceFrom < minPrice || priceFrom > maxPrice) {
                                    isMatchPrice = false;
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (p.getToprice() != null && p.getToprice().length() > 0) {
                            String priceStr = p.getToprice().replace("$", "").replace("vnđ", "");
                            if (priceStr.length() > 0) {
                                double priceTo = Double.parseDouble(priceStr);
                                if (priceTo > maxPrice || priceTo < minPrice) {
                                    isMatchPrice = false;
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }


                    if (isMatchPrice)
                        listPlaceFiltered.add(p);
                }
            }

        } else {
            listPlaceFiltered.addAll(listPlace);
        }

        Collections.sort(listPlaceFiltered, new Place.PlaceComparatorPriority());
        // Only notifies an adapter that already exists; the adapter's own list is not replaced
        // here.
        if (seeDoFullScreenAdapter != null) {
            seeDoFullScreenAdapter.notifyDataSetChanged();
        }
    }
    public boolean placeContaintSubCate(Place place) {
        if (place.getSubcategories() != null) {
            for (String subCate: listSubCategories  ) {
                // This is a substring test on the sub-category collection's string form, so an id
                // "12" also matches a place whose sub-categories include "123", unlike the
                // equality used by compareTwoList.
                if (place.getSubcategories().toString().contains(subCate)) {
                    LoggerFactory.d("placeContaintSubCate "+subCate+"--"+place.getName());
                    return true;
                }
            }
        }

        return false;
    }
}
