/*
 * Shows the cities of one continent entry in a two-column grid and keeps each card's download
 * state current. newInstance stores the NavContinent in the arguments; onViewCreated reads it back
 * and builds the adapter from cityService.getProvinceCities with its name. Bus events, registered
 * in onCreate and dropped in onDestroy, mark a city as downloading or update its progress and
 * rebind its row. Scrolling feeds a clamped offset to the host's resizing header. A tap opens
 * details, does nothing or opens a city card depending on download state. The host activity is
 * cast to HomeActivity, ResizingHeader and CardHolderParent.
 */
package com.prilario.guides.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.home.HomeActivity;
import com.prilario.guides.app.activity.home.HomeCardsAdapter;
import com.prilario.guides.app.activity.home.ResizingHeaderActivity;
import com.prilario.guides.app.event.CityDownloadingEvent;
import com.prilario.guides.app.event.SavedNavCityEvent;
import com.prilario.guides.app.model.DownloadProgressStatus;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.model.NavContinent;
import com.prilario.guides.app.utils.Bus;
import com.prilario.guides.app.utils.CustomGridLayoutManager;
import com.prilario.guides.app.utils.NotAnimatedChangeItemAnimator;
import com.prilario.guides.app.utils.TextUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class CitiesByContinentFragment extends WaveAnimationBaseFragment

        implements CityFragment.CardHolderChild {

    /**
     * Set in readArguments from the fragment arguments and used by initRecyclerView for the city
     * query.
     */
    private NavContinent navContinent;


    /**
     * Row positions are treated as indexes into this list. Lookups by city use indexOf and so
     * depend on FCity equality; a city not in the list gives -1.
     */
    List<FCity> cities;

    public List<FCity> getCities() {
        return cities;
    }

    public void setCities(List<FCity> cities) {
        this.cities = cities;
    }


    RecyclerView rvCities;
    private HomeCardsAdapter cardsAdapter;


    /**
     * Running sum of vertical scroll deltas, kept at 0 or above by HeaderScrollListener.
     */
    private int scrollOffset;

    private ResizingHeaderActivity.ResizingHeader resizingHeader;
    Bus bus;





    /**
     * Empty constructor lets the framework recreate the fragment; callers use newInstance so the
     * continent travels in the arguments.
     */
    public CitiesByContinentFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bus = TipApplication.getTipApplication().getBus();
        // Registered here and unregistered in onDestroy, so the event handlers below run for the
        // whole fragment lifetime, not only while the view exists.
        bus.register(this);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cities_by_continent, container, false);
        rvCities = view.findViewById(R.id.rv_cities);
        return view;

    }

    public static CitiesByContinentFragment newInstance(NavContinent navContinent) {
        final CitiesByContinentFragment fragment = new CitiesByContinentFragment();
        final Bundle args = new Bundle();
        // Stored as Serializable under EXTRA_CONTINENT, so it is restored with the arguments when
        // the fragment is recreated.
        args.putSerializable(EXTRA_CONTINENT, navContinent);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement ResizingHeader;
        // HeaderScrollListener relies on this reference.
        resizingHeader = (ResizingHeaderActivity.ResizingHeader) context;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before refreshContent, since initRecyclerView queries the cities by
        // navContinent's name.
        readArguments(savedInstanceState);



        // A fresh start passes true. A restore passes false, which calls refreshAdapter; in that
        // case readArguments has already called onContentReady.
        refreshContent(savedInstanceState == null);
    }



    private static final String EXTRA_CONTINENT = "extra:continent";

    public void refreshContent(boolean initialLoad) {
        // Rebuilds the layout manager, adapter, cities list and scroll listener on each call.
        setupList();
        if (initialLoad) {
            onContentReady();
        } else {
            refreshAdapter();
        }


    }



    @Override
    public void onSaveInstanceState(final Bundle outState) {

        super.onSaveInstanceState(outState);

    }

    private void readArguments(@Nullable final Bundle savedInstanceState) {
        // getArguments is dereferenced directly, which works when the fragment comes from
        // newInstance.
        navContinent = (NavContinent) getArguments().getSerializable(EXTRA_CONTINENT);
        if (savedInstanceState != null) {
            onContentReady();
        }
    }

    public void setupList() {
        initRecyclerView();
    }

    private void initRecyclerView() {

        // Tells the RecyclerView that adapter changes do not alter its own size, so item updates
        // need not re-measure it.
        rvCities.setHasFixedSize(true);

        final CustomGridLayoutManager layoutManager
                = new CustomGridLayoutManager(getActivity(), 2);
        layoutManager.isLayoutRTL();

        rvCities.setLayoutManager(layoutManager);

        rvCities.setItemAnimator(new NotAnimatedChangeItemAnimator());

        cardsAdapter = new HomeCardsAdapter(this, getActivity(), 24, true, 1);
        cardsAdapter.setCitiesByContinentFragment(this);
        cardsAdapter.setDisabled(true);
        cardsAdapter.setHidden(true);
        // Kept in cities and given to the adapter. The position lookups below assume the adapter
        // shows its rows in this order.
        cities = TipApplication.getTipApplication().cityService.getProvinceCities(navContinent.getName());
        cardsAdapter.setCities(cities);

        cardsAdapter.setFragmentListener(new CityItemClickListener());
        rvCities.setAdapter(cardsAdapter);

        // The listener updates scrollOffset and resizes the header on every scroll event.
        rvCities.addOnScrollListener(new CitiesByContinentFragment.HeaderScrollListener(this));
    }

    class CityItemClickListener implements HomeCardsAdapter.ItemClickListener {

        @Override
        public void onCityItemClick(final FCity city, final View view, final ImageView photo, int position) {

            // onCityTapped is empty, so the click's effect comes from handleCityClick alone.
            onCityTapped(city, view);

            handleCityClick(city, position);

        }

        @Override
        public boolean onCityItemLongClick(final FCity city, int position) {
            // Returning false leaves the long press unhandled.
            return false;
        }


    }


    public void openCityCard(FCity city) {

        ((CityFragment.CardHolderParent) getActivity()).openCityCard(city, getCityImageView(city));
    }


    public void refreshCityItem(int position) {
        // The holder is null when that row is not laid out; it is passed to the adapter as found.
        cardsAdapter.updateDownloadState(cities.get(position), (HomeCardsAdapter.CityViewHolder) rvCities.findViewHolderForAdapterPosition(position));

    }

    @Override
    public android.widget.ImageView getCityImageView(FCity city) {

            // Returns the photo view of the city's row, or null when no bound holder exists, as
            // for a row scrolled off-screen or a city not in the list.
            return ((HomeCardsAdapter.CityViewHolder) rvCities.findViewHolderForAdapterPosition(cities.indexOf(city))) != null ? ((HomeCardsAdapter.CityViewHolder) rvCities.findViewHolderForAdapterPosition(cities.indexOf(city))).ivPhoto : null;

    }


    public void closeCityCard(FCity city,boolean confirmed) {

        ((CityFragment.CardHolderParent) getActivity()).closeCityCard(city,confirmed);
    }

    public void onContentReady() {

    }

    public void hideCityProgress(final int position) {


        // The holder may not exist until the next layout, so the work waits for a global layout
        // pass, which requestLayout below triggers.
        final ViewTreeObserver vto = rvCities.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(rvCities ==null)return;
                // Removed first so the listener runs only once.
                rvCities.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                HomeCardsAdapter.CityViewHolder vH = (HomeCardsAdapter.CityViewHolder) rvCities.findViewHolderForAdapterPosition(position);
                if (vH != null) {

                    vH.pbProgress.animate().alpha(0).start();
                    vH.downloadShadow.hide();
                }
            }
        });
        rvCities.requestLayout();
    }

    public ImageView findCityPhotoAt(FCity city, int position) {
        HomeCardsAdapter.CityViewHolder viewHolder = (HomeCardsAdapter.CityViewHolder) rvCities.findViewHolderForAdapterPosition(position);
        return viewHolder != null ? viewHolder.ivPhoto : null;
    }

    public void handleCityClick(FCity city, int position) {

        // A downloaded city opens the detail tabs and a downloading one ignores the tap. Any other
        // state opens the city card, with the row's photo as the view.
        if ((city.getDownloadState() == FCity.DownloadState.DOWNLOADED.getDownload_state())) {
            ((HomeActivity) getActivity()).navigator.startCityDetailTabs(city, city.get_id(), city.getName(), city.getProvince_name());
        } else if (city.getDownloadState() == FCity.DownloadState.DOWNLOADING.getDownload_state()) {
            // disable click
        } else {
            ImageView selectedView = findCityPhotoAt(city, position);
            ((HomeActivity) getActivity()).openCityCard(city, selectedView);
        }

    }

    @Override
    public void onCityCardDetached(FCity city) {
        // Marks the city as selected and redraws only its row.
        cardsAdapter.setSelectedCity(city);
        cardsAdapter.notifyItemChanged(cities.indexOf(city));
    }

    @Override
    public void onCityCardAttached(FCity city, View view) {
        // Clears the selection and hands the attached card's view to the adapter; only that city's
        // row is redrawn.
        cardsAdapter.clearSelectedCity();
        cardsAdapter.setSelectedView(view);
        cardsAdapter.notifyItemChanged(cities.indexOf(city));
    }



    public void refreshAdapter() {
        cardsAdapter.notifyDataSetChanged();
    }

    protected int getLayoutResId() {
        return R.layout.fragment_cities_by_continent;
    }


    @Override
    protected List<List<View>> getItemRows() {

        // Rows for the wave animation come from the items the layout manager currently shows.
        return getVisibleItemRows(rvCities.getLayoutManager());
    }

    /**
     * Every position reports a span of 2 and never a forced row break.
     */
    @Override
    protected int getRowSpan(final int position) {
        return 2;
    }

    @Override
    protected boolean isRowBreak(final int position) {

        return false;
    }



    class HeaderScrollListener extends RecyclerView.OnScrollListener {
        final CitiesByContinentFragment f;

        HeaderScrollListener(CitiesByContinentFragment f) {
            this.f = f;
        }

        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            // Example: offset 0 and dy +40 give 40; a following dy -60 gives -20, which is clamped
            // to 0, and the header is resized to 0.
            f.scrollOffset += dy;
            if (f.scrollOffset < 0) {
                f.scrollOffset = 0;
            }
            f.resizingHeader.resizeHeader(f.scrollOffset);
        }
    }

    public void scrollToCity(int position) {
        animateInOnLayout(rvCities, position);
    }

    public void scrollAndShowCity(final FCity navCity) {
        final int position = indexOfCity(navCity);
        // the item view is null while its position is not laid out, so it has to be scrolled to first
        View cityView = rvCities.getLayoutManager().findViewByPosition(position);

        // The row counts as shown only when it lies fully inside the list vertically; then the
        // delete card is prepared at once.
        if (cityView != null && cityView.getBottom() <= rvCities.getHeight() && cityView.getTop() >= 0) {
                ((HomeActivity) getActivity()).prepareDeleteCityCard(navCity);
        } else {
            // Otherwise the list scrolls there smoothly and the card is prepared once scrolling
            // goes idle; this one-off listener removes itself.
            rvCities.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        rvCities.removeOnScrollListener(this);
                        ((HomeActivity) getActivity()).prepareDeleteCityCard(navCity);
                    }
                }
            });
            rvCities.getLayoutManager().smoothScrollToPosition(rvCities, null, position);
        }
    }

    public int indexOfCity(FCity city) {
        return cities.indexOf(city);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(SavedNavCityEvent event) {
        // The lookup relies on FCity equality. The state is set to DOWNLOADING before the row is
        // refreshed, so the adapter draws the progress state.
        if (cities.contains(event.getfCity())) {
            int position = cities.indexOf(event.getfCity());
            FCity city = cities.get(position);
            city.setDownloadState(FCity.DownloadState.DOWNLOADING.getDownload_state());
            refreshCityItem(position);
            // The card is closed with confirmed true after the row has been redrawn in the
            // downloading state.
            closeCityCard(city,true);
        }

    }



    @Subscribe
    public void onEvent(CityDownloadingEvent event) {

        updateDownloadProgress(event.getDownloadProgressStatus());


    }

    private void updateDownloadProgress(DownloadProgressStatus downloadProgressStatus) {

        // position advances with the loop, so it equals the index of the matched city.
        int position=0;
        for (FCity city : cities) {
            // The first city whose id matches is updated; with no match nothing changes.
            if (TextUtil.isEqual(city.get_id(), downloadProgressStatus.getCityId())) {
                // Exactly 100 marks the city downloaded and hides its progress; any other value
                // keeps it downloading. Example: cities A, B, C with a status for B at 40 set B to
                // downloading with progress 40 and rebind position 1.
                if (downloadProgressStatus.getProgress() == 100) {
                    city.setDownloadState(FCity.DownloadState.DOWNLOADED.getDownload_state());
                    animateDownloadDone(position);
                } else {
                    city.setDownloadState(FCity.DownloadState.DOWNLOADING.getDownload_state());
                }
                city.setProgress(downloadProgressStatus.getProgress());
                bindCityItem(position);
                break;
            }
            position++;
        }
    }

    public void animateDownloadDone(final int position) {

        final ViewTreeObserver vto = rvCities.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Same one-shot layout wait as hideCityProgress, except that the shadow is hidden
                // before the progress bar fades.
                rvCities.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                HomeCardsAdapter.CityViewHolder vH = (HomeCardsAdapter.CityViewHolder) rvCities.findViewHolderForAdapterPosition(position);
                if (vH != null) {
                    vH.downloadShadow.hide();
                    vH.pbProgress.animate().alpha(0).start();
                }
            }
        });
        rvCities.requestLayout();
    }

    public void bindCityItem(int position) {
        // The holder may be null for a row that is not laid out; the adapter receives it as found.
        HomeCardsAdapter.CityViewHolder cityVH = (HomeCardsAdapter.CityViewHolder) rvCities.findViewHolderForAdapterPosition(position);
        FCity city = cities.get(position);
        cardsAdapter.updateDownloadState(city, cityVH);
    }

    public boolean openDownloadedCity(FCity city) {
        // Only downloaded cities are scrolled to; any other city returns false without side
        // effects.
        if (city.getDownloadState() != FCity.DownloadState.DOWNLOADED.getDownload_state()) {
            return false;
        }
        scrollAndShowCity(city);
        return true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in onCreate, so the bus stops delivering events to this
        // fragment once it is destroyed.
        bus.unregister(this);
    }


    private void onCityTapped(FCity city, View cardView) {

    }

}
