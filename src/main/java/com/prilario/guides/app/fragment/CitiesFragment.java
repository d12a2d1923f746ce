/*
 * Shows the home grid of city cards in a RecyclerView, backed by the FCity list that the
 * application's CityService returns, and keeps it in step with event-bus events from workers and
 * other screens. On creation it reuses the service's cities or creates a CityService and enqueues
 * CityLoadWorker. The LOADED event then fills the grid, restarts interrupted downloads and
 * enqueues the first CitiesUpdateWorker. sortCities puts cities with a higher download state
 * first, each group under a full-row placeholder ("-1" and "-2"), and several handlers edit that
 * list in place before sending RecyclerView change notifications. Vertical scroll drives the host
 * activity's resizing header, and the delete flows scroll a card fully into view before opening a
 * delete card on the activity.
 */
package com.prilario.guides.app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.home.HomeActivity;
import com.prilario.guides.app.activity.home.HomeCardsAdapter;
import com.prilario.guides.app.activity.home.ResizingHeaderActivity;
import com.prilario.guides.app.event.CitiesEvent;
import com.prilario.guides.app.event.CitiesUpdeteEvent;
import com.prilario.guides.app.event.CityDataChanged;
import com.prilario.guides.app.event.CityDownloadingEvent;
import com.prilario.guides.app.event.CitySelectionEndEvent;
import com.prilario.guides.app.event.SavedNavCityEvent;
import com.prilario.guides.app.event.ShowGuideEvent;
import com.prilario.guides.app.model.DownloadProgressStatus;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.service.CityService;
import com.prilario.guides.app.utils.AnalyticsHelper;
import com.prilario.guides.app.utils.Bus;
import com.prilario.guides.app.utils.CustomGridLayoutManager;
import com.prilario.guides.app.utils.NetworkUtil;
import com.prilario.guides.app.utils.SVprogressHUD.SVProgressHUD;
import com.prilario.guides.app.utils.SharedPrefsCache;
import com.prilario.guides.app.utils.TextUtil;
import com.prilario.guides.app.worker.CitiesUpdateWorker;
import com.prilario.guides.app.worker.CityDownloadWorker;
import com.prilario.guides.app.worker.CityLoadWorker;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class CitiesFragment extends Fragment implements CityFragment.CardHolderChild {
    /**
     * These three views are only read in onResume, where each non-null one gets its alpha or
     * visibility reset.
     */
    ImageView overlayImage = null;
    ImageView headerImage = null;
    View headerView = null;
    private int headerScrollLimit = 250;

    RecyclerView rvCities;
    RelativeLayout cityHolder;
    SharedPrefsCache sharedPrefsCache;
    Bus bus;
    /**
     * Read by the span lookup and by position-based helpers. Most events reassign it from
     * cityService.getCities(), while the delete, save and sort paths edit it in place.
     */
    List<FCity> cities;
    CityService cityService;
    /**
     * Handler() binds to the Looper of the thread that constructs the fragment; it is used only
     * for the delayed first load.
     */
    Handler mHandler = new Handler();
    SVProgressHUD mSVProgressHUD;
    /**
     * Stops a second CitiesUpdateWorker from being enqueued before the CitiesUpdeteEvent for the
     * pending one arrives.
     */
    boolean isUpdating = false;
    /**
     * Makes the guide event and the first update run only on the first LOADED event this instance
     * receives.
     */
    boolean isfirst = true;
    /**
     * Holds only the last download request that checkNeedDownload enqueued; earlier ones are not
     * kept.
     */
    OneTimeWorkRequest mRequest;
    WorkManager mWorkManager;
    private Dialog dialogNetwork;


    private HomeCardsAdapter mCityCardsAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bus is registered here and unregistered in onDestroy, so handlers stay subscribed
        // for the whole fragment lifetime, not just while the view exists.
        bus = TipApplication.getTipApplication().getBus();
        sharedPrefsCache = TipApplication.getTipApplication().getSharedPrefsCache();
        bus.register(this);
        // loadCities needs mCityCardsAdapter, which onViewCreated creates after onCreate, so the
        // call is posted with a 10 ms delay instead of being made directly.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCities();
            }
        }, 10);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cities, container, false);

        rvCities = view.findViewById(R.id.rv_cities);
        // Each scroll delta is forwarded to the host's resizing header through
        // HeaderScrollListener.
        rvCities.addOnScrollListener(new HeaderScrollListener(this));
        cityHolder = view.findViewById(R.id.city_fragment_city_holder);
        return view;
    }

    /**
     * Sums vertical scroll deltas into the fragment's scrollPoint, clamped at zero, and passes the
     * total to the activity's ResizingHeader. Example: dy 40 gives 40; a following dy of -60 gives
     * -20, which is clamped to 0.
     */
    class HeaderScrollListener extends RecyclerView.OnScrollListener {
        final CitiesFragment citiesFragment;

        HeaderScrollListener(CitiesFragment citiesFragment) {
            this.citiesFragment = citiesFragment;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, final int dx, final int dy) {
            // scrollPoint is a running sum of dy, not a value read back from the RecyclerView, so
            // it stays correct only while every scroll passes through this listener.
            citiesFragment.scrollPoint += dy;
            if (citiesFragment.scrollPoint < 0)
                citiesFragment.scrollPoint = 0;
            citiesFragment.resizingHeader.resizeHeader(citiesFragment.scrollPoint);
        }

    }

    /**
     * Assigned in onAttach by casting the host context, so a host that does not implement
     * ResizingHeader throws ClassCastException on attach.
     */
    private ResizingHeaderActivity.ResizingHeader resizingHeader;
    private int scrollPoint;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        resizingHeader = (ResizingHeaderActivity.ResizingHeader) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Six spans let a row hold two cards of 3 spans (downloaded or downloading) or three cards
        // of 2 spans (not downloaded), while placeholders fill the whole row.
        CustomGridLayoutManager gridLayoutManager = new CustomGridLayoutManager(getActivity(), 6);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions index the fragment's own cities list, so this list must stay in the
                // same order as the adapter's items or spans are computed for the wrong card.
                FCity city = cities.get(position);
                // place holder
                if (city.get_id() == "-1" || city.get_id() == "-2")
                    return gridLayoutManager.getSpanCount();
                // downloaded or downloading cities
                else if (city.getDownloadState() != FCity.DownloadState.NOT_DOWNLOADED.getDownload_state()) {
                    return 3;
                }
                // undownloaded cities
                else
                    return 2;
            }
        });
        gridLayoutManager.isLayoutRTL();
        gridLayoutManager.setInitialPrefetchItemCount(1);
        rvCities.setHasFixedSize(true);
        rvCities.setLayoutManager(gridLayoutManager);

        // The adapter gets a back-reference to this fragment and a click listener, so taps and
        // long presses come back through FragmentListener.
        mCityCardsAdapter = new HomeCardsAdapter(this, getActivity(), 24, true, 2);
        mCityCardsAdapter.setCitiesFragment(this);
        mCityCardsAdapter.setFragmentListener(new FragmentListener(this));
        rvCities.setAdapter(mCityCardsAdapter);
    }

    /**
     * Sends taps to cityClicked and long presses to handleCityLongClick. The stored citiesFragment
     * field is not used; calls go through the enclosing instance.
     */
    class FragmentListener implements HomeCardsAdapter.ItemClickListener {
        final CitiesFragment citiesFragment;

        FragmentListener(CitiesFragment citiesFragment) {
            this.citiesFragment = citiesFragment;
        }

        @Override
        public void onCityItemClick(FCity city, View view, ImageView imageView, int position) {
            cityClicked(city, position);
        }

        @Override
        public boolean onCityItemLongClick(FCity fCity, int index) {
            return handleCityLongClick(fCity);
        }
    }

    /**
     * Four cases. The next-city placeholder opens the next-city screen, and a downloaded city
     * opens its detail tabs. Any other city that is not downloading opens the animated city card
     * from its photo, and taps on a downloading city do nothing.
     */
    public void cityClicked(FCity city, int position) {
        if (city.isNextCityPlaceHolder()) {
            AnalyticsHelper.logSelectContent(city.getName(), city.get_id(), "city_next");
            ((HomeActivity) getActivity()).navigator.startNextCity();
        } else if (city.getDownloadState() == FCity.DownloadState.DOWNLOADED.getDownload_state()) {
            ((HomeActivity) getActivity()).navigator.startCityDetailTabs(city, city.get_id(), city.getName(), city.getProvince_name());
        } else if (city.getDownloadState() != FCity.DownloadState.DOWNLOADING.getDownload_state()) {
            // The photo exists only while the card's view holder is bound on screen.
            ImageView photo = findCityPhoto(city, position);
            if (photo != null)
                ((HomeActivity) getActivity()).openCityCard(city, photo);
            else
                mCityCardsAdapter.notifyDataSetChanged();
        }
    }

    public ImageView findCityPhoto(FCity city, int position) {
        ImageView imageView = null;
        // Any exception, for example a holder of another type failing the cast, is swallowed and
        // the caller gets null.
        try {
            HomeCardsAdapter.CityViewHolder holder = (HomeCardsAdapter.CityViewHolder) rvCities.findViewHolderForAdapterPosition(position);
            if (holder != null)
                imageView = holder.ivPhoto;
        } catch (Exception ex) {
        }
        return imageView;
    }

    /**
     * Handles downloaded cities only and returns false otherwise. pos must be laid out, since
     * findViewByPosition is dereferenced directly.
     */
    public boolean cityLongClicked(FCity fCity, int pos) {
        if (fCity.getDownloadState() == FCity.DownloadState.DOWNLOADED.getDownload_state()) {
            int top = rvCities.getLayoutManager().findViewByPosition(pos).getTop();
            int bottom = rvCities.getLayoutManager().findViewByPosition(pos).getBottom();
            // Fully visible means the card lies within the RecyclerView's height. Example: height
            // 1000, top 850, bottom 1100 fails, so the list scrolls first.
            if (bottom <= rvCities.getHeight() && top >= 0) {
                ((CityDeleteParent) getActivity()).openCityDeleteCard(fCity);
                return true;
            }
            // Otherwise the list scrolls to it. The listener removes itself the first time
            // scrolling goes idle, then opens the delete card.
            rvCities.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            rvCities.removeOnScrollListener(this);
                            ((CityDeleteParent) getActivity()).openCityDeleteCard(fCity);
                            break;
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            break;
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            break;
                    }
                }
            });
            // The delete card opens from the idle callback registered above once this smooth
            // scroll settles.
            rvCities.getLayoutManager().smoothScrollToPosition(rvCities, null, pos);
            return true;
        } else
            return false;
    }

    public static CitiesFragment newCitiesFragment() {
        return new CitiesFragment();
    }

    /**
     * Implemented by the host activity; cityLongClicked casts getActivity() to it.
     */
    public interface CityDeleteParent {
        void openCityDeleteCard(FCity fCity);
    }

    /**
     * Waits for the next layout pass, detaches the listener so it runs once, then plays the
     * completion effect on the card at index if it is bound. requestLayout makes sure such a pass
     * happens.
     */
    public void animateDownloadDone(final int index) {
        rvCities.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rvCities.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                HomeCardsAdapter.CityViewHolder holder = (HomeCardsAdapter.CityViewHolder) rvCities.findViewHolderForAdapterPosition(index);
                if (holder != null) {
                    holder.downloadShadow.onDownloadCompleted();
                }
            }

        });
        rvCities.requestLayout();
    }


    /**
     * Reuses the application-wide CityService when it already has cities. Otherwise it creates a
     * new service and enqueues CityLoadWorker; results arrive later as CityDataChanged or
     * CitiesEvent.
     */
    private void loadCities() {
        if (TipApplication.getTipApplication().cityService != null
                && TipApplication.getTipApplication().cityService.getCities() != null) {
            cities = TipApplication.getTipApplication().cityService.getCities();
            mCityCardsAdapter.notifyDataSetChanged();
        } else {
            // The HUD is kept so the event handlers can dismiss it once data arrives.
            mSVProgressHUD = ((HomeActivity) getActivity()).getmSVProgressHUD();

            // The new service is stored on the application, so later handlers and the null check
            // above find it.
            TipApplication.getTipApplication().cityService = new CityService(getActivity());
            cityService = TipApplication.getTipApplication().cityService;
            loadCitiesWordker();
        }
    }

    private void loadCitiesWordker() {
        // One-time request with no input data or constraints.
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(CityLoadWorker.class).build();
        WorkManager.getInstance().enqueue(oneTimeWorkRequest);
    }

    @Override
    public void onResume() {
        // The action bar lives in the activity layout, so it is looked up through getActivity().
        RelativeLayout relativeLayout = getActivity().findViewById(R.id.rl_actionbar);
        if (relativeLayout != null)
            relativeLayout.setAlpha(1);

        if (headerImage != null)
            headerImage.setAlpha(1);

        if (headerView != null)
            headerView.setAlpha(1);

        if (overlayImage != null) {
            // Only a visible overlay is faded to zero and hidden; a GONE one is left alone.
            if (overlayImage.getVisibility() != View.GONE) {
                overlayImage.setAlpha(0);
                overlayImage.setVisibility(View.GONE);
            }
        }
        super.onResume();
        // An update is enqueued only after the service reports it has loaded, and not while one is
        // pending; CitiesUpdeteEvent clears the flag again.
        if (!isUpdating && TipApplication.getTipApplication().cityService != null
                && TipApplication.getTipApplication().cityService.isLoaded) {
            isUpdating = true;
            OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(CitiesUpdateWorker.class).build();
            WorkManager.getInstance().enqueue(oneTimeWorkRequest);
        }
    }

    @Subscribe
    public void onEvent(CitiesUpdeteEvent citiesUpdeteEvent) {
        if (citiesUpdeteEvent.isUpdated()) {
            cities = TipApplication.getTipApplication().cityService.getCities();
            mCityCardsAdapter.notifyDataSetChanged();
            checkNeedDownload();
        }
        isUpdating = false;
    }

    /**
     * Enqueues one CityDownloadWorker per city in DOWNLOADING state. Example: two cities left
     * mid-download give two requests, and mRequest keeps the second.
     */
    private void checkNeedDownload() {
        for (FCity city : cities) {
            if (city.getDownloadState() == FCity.DownloadState.DOWNLOADING.getDownload_state()) {
                mWorkManager = WorkManager.getInstance();
                mRequest = new OneTimeWorkRequest.Builder(CityDownloadWorker.class)
                        .setInputData(createInputData(city))
                        .build();
                mWorkManager.enqueue(mRequest);
            }
        }

    }

    /**
     * The worker input has a single string key "cid" holding the city id.
     */
    private Data createInputData(FCity city) {
        Data.Builder builder = new Data.Builder();
        builder.putString("cid", city.get_id()).build();
        return builder.build();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Moves the adapter's selection to the attached card's view and refreshes that city's item on
     * the next frame. The refresh is skipped if the RecyclerView is computing layout, because
     * change notifications during layout throw IllegalStateException.
     */
    @Override
    public void onCityCardAttached(final FCity navCity, View selectedView) {
        mCityCardsAdapter.clearSelectedCity();
        mCityCardsAdapter.setSelectedView(selectedView);
        rvCities.post(new Runnable() {
            @Override
            public void run() {
                if (!rvCities.isComputingLayout()) {
                    mCityCardsAdapter.notifyItemChanged(TipApplication.getTipApplication()
                            .cityService.getCities().indexOf(navCity));
                }
            }
        });

    }

    /**
     * Returns the photo of the city's current card, or null when its holder is not bound,
     * including when indexOf gives -1.
     */
    @Override
    public ImageView getCityImageView(final FCity navCity) {
        HomeCardsAdapter.CityViewHolder viewHolder = ((HomeCardsAdapter.CityViewHolder) rvCities
                .findViewHolderForAdapterPosition(TipApplication.getTipApplication()
                        .cityService.getCities().indexOf(navCity)));
        return viewHolder != null ? viewHolder.ivPhoto : null;
    }

    /**
     * The null checks let this run before the view or adapter exist; in that case nothing happens.
     */
    @Override
    public void onCityCardDetached(final FCity navCity) {
        if (mCityCardsAdapter != null) {
            mCityCardsAdapter.setSelectedCity(navCity);
            if (rvCities != null) {
                rvCities.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!rvCities.isComputingLayout()) {
                            mCityCardsAdapter.notifyItemChanged(TipApplication.getTipApplication()
                                    .cityService.getCities().indexOf(navCity));
                        }
                    }
                });
            }
        }
    }

    public void deleteCity(FCity city) {
        removeDownloadedCity(city);
    }

    /**
     * Ignores null and the next-city placeholder. It drops the downloaded-group header if this was
     * the only downloaded city, marks the city NOT_DOWNLOADED, and removes it from the service and
     * from the prefs cache along with its etag. Then it re-sorts and animates the move.
     */
    public void removeDownloadedCity(final FCity city) {
        if (city != null && !city.isNextCityPlaceHolder()) {
            removeLeadingCityPlaceholder();
            int position = cities.indexOf(city);
            if (position > -1) {
                FCity itemToChange = cities.get(position);
                // The state must change before sorting so the comparator moves the city into the
                // not-downloaded group.
                itemToChange.setDownloadState(FCity.DownloadState.NOT_DOWNLOADED.getDownload_state());
                TipApplication.getTipApplication().cityService.cityRemove(city);
                sharedPrefsCache.removeCity(city.get_id());
                sharedPrefsCache.removeEtag(city.get_id());
                moveCityToSortedPosition(city);
            }
        }
    }

    /**
     * After sortCities, one downloaded city gives [-1, A, -2, ...], so "-2" at index 2 means the
     * downloaded group is about to become empty and the "-1" header at index 0 goes. The size
     * check keeps get(2) in range.
     */
    private void removeLeadingCityPlaceholder() {
        if (cities.size() > 2) {
            final boolean isLeading = TextUtil.isEqual(cities.get(2).get_id(), "-2");
            if (isLeading) {
                cities.remove(0);
                notifyCitiesReset();
            }
        }
    }

    /**
     * Records the index before and after sorting to animate a single move. Example: [-1, A, B, -2,
     * C] with B now not downloaded moves from 2 to 3, giving [-1, A, -2, B, C].
     */
    private void moveCityToSortedPosition(FCity city) {
        int fromPosition = cities.indexOf(city);
        sortCities(cities);
        int toPosition = cities.indexOf(city);
        notifyCityMoved(fromPosition, toPosition);
        notifyCityChangedAt(toPosition);
    }

    public void notifyCityMoved(int from, int to) {
        mCityCardsAdapter.notifyItemMoved(from, to);
    }

    public void notifyCityChangedAt(int position) {
        // Skipped during layout, when notifyItemChanged would throw.
        if (rvCities != null && !rvCities.isComputingLayout()) {
            mCityCardsAdapter.notifyItemChanged(position);
        }
    }

    public List<FCity> getCities() {
        return cities;
    }

    public void setCities(List<FCity> cities) {
        this.cities = cities;
    }

    @Subscribe
    public void onEvent(SavedNavCityEvent savedNavCityEvent) {
        cities = TipApplication.getTipApplication().cityService.getCities();
        // contains and indexOf depend on FCity.equals matching the event's city.
        if (cities.contains(savedNavCityEvent.getfCity())) {

            addLeadingCityPlaceholder();

            int position = cities.indexOf(savedNavCityEvent.getfCity());
            FCity itemToChange = cities.get(position);
            cities.remove(itemToChange);
            notifyCityRemoved(position);
            // A new FCity built from the old one goes into the list, rather than the old instance
            // being changed.
            itemToChange = new FCity(itemToChange);
            itemToChange.setDownloadState(FCity.DownloadState.DOWNLOADING.getDownload_state());
            cities.add(itemToChange);
            sortCities(cities);
            // The new index is found by comparing ids.
            for (int i = 0; i < cities.size(); i++) {
                if (cities.get(i).get_id().equals(itemToChange.get_id())) {
                    position = i;
                    break;
                }
            }
            notifyCityInserted(position);
        }
    }

    /**
     * Inserts the "-1" header at the head when it is missing. Requires a non-empty list, since
     * get(0) is called directly.
     */
    private void addLeadingCityPlaceholder() {
        FCity first = cities.get(0);
        if (!TextUtil.isEqual(first.get_id(), "-1")) {
            FCity leadingPlaceholder = new FCity("-1");
            cities.add(0, leadingPlaceholder);
            notifyCitiesReset();
        }
    }

    public void notifyCityRemoved(int position) {
        mCityCardsAdapter.notifyItemRemoved(position);
    }

    public void notifyCityInserted(int position) {
        mCityCardsAdapter.notifyItemInserted(position);
    }

    public void notifyCitiesReset() {
        mCityCardsAdapter.notifyDataSetChanged();
    }

    /**
     * Strips both placeholders and sorts. "-1" is re-added at the head if the first city is not
     * NOT_DOWNLOADED, and "-2" goes before the first NOT_DOWNLOADED city. Example: [A(d), B(d),
     * C(n)] becomes [-1, A, B, -2, C]; all not downloaded gives "-2" at index 0.
     */
    private synchronized void sortCities(List<FCity> cities) {
        FCity downloadedPlaceholder = new FCity("-1");
        downloadedPlaceholder.setDownloadState(FCity.DownloadState.DOWNLOADED.getDownload_state());
        FCity notDownloadedPlaceholder = new FCity("-2");
        notDownloadedPlaceholder.setDownloadState(FCity.DownloadState.NOT_DOWNLOADED.getDownload_state());

        // Removal uses FCity.equals, so it depends on equality matching these new placeholder
        // objects.
        cities.remove(downloadedPlaceholder);
        cities.remove(notDownloadedPlaceholder);
        Collections.sort(cities, new cityCompare());

        if (cities.size() > 0 && cities.get(0).getDownloadState() != FCity.DownloadState.NOT_DOWNLOADED.getDownload_state()) {
            cities.add(0, downloadedPlaceholder);
        }
        int indexOfNotDownloaded = 0;
        // Entries before the first not-downloaded city each add one. If none exists, the index
        // ends at size and "-2" is appended, which removeTrailingCityPlaceholder then deletes.
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).getDownloadState() == FCity.DownloadState.NOT_DOWNLOADED.getDownload_state()) {
                indexOfNotDownloaded = i;
                break;
            } else {
                indexOfNotDownloaded++;
            }
        }
        cities.add(indexOfNotDownloaded, notDownloadedPlaceholder);
        removeTrailingCityPlaceholder();
    }

    /**
     * Only called right after "-2" was inserted, so the list is non-empty and size-1 is a valid
     * index.
     */
    private void removeTrailingCityPlaceholder() {
        int index = cities.size() - 1;
        final boolean isTrailing = TextUtil.isEqual(cities.get(index).get_id(), "-2");
        if (isTrailing) {
            cities.remove(index);
            notifyCitiesReset();
        }
    }

    /**
     * Entries with a null city or name compare as equal. In the same state, names use
     * String.compareTo, which is case-sensitive. Otherwise the higher download state value comes
     * first.
     */
    class cityCompare implements Comparator<FCity> {
        @Override
        public int compare(FCity t0, FCity t1) {
            if (t0 == null || t1 == null || t0.getName() == null || t1.getName() == null)
                return 0;
            else {
                if (t0.getDownloadState() == t1.getDownloadState())
                    return t0.getName().compareTo(t1.getName());
                else
                    return t0.getDownloadState() > t1.getDownloadState() ? -1 : 1;
            }
        }
    }

    @Subscribe
    public void onEvent(CitySelectionEndEvent citySelectionEndEvent) {
        FCity city = new FCity(TipApplication.getTipApplication().cityService.getCities()
                .get(TipApplication.getTipApplication().cityService.getCities().indexOf(citySelectionEndEvent.getfCity())));
        int navCityIndex = TipApplication.getTipApplication().cityService.getCities().indexOf(city);
        scrollToCityAfterAnimation(navCityIndex, city);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    /**
     * isRunning with a listener calls it when current item animations end, or straight away if
     * none run. A grid with no completely visible item is nudged by one pixel and nothing more
     * happens. When the top is showing (first fully visible index 0 or 1), the activity's card is
     * dismissed and the list jumps to position 1.
     */
    public void scrollToCityAfterAnimation(int navCityIndex, final FCity navCity) {
        rvCities.getItemAnimator().isRunning(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
            @Override
            public void onAnimationsFinished() {
                if (rvCities != null) {
                    rvCities.requestLayout();
                    int index = ((GridLayoutManager) rvCities.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    if (index == RecyclerView.NO_POSITION) {
                        rvCities.scrollBy(0, 1);
                        return;
                    }
                    boolean newCity = index <= 1;
                    if (newCity) {
                        if (getActivity() == null)
                            return;
                        ((CityFragment.CardHolderParent) getActivity()).onCardDismissed();
                        rvCities.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                switch (newState) {
                                    case RecyclerView.SCROLL_STATE_IDLE:
                                        if (rvCities != null) {
                                            // The listener removes itself at the first idle state,
                                            // so it fires once.
                                            rvCities.removeOnScrollListener(this);
                                            scrollToCityOnLayout(navCity);
                                        }
                                        break;
                                    case RecyclerView.SCROLL_STATE_DRAGGING:
                                        break;
                                    case RecyclerView.SCROLL_STATE_SETTLING:
                                        break;
                                }
                            }
                        });
                        rvCities.getLayoutManager().scrollToPosition(1);
                    }
                }
            }
        });
    }

    /**
     * Adds a listener that detaches itself after the first layout pass and requests that pass;
     * navCity is not read.
     */
    private void scrollToCityOnLayout(FCity navCity) {
        rvCities.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rvCities.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

        });

        rvCities.requestLayout();
    }

    @Subscribe
    public void onEvent(CitiesEvent citiesEvent) {
        // Switches to the UI thread before touching the list and adapter, then dismisses the
        // loading HUD if it is showing.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cities = TipApplication.getTipApplication().cityService.getCities();
                mCityCardsAdapter.notifyDataSetChanged();
                if (mSVProgressHUD != null && mSVProgressHUD.isShowing())
                    mSVProgressHUD.dismiss();
            }
        });
    }

    /**
     * Returns the current view of the first named NOT_DOWNLOADED card and starts a smooth scroll
     * to it. The holder is read right after the scroll starts, so the card must already be bound,
     * and every name must be non-null.
     */
    public View getFirstView() {
        for (int i = 0; i < mCityCardsAdapter.getItemCount(); i++) {
            FCity city = mCityCardsAdapter.cities.get(i);
            if (!city.getName().isEmpty() && city.getDownloadState() == FCity.DownloadState.NOT_DOWNLOADED.getDownload_state()) {
                rvCities.smoothScrollToPosition(i);
                return rvCities.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        return null;
    }

    /**
     * Same lookup as getFirstView, matching the first named DOWNLOADED card instead.
     */
    public View getFirstDownloadedView() {
        for (int i = 0; i < mCityCardsAdapter.getItemCount(); i++) {
            FCity city = mCityCardsAdapter.cities.get(i);
            if (!city.getName().isEmpty() && city.getDownloadState() == FCity.DownloadState.DOWNLOADED.getDownload_state()) {
                rvCities.smoothScrollToPosition(i);
                return rvCities.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        return null;
    }

    /**
     * Matches by id over the adapter's own list; the card must already be bound for itemView to be
     * read.
     */
    public View getCityView(FCity city) {
        for (int i = 0; i < mCityCardsAdapter.getItemCount(); i++) {
            if (mCityCardsAdapter.cities.get(i).get_id().equals(city.get_id())) {
                rvCities.smoothScrollToPosition(i);
                return rvCities.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        return null;
    }

    @Subscribe
    public void onEvent(CityDataChanged cityItemChanged) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (cityItemChanged.getMode()) {
                    case "LOADED":
                        cities = TipApplication.getTipApplication().cityService.getCities();
                        mCityCardsAdapter.notifyDataSetChanged();
                        checkNeedDownload();
                        if (isfirst) {
                            isfirst = false;
                            isUpdating = true;
                            //noinspection ConstantConditions
                            TipApplication.getTipApplication().getBus().post(new ShowGuideEvent("", true));
                            OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(CitiesUpdateWorker.class).build();
                            WorkManager.getInstance().enqueue(oneTimeWorkRequest);
                        }
                        break;
                    case "ERROR":
                        if (cityItemChanged.getMessage().equals("dialog"))
                            showNetworkDialog();
                        break;
                    case "INSERTED":
                        cities = TipApplication.getTipApplication().cityService.getCities();
                        mCityCardsAdapter.notifyItemInserted(cityItemChanged.getIndex());
                        break;
                    case "REMOVED":
                        cities = TipApplication.getTipApplication().cityService.getCities();
                        mCityCardsAdapter.notifyItemRemoved(cityItemChanged.getIndex());
                        break;
                    case "MOVED":
                        cities = TipApplication.getTipApplication().cityService.getCities();
                        mCityCardsAdapter.notifyItemMoved(cityItemChanged.getIndex(), cityItemChanged.getIndex2());
                        break;
                    case "CHANGED":
                        if (cityItemChanged.getIndex() == -1) {
                            cities = TipApplication.getTipApplication().cityService.getCities();
                            mCityCardsAdapter.notifyDataSetChanged();
                        } else {
                            if (rvCities != null && !rvCities.isComputingLayout()) {
                                cities = TipApplication.getTipApplication().cityService.getCities();
                                // A non-null payload makes RecyclerView rebind the same holder
                                // with that payload instead of a full rebind.
                                mCityCardsAdapter.notifyItemChanged(cityItemChanged.getIndex(), new Object());
                            }
                        }
                        break;
                }
                // The HUD is dismissed after every mode, including ERROR.
                if (mSVProgressHUD != null && mSVProgressHUD.isShowing())
                    mSVProgressHUD.dismiss();
            }
        });
    }

    /**
     * Retry dismisses the dialog, shows the HUD and re-enqueues CityLoadWorker; mSVProgressHUD is
     * only set in loadCities' fresh-load branch. Close only dismisses.
     */
    private void showNetworkDialog() {
        dialogNetwork = NetworkUtil.INSTANCE.networkDialog(getContext());
        dialogNetwork.findViewById(R.id.btRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogNetwork.dismiss();
                mSVProgressHUD.show();
                loadCitiesWordker();
            }
        });
        dialogNetwork.findViewById(R.id.btClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogNetwork.dismiss();
            }
        });
        dialogNetwork.show();
    }

    @Subscribe
    public void onEvent(CityDownloadingEvent cityDownloadingEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateDownloadProgress(cityDownloadingEvent.getDownloadProgressStatus());
            }
        });
    }


    /**
     * Finds the city by id while counting its index. Progress 100 marks it DOWNLOADED and plays
     * the completion effect; any other value keeps it DOWNLOADING. The card is refreshed in place
     * without re-sorting, and an unknown id changes nothing.
     */
    private void updateDownloadProgress(DownloadProgressStatus downloadProgressStatus) {
        int i = 0;
        FCity updatingCity = null;
        for (FCity city : cities) {
            if (TextUtil.isEqual(city.get_id(), downloadProgressStatus.getCityId())) {
                updatingCity = city;
                if (downloadProgressStatus.getProgress() == 100) {
                    updatingCity.setDownloadState(FCity.DownloadState.DOWNLOADED.getDownload_state());
                    animateDownloadDone(i);
                } else {
                    updatingCity.setDownloadState(FCity.DownloadState.DOWNLOADING.getDownload_state());
                }
                updatingCity.setProgress(downloadProgressStatus.getProgress());
                refreshCityItem(i);
                break;
            }
            i++;
        }
    }

    public void refreshCityItem(int position) {
        // The holder is null when the card is not on screen; it is passed on as is.
        HomeCardsAdapter.CityViewHolder holder = (HomeCardsAdapter.CityViewHolder) rvCities.findViewHolderForAdapterPosition(position);
        FCity city = cities.get(position);
        mCityCardsAdapter.updateDownloadState(city, holder);
    }

    /**
     * Unlike cityLongClicked, this opens the delete flow for a city in any download state, and
     * returns true so the long press is consumed.
     */
    public boolean handleCityLongClick(FCity city) {
        AnalyticsHelper.logSelectContent(city.getName(), city.get_id(), "city_long_clicked");
        openCityDeleteWhenVisible(city);
        return true;
    }

    /**
     * The card is fully visible when it lies inside the RecyclerView's height; otherwise the list
     * smooth-scrolls to it and a one-shot idle listener prepares the delete card. The index must
     * be laid out, since findViewByPosition is dereferenced directly.
     */
    public void openCityDeleteWhenVisible(final FCity navCity) {
        final int index = indexOfCity(navCity);
        int top = rvCities.getLayoutManager().findViewByPosition(index).getTop();
        int bottom = rvCities.getLayoutManager().findViewByPosition(index).getBottom();
        if (bottom <= rvCities.getHeight() && top >= 0) {
            ((HomeActivity) getActivity()).prepareDeleteCityCard(navCity);
        } else {
            rvCities.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            rvCities.removeOnScrollListener(this);
                            ((HomeActivity) getActivity()).prepareDeleteCityCard(navCity);
                            break;
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            break;
                        case RecyclerView.SCROLL_STATE_SETTLING:

                            break;
                    }
                }
            });
            rvCities.getLayoutManager().smoothScrollToPosition(rvCities, null, index);
        }
    }

    /**
     * Uses FCity.equals and returns -1 when the city is absent.
     */
    public int indexOfCity(FCity city) {
        return cities.indexOf(city);
    }


}
