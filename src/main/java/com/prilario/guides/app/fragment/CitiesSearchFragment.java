/*
 * Shows either a two-column continent grid under a full-width header or a list of city search
 * results, and switches between them as filterCities is called with the current query. A query of
 * two or more characters goes to the city adapter's filter. Its callback reads the filtered cities
 * back, inserts the group markers, shows the results list and updates the empty view. Both lists
 * add their scroll distance to one shared offset that resizes the host activity's header. The host
 * activity is cast to ResizingHeader, HomeActivity and CityFragment.CardHolderParent, so it must
 * implement all three.
 */
package com.prilario.guides.app.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.home.HomeActivity;
import com.prilario.guides.app.activity.home.ResizingHeaderActivity;
import com.prilario.guides.app.adapter.SearchNavCityAdapter;
import com.prilario.guides.app.adapter.SearchNavContinentAdapter;
import com.prilario.guides.app.data.DbDownloader;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.model.NavContinent;
import com.prilario.guides.app.utils.AnalyticsHelper;
import com.prilario.guides.app.utils.CustomGridLayoutManager;
import com.prilario.guides.app.utils.DebouncingOnClickListener;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.TextUtil;
import com.prilario.guides.app.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class CitiesSearchFragment extends WaveAnimationBaseFragment implements
        CityFragment.CardHolderChild {

    /**
     * Host activity cast in onAttach; both scroll listeners pass it the running scroll offset.
     */
    private ResizingHeaderActivity.ResizingHeader header;
    private LinearLayoutManager searchLayoutManager;
    private CustomGridLayoutManager continentLayoutManager;
    private SearchNavCityAdapter cityAdapter;
    private SearchNavContinentAdapter continentAdapter;
    private View continentHeaderView;
    private static final int GRID_SPAN_COUNT = 2;
    /**
     * Shared by both scroll listeners and clamped at zero, so the header sees one offset whichever
     * list is showing.
     */
    private int mScrollOffset;

    /**
     * Read from arguments in onViewCreated and handed to animateInOnLayout for the continent
     * grid's entrance.
     */
    private int direction = 0;
    /**
     * When 1, the continent grid is never set up, emptyCityViewRoot is shown instead, and
     * showContinentList does nothing.
     */
    private int showEmptyCity = 0;

    DbDownloader dbDownloader;
    /**
     * Looked up in the activity's layout in onAttach, not in this fragment's view, and may be
     * null, hence the checks before each use.
     */
    EditText searchEditText;
    private List<NavContinent> continents = new ArrayList<>();
    /**
     * Starts as the list handed to the city adapter; after each search result it points at the
     * adapter's filtered list, into which the markers are inserted.
     */
    private List<FCity> cities = new ArrayList<>();


    /**
     * Supplies the continent grid's visible rows to the wave animation. Returns null until the
     * grid has a layout manager, which is always the case in empty-city mode.
     */
    @Override
    protected List<List<View>> getItemRows() {
        if (rvContinents != null && rvContinents.getLayoutManager() != null) {
            return getVisibleItemRows(rvContinents.getLayoutManager());
        }
        return null;
    }

    private LayoutInflater layoutInflater;
    RecyclerView rvSearch;
    RecyclerView rvContinents;

    ViewGroup vgEmptyView;
    TextView tvEmpty;
    TextView startSupportConversation;

    ScrollView emptyCityViewRoot;

    Resources resources;


    public CitiesSearchFragment() {
        // Required empty public constructor
    }

    /**
     * Argument keys are read back in onViewCreated; show_empty_city 0 selects the continent grid.
     */
    public static CitiesSearchFragment newInstance(int direction) {

        CitiesSearchFragment fragment = new CitiesSearchFragment();
        Bundle args = new Bundle();

        args.putInt("extra:direction", direction);
        args.putInt("show_empty_city", 0);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * show_empty_city 1 replaces the continent grid with the empty-city view.
     */
    public static CitiesSearchFragment newInstanceWithEmptyCity(int direction) {

        CitiesSearchFragment fragment = new CitiesSearchFragment();
        Bundle args = new Bundle();

        args.putInt("extra:direction", direction);
        args.putInt("show_empty_city", 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement ResizingHeader.
        this.header = (ResizingHeaderActivity.ResizingHeader) getActivity();
        // FOR SEARCH
        searchEditText =  getActivity().findViewById(R.id.et_search);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_cities, container, false);
        rvSearch = view.findViewById(R.id.rv_search);
        rvContinents = view.findViewById(R.id.rv_continents);
        vgEmptyView = view.findViewById(R.id.vg_empty_view);
        tvEmpty = view.findViewById(R.id.tv_empty);
        startSupportConversation = view.findViewById(R.id.tv_start_support_conversation);

        FontUtils.setFont(tvEmpty, 2);
        startSupportConversation.setVisibility(View.GONE);
        startSupportConversation.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                startSupportConversation();
            }
        });
        emptyCityViewRoot = view.findViewById(R.id.empty_city_view_root);

        return view;
    }

        void startSupportConversation() {
        }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            direction = getArguments().getInt("extra:direction");
            showEmptyCity = getArguments().getInt("show_empty_city");
        }
        layoutInflater = getActivity().getLayoutInflater();
        animateEntrance(savedInstanceState == null);
        setupViews();
        showContinentsHeader();

        // FOR SEARCH
        if (searchEditText != null) {

            // Repeats the focus request 400 ms later, after setupViews has already asked for
            // focus.
            searchEditText.postDelayed(new SearchFocusRunnable(this),400);
        }

        filterCities("");
    }

    /**
     * A static nested class holding an explicit fragment reference, like the other listeners
     * below.
     */
    private static class SearchFocusRunnable implements Runnable {

        final CitiesSearchFragment fragment;

        SearchFocusRunnable(CitiesSearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override public void run() {
            if(fragment.searchEditText != null) {
                fragment.searchEditText.requestFocusFromTouch();
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    public void animateEntrance(boolean animate) {
    }

    public void setupViews() {
        setupRecyclerViews();
        setEmptyMessage();

        // request the focus and show the soft keyboard for searchEditText TextView
        if (searchEditText != null) {
            searchEditText.requestFocus();
            Util.showKeyboard(getActivity(), searchEditText, true);
        }
    }

    /**
     * The search list is always set up. The continent grid, its span lookup and its scroll
     * listener are set up only when showEmptyCity is not 1, so continentLayoutManager and
     * continentAdapter stay null otherwise.
     */
    private void setupRecyclerViews() {

        // setup Cities Adapter
        searchLayoutManager = new LinearLayoutManager(getActivity());
        rvSearch.setScrollContainer(true);
        rvSearch.setLayoutManager(searchLayoutManager);
        rvSearch.setOnTouchListener(new SearchTouchListener(this));

        if (showEmptyCity != 1) {
            // setup Provinces Adapter
            continentLayoutManager = new CustomGridLayoutManager(getContext(), GRID_SPAN_COUNT);
            continentLayoutManager.isLayoutRTL();
            continentLayoutManager.setInitialPrefetchItemCount(6);
            rvContinents.setScrollContainer(true);
            rvContinents.setLayoutManager(continentLayoutManager);
            rvContinents.setOnTouchListener(new ContinentTouchListener(this));
            // Makes the header row at position 0 span both columns.
            continentLayoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup(this));
            setupContinentList();
            rvContinents.setAdapter(continentAdapter);
            rvContinents.addOnScrollListener(new ContinentScrollListener(this));

        } else {
            emptyCityViewRoot.setVisibility(View.VISIBLE);
        }
        // Runs after the continent branch in both modes, so cityAdapter always exists before
        // filterCities is called.
        setupSearchList();
        rvSearch.setAdapter(cityAdapter);
        rvSearch.addOnScrollListener(new ResultsScrollListener(this));
    }

    /**
     * Position 0 is the header and takes both columns; every other item takes one. For example,
     * items 1 and 2 share the first grid row, and items 3 and 4 the next.
     */
    private static class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        final CitiesSearchFragment fragment;

        HeaderSpanSizeLookup(CitiesSearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public int getSpanSize(int position) {
            if (position == 0) {
                return GRID_SPAN_COUNT;
            }
            return 1;
        }
    }

    /**
     * Waits for the next layout pass, which requestLayout below triggers. It then fades out the
     * progress bar of the holder at this adapter position and rebinds that item. The listener
     * removes itself, so it runs once; if the item is off screen, the holder is null and nothing
     * happens.
     */
    public void hideItemProgress(final int position) {
        if (rvSearch.getVisibility() != View.VISIBLE || rvSearch == null) return;

        rvSearch.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rvSearch.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                SearchNavCityAdapter.ItemHolder holder = (SearchNavCityAdapter.ItemHolder) rvSearch.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    holder.pbProgress.animate().alpha(0).start();
                    cityAdapter.notifyItemChanged(position);
                }
            }
        });

        rvSearch.requestLayout();
    }

    /**
     * Uses position both as an index into cities (markers included) and as the adapter position.
     * The holder lookup returns null for an item that is not on screen, and that null is passed on
     * unchanged.
     */
    public void refreshCityItem(int position) {
        if (rvSearch == null || cityAdapter == null || rvSearch.getVisibility() != View.VISIBLE) {
            return;
        }
        cityAdapter.bindDownloadProgress(cities.get(position), (SearchNavCityAdapter.ItemHolder)
                rvSearch.findViewHolderForAdapterPosition(position));
    }

    private void setEmptyMessage() {
        tvEmpty.setText(getString(R.string.label_search_cities_empty));
    }

    private void setupSearchList() {
        // The adapter receives the current cities list and this fragment.
        cityAdapter = new SearchNavCityAdapter(getActivity(), this, cities, dbDownloader);
        cityAdapter.setItemClickListener(new CityItemClickListener(this));
        cityAdapter.setSearchResultListener(new SearchResultListener(this));
    }

    private void setupContinentList() {
        // Inflated with no parent; the continent adapter takes it as its header item.
        continentHeaderView = getActivity().getLayoutInflater().inflate(R.layout.section_continent, null);
        TextView title = continentHeaderView.findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.header_available_continents));
        FontUtils.setFont(title);
        continentAdapter = new SearchNavContinentAdapter(this, getActivity(),
                continentHeaderView, TipApplication.getTipApplication().provinceService.getProvinces());
        continentAdapter.setItemClickListener(new ContinentItemClickListener(this));
    }

    /**
     * Notifies both adapters before swapping visibility. continentAdapter is null in empty-city
     * mode, hence the check.
     */
    public void showSearchList() {
        cityAdapter.notifyDataSetChanged();
        if (continentAdapter != null) continentAdapter.notifyDataSetChanged();
        rvSearch.setVisibility(View.VISIBLE);
        rvContinents.setVisibility(View.GONE);
    }

    /**
     * Markers go in before the adapters are notified, so they appear in the same refresh.
     * updateEmptyView then counts adapter items: an empty result has none, and any other result
     * has at least one marker plus one city.
     */
    private void onSearchResult() {
        cities = cityAdapter.getFilteredCities();
        insertPlaceholders();
        showSearchList();
        updateEmptyView();
    }

    /**
     * Marks groups in the result list with marker cities "-1" and "-2". Removing them by fresh
     * instances relies on FCity.equals matching these ids; otherwise repeated searches would stack
     * markers. Downloadable entries are expected first. For example, [D1, D2, N1] becomes [-1, D1,
     * D2, -2, N1], [D1, D2] becomes [-1, D1, D2], and [N1] becomes [-2, N1]. An empty list
     * gets no markers.
     */
    private void insertPlaceholders() {
        FCity availableMarker = new FCity("-1");
        FCity unavailableMarker = new FCity("-2");

        // Remove previous ones
        cities.remove(availableMarker);
        cities.remove(unavailableMarker);

        // An empty result returns here with no markers, which leaves the adapter count at zero for
        // updateEmptyView.
        if(cities.size() <= 0) return;

        if (cities.get(0).isDownloadable()) {
                cities.add(0, availableMarker);
            // Starts past the "-1" marker just inserted at index 0. If every entry is
            // downloadable, i ends at size() and no "-2" heads an empty section.
            int i = 1;
            while (i < cities.size()) {
                if (!cities.get(i).isDownloadable()) {
                    break;
                }
                i++;
            }
            if (i < cities.size()) {
                cities.add(i, unavailableMarker);
            }
        } else {
            cities.add(0, unavailableMarker);
        }
    }

    /**
     * Does nothing in empty-city mode, where continentAdapter is null and the search list keeps
     * its visibility.
     */
    public void showContinentList() {
        if (showEmptyCity != 1) {
            cityAdapter.notifyDataSetChanged();
            continentAdapter.notifyDataSetChanged();
            rvContinents.setVisibility(View.VISIBLE);
            rvSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the empty message only when the adapter has no items, and always hides the empty-city
     * view once a result has arrived.
     */
    public void updateEmptyView() {
        if (cityAdapter.getItemCount() == 0) {
            vgEmptyView.setVisibility(View.VISIBLE);
        } else {
            vgEmptyView.setVisibility(View.GONE);
        }
        emptyCityViewRoot.setVisibility(View.GONE);
    }

    public void hideEmptyView() {
        vgEmptyView.setVisibility(View.GONE);
        emptyCityViewRoot.setVisibility(View.GONE);
    }

    /**
     * A downloadable city that is already downloaded opens its detail tabs. A downloadable city
     * that is not yet downloaded asks the host to show its card. Any other city is opened directly
     * at index 0.
     */
    public void onCityClicked(FCity c) {
        if (c.isDownloadable()) {

            if (c.getDownloadState() == FCity.DownloadState.DOWNLOADED.getDownload_state()) {
                ((HomeActivity)getActivity()).navigator.
                        startCityDetailTabs(c, c.get_id(), c.getName(), c.getProvince_name());
            } else {
                requestCityCard(c);
                hideKeyboard();
            }
        } else {
            ((HomeActivity)getActivity()).navigator.openCity(c, 0);
        }
    }

    /**
     * Throws ClassCastException unless the host activity implements CardHolderParent.
     */
    public void requestCityCard(FCity city) {
        ((CityFragment.CardHolderParent) getActivity()).showCityCard(city);
    }

    public void hideKeyboard() {
        Util.hideKeyboard(getActivity(), rvSearch);
    }

    /**
     * Hides the keyboard on every touch event. Returning false leaves the event unconsumed, so the
     * list still scrolls.
     */
    private static class ContinentTouchListener implements View.OnTouchListener {

        final CitiesSearchFragment fragment;

        ContinentTouchListener(CitiesSearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            Util.hideKeyboard(view.getContext(), view);
            return false;
        }
    }

    private static class SearchTouchListener implements View.OnTouchListener {

        final CitiesSearchFragment fragment;

        SearchTouchListener(CitiesSearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            Util.hideKeyboard(view.getContext(), view);
            return false;
        }
    }

    /**
     * Adds each vertical delta to the shared offset and clamps it at zero. For example, offset 30
     * with dy -50 gives -20, which becomes 0, and the header is resized to 0.
     */
    private static class ResultsScrollListener extends RecyclerView.OnScrollListener {

        final CitiesSearchFragment fragment;

        ResultsScrollListener(CitiesSearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            fragment.mScrollOffset += dy;
            if (fragment.mScrollOffset < 0) {
                fragment.mScrollOffset = 0;
            }
            fragment.header.resizeHeader(fragment.mScrollOffset);
        }
    }

    private static class ContinentScrollListener extends RecyclerView.OnScrollListener {

        final CitiesSearchFragment fragment;

        ContinentScrollListener(CitiesSearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            fragment.mScrollOffset += dy;
            if (fragment.mScrollOffset < 0) {
                fragment.mScrollOffset = 0;
            }
            fragment.header.resizeHeader(fragment.mScrollOffset);
        }
    }

    /**
     * The header view is null in empty-city mode, but the entrance animation is still requested.
     */
    public void showContinentsHeader() {
        if (continentHeaderView != null) {
            continentHeaderView.setVisibility(View.VISIBLE);
        }
        animateInOnLayout(rvContinents, direction);
    }

    public void openContinent(NavContinent s) {
        ((HomeActivity)getActivity()).onContinentClicked(s);
    }

    @Override
    public void onCityCardAttached(FCity c, View v) {

    }

    @Override
    public void onCityCardDetached(FCity c) {

    }

    @Override
    public ImageView getCityImageView(FCity c) {

        return null;
    }

    protected int getLayoutResId() {
        return R.layout.fragment_search_cities;
    }

    /**
     * No position forces a row break in the wave animation's row grouping.
     */
    @Override
    protected boolean isRowBreak(int position) {
        return false;
    }

    @Override
    protected int getRowSpan(int position) {
        // Returns the full two-column span for every position, not the per-item spans set by
        // HeaderSpanSizeLookup.
        return GRID_SPAN_COUNT;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private static class ContinentItemClickListener implements SearchNavContinentAdapter.ItemClickListener {

        final CitiesSearchFragment fragment;

        ContinentItemClickListener(CitiesSearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(NavContinent n) {
            fragment.onContinentClicked(n);
        }
    }

    private static class CityItemClickListener implements SearchNavCityAdapter.ItemClickListener {

        final CitiesSearchFragment fragment;

        CityItemClickListener(CitiesSearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(FCity c) {
            fragment.onCityClicked(c);
        }
    }

    private static class SearchResultListener implements SearchNavCityAdapter.SearchResultListener {

        final CitiesSearchFragment fragment;

        SearchResultListener(CitiesSearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSearchResult() {
            fragment.onSearchResult();
        }
    }

    /**
     * Logs and opens only a non-null continent, but hides the keyboard in every case.
     */
    public void onContinentClicked(NavContinent continent) {
        if (continent != null) {
            AnalyticsHelper.logSearchContent("search_in_cities", "province", continent.getName());
            openContinent(continent);
        }
        hideKeyboard();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Lists are emptied before the base class tears the view down.
        clearData();

        super.onDestroyView();
    }

    public void clearData() {
        cities.clear();
        continents.clear();
    }

    public String getSearchHint() {
        return "";
    }

    /**
     * An empty query or a single character clears the results, shows the continents and hides both
     * empty views. Two or more characters are logged and filtered; for example, "a" shows the
     * continents, while "ab" starts a filter. Results come back through SearchResultListener into
     * onSearchResult.
     */
    public void filterCities(String text) {

        if (TextUtil.isEmpty(text) || text.length() == 1) {
            cities.clear();
            showContinentList();
            hideEmptyView();
            return;
        }

        if (text.length() > 1) {
            AnalyticsHelper.logSearchContent("search_in_cities", "search", text);
            cityAdapter.getFilter().filter(text);
        }
    }
}
