/*
 * Lets the user narrow a city category's places by ordering (recommended or nearby), price level
 * and subcategory, then hands the category id and result count back to the caller. The PoiFilter
 * loaded on creation is the shared state. Header click listeners and the subcategory handler
 * change it through the add, remove and set methods, and every change marks the screen as edited
 * and redraws the submit button. Subcategory changes also recount the results. Submit returns
 * RESULT_OK only when the count is positive and an edit was made, and a PoiCountEvent addressed to
 * this screen can replace the count.
 */
package com.prilario.guides.app.activity.filter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.common.pojo.PoiFilter;
import com.prilario.guides.app.event.PoiCountEvent;
import com.prilario.guides.app.fragment.BaseLocationActivity;
import com.prilario.guides.app.model.CategoryInfo;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.navigation.Navigator;
import com.prilario.guides.app.utils.AnalyticsHelper;
import com.prilario.guides.app.utils.Bus;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.ListUtil;
import com.prilario.guides.app.utils.TextUtil;
import com.prilario.guides.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class FilterActivity extends BaseLocationActivity{

    Bus bus;
    private FCity fCity;
    private PoiFilter poiFilter;
    /**
     * Number shown on the submit button; filled by setResultCount from the filter, or by a
     * matching PoiCountEvent.
     */
    private int resultCount;
    /**
     * Set to true by the first edit and never set back to false in this class; together with a
     * positive count it is what enables submit.
     */
    private boolean isRefilter = false;
    ViewGroup vgRootContainer;
    RecyclerView rvSubtypes;
    Button tvTotalSubmit;
    ProgressBar progressBar;
    ViewGroup vgCancel;
    TextView tvReset;
    /**
     * Rows of the filter's category, read once in onCreate; the adapter shows them, and
     * applySelectedSubtypes keeps only selections found here.
     */
    private List<CategoryInfo> categories;

    private FilterAdapter filterAdapter;
    /**
     * Header row built by initHeaderView; the adapter shows it at position 0, and the no-results
     * label is looked up inside it.
     */
    protected View view;
    /**
     * Compared with PoiCountEvent messages so that only counts meant for this screen are taken.
     */
    private final String TAG = "FilterActivity";
    /**
     * The filter is handed over through the application object, where the caller reads the result
     * back; it travels as an extra too, for a process killed meanwhile. loadFilterData reads them
     * back on creation.
     */
    public static Intent createIntent(Context context, FCity city, PoiFilter filter){
        Intent intent = new Intent(context , FilterActivity.class);

        intent.putExtra("extra:city" , city);
        intent.putExtra("extra:filter" , filter);
        TipApplication.getTipApplication().setPoiFilter(filter);

        return intent;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        // Must run before the categories are read below and before initAfterCreate, because both
        // read poiFilter, which stays null until this call sets it.
        loadFilterData(savedInstanceState);
        vgRootContainer = findViewById(R.id.vg_root_container);
        rvSubtypes = findViewById(R.id.rv_subtypes);
        tvTotalSubmit = findViewById(R.id.tv_total_submit);
        vgCancel = findViewById(R.id.vg_cancel);
        tvReset = findViewById(R.id.tv_reset);
        FontUtils.setFont(tvReset);
        FontUtils.setFont(tvTotalSubmit);
        FontUtils.setFont(findViewById(R.id.tv_filter_header));
        progressBar = findViewById(R.id.activity_filter_loading);
        categories = poiFilter.getCategory().getCategories();
        // Runs only after the views above are found, because setupRecycler configures them.
        initAfterCreate(savedInstanceState == null);

    }

    /**
     * Takes the application's bus, builds the list and, when there are no subcategories, calls
     * onFilterChanged, which does nothing in this class.
     */
    public void initAfterCreate(boolean clear) {
        bus = TipApplication.getTipApplication().getBus();
        navigator = new Navigator(this);
        setupRecycler(fCity);
        if(ListUtil.isNullOrEmpty(categories)){
            onFilterChanged();
        }
    }
    public void applyImmersiveWindowFlags(){

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBus();
    }

    public void unregisterBus() {
        bus.unregister(this);
    }

    /**
     * Reads the city from the launch intent and prefers the filter held by the application object,
     * then computes the first count; the count step needs poiFilter, so it has to come last.
     */
    private void loadFilterData(Bundle savedInstanceState) {
        setFCity((FCity) getIntent().getSerializableExtra("extra:city"));
        PoiFilter poiFilter = TipApplication.getTipApplication().getPoiFilter();
        // A process killed since the launch left the application without it: the launch's filter
        // takes its place there, where the caller reads the result.
        if (poiFilter == null) {
            poiFilter = (PoiFilter) getIntent().getSerializableExtra("extra:filter");
            TipApplication.getTipApplication().setPoiFilter(poiFilter);
        }
        setPoiFilter(poiFilter);

        setResultCount();
    }

    public void setFCity(FCity city) {
        this.fCity = city;
    }

    public FCity getfCity() {
        return fCity;
    }

    public void setPoiFilter(PoiFilter poiFilter) {
        this.poiFilter = poiFilter;
    }

    /**
     * Puts the current filter back on the application object, where loadFilterData looks first
     * when the screen is rebuilt, and stores the count in the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TipApplication.getTipApplication().setPoiFilter(getPoiFilter());
        outState.putInt("extra:poi_count", getResultCount());
        Utils.logBundle(this.getClass().getSimpleName(), outState);

    }

    /**
     * Moves the root's content below the status bar by adding its height to the top padding: 16 px
     * of padding under a 24 px bar becomes 40 px. It then builds the list with the header as its
     * first row.
     */
    public void setupRecycler(FCity city) {

        vgRootContainer.setPadding(vgRootContainer.getPaddingLeft(), vgRootContainer.getPaddingTop() + getStatusBarHeight(), vgRootContainer.getPaddingRight(), vgRootContainer.getPaddingBottom());


        rvSubtypes.setHasFixedSize(true);
        rvSubtypes.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rvSubtypes.setLayoutManager(new LinearLayoutManager(this));

        // The header must exist before the adapter is built, because the adapter receives view as
        // its position-0 row.
        initHeaderView();
        filterAdapter = new FilterAdapter(this, view, getCategories(), getPoiFilter());
        filterAdapter.setSubCategoryClickListener(new SubCategoryClickHandler(this));
        rvSubtypes.setAdapter(filterAdapter);

        tvTotalSubmit.setOnClickListener(new SubmitClickListener(this));
        // Runs after initHeaderView, since it highlights tvRecommended or tvNearby from the
        // filter's location type.
        refreshViews();
        vgCancel.setOnClickListener(new CancelClickListener(this));
        tvReset.setOnClickListener(new resetClickListener(this));

        progressBar.setVisibility(View.GONE);
        updateSubmitButton();
    }


    TextView tvNearby;
    TextView tvRecommended;

    /**
     * Inflates the header against the list without attaching it, and wires the two ordering
     * buttons and the price toggles 0 to 2; tv_price_3 gets its font only, with no listener.
     */
    private void initHeaderView() {
        view = getLayoutInflater().inflate(R.layout.header_filter, rvSubtypes, false);
        tvNearby = view.findViewById(R.id.tv_nearby);
        tvRecommended = view.findViewById(R.id.tv_recommended);
        tvRecommended.setOnClickListener(new OnRecommandedClickListener(this));
        tvNearby.setOnClickListener(new OnNearClickListener(this));
        view.findViewById(R.id.tv_price_0).setOnClickListener(new PriceLevel0ClickListener(this));
        view.findViewById(R.id.tv_price_1).setOnClickListener(new PriceLevel1ClickListener(this));
        view.findViewById(R.id.tv_price_2).setOnClickListener(new PriceLevel2ClickListener(this));

        FontUtils.setFont(view.findViewById(R.id.tv_order_by));
        FontUtils.setFont(view.findViewById(R.id.tv_filter_by_price));
        FontUtils.setFont(view.findViewById(R.id.tv_filter_by_categories));

        FontUtils.setFont(tvRecommended);
        FontUtils.setFont(tvNearby);

        FontUtils.setFont(view.findViewById(R.id.tv_price_0));
        FontUtils.setFont(view.findViewById(R.id.tv_price_1));
        FontUtils.setFont(view.findViewById(R.id.tv_price_2));
        FontUtils.setFont(view.findViewById(R.id.tv_price_3));
    }

    public void refreshViews() {

        updateRecommendedState();
        onFilterReady();
    }

    /**
     * Redraws the submit button only when freeze is true, which setReFilter always passes.
     */
    public void notifyRefilter(boolean freeze) {
        if (freeze)
            updateSubmitButton();
    }

    /**
     * Type 2 is the recommended ordering used by the recommended button and by reset; any other
     * type highlights nearby.
     */
    private void updateRecommendedState() {
        if (getLocationType() == 2) {
            activeRecommanded(true);
        }
        else {
            activeRecommanded(false);
        }
    }

    public void showResults() {
        if (filterAdapter != null)
            filterAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        rvSubtypes.setVisibility(View.VISIBLE);
    }

    /**
     * The label sits inside the header view, so initHeaderView must have run first.
     */
    public void showNoResults() {
        view.findViewById(R.id.tv_no_results).setVisibility(View.VISIBLE);
    }

    public void hideNoResults() {
        view.findViewById(R.id.tv_no_results).setVisibility(View.GONE);
    }

    /**
     * Text and colour are decided separately. A count of 5 after an edit gives the results text
     * with 5, a visible reset and a blue button. A count of 0 before any edit gives the no-results
     * text, a hidden reset and a grey button. A count of 0 after an edit gives the results text
     * with 0 and a visible reset, but stays grey.
     */
    public void updateSubmitButton() {

        // set text
        if ((getResultCount() == 0 || getPoiFilter().isEmptyFilter()) && !getReFilter()) {
            tvTotalSubmit.setText(getResources().getString(R.string.filter_no_results));
            tvReset.setVisibility(View.GONE);
        }
        else {
            tvTotalSubmit.setText(String.format(getResources().getString(R.string.filter_show_results), getResultCount()));
            tvReset.setVisibility(View.VISIBLE);
        }
        // set color
        if (getResultCount() > 0 && getReFilter()) {
            tvTotalSubmit.setBackgroundResource(R.drawable.bg_button_blue_ripple);
            tvTotalSubmit.setTag(R.drawable.bg_button_blue_ripple);
        }
        else {
            tvTotalSubmit.setBackgroundResource(R.drawable.bg_filter_disabled);
            tvTotalSubmit.setTag(R.drawable.bg_filter_disabled);
        }
    }

    public void setReFilter(boolean value) {
        // Any change, added or removed, can be submitted, so the button is drawn for it at once.
        isRefilter = true;

        notifyRefilter(true);
    }

    public int getResultCount() {
        return resultCount;
    }

    /**
     * Asks the filter to recount and copies its figure; a later matching PoiCountEvent can replace
     * it.
     */
    public void setResultCount() {
        poiFilter.setResultCount();
        resultCount = poiFilter.getResultCount();
    }

    public boolean getReFilter() {
        return isRefilter;
    }

    public PoiFilter getPoiFilter() {
        return poiFilter;
    }

    /**
     * Without a filter, the recommended type 2 is assumed.
     */
    public int getLocationType() {
        return poiFilter != null ? poiFilter.getLocationType() : 2;
    }

    public List<CategoryInfo> getCategories() {
        return categories;
    }

    /**
     * Takes the count only when TextUtil.isEqual matches the event's message with TAG, then
     * redraws the submit button.
     */
    @Subscribe
    public void onEvent(PoiCountEvent event) {
        if (TextUtil.isEqual(event.getMessage(), TAG)) {
            resultCount = event.getCount();
            updateSubmitButton();

        }
    }
    public void onFilterChanged(){

    }
    private void onFilterReady(){

    }
    /**
     * Keeps the filter's selected subcategories that also appear in this screen's list and passes
     * that subset to setSubtypes. For example, selections A and X with list A, B give A.
     */
    public void applySelectedSubtypes(){
        List<CategoryInfo> categoryInfos = new ArrayList<>();
        for(CategoryInfo categoryInfo: poiFilter.getSubCategories()){
            if(categories.contains(categoryInfo)){
                categoryInfos.add(categoryInfo);
            }
        }
        if(poiFilter != null){
            poiFilter.setSubtypes(categoryInfos);
        }
    }
    /**
     * Clears prices and subcategories, recounts and rebuilds the filter string, then returns to
     * the recommended ordering and redraws.
     */
    public void resetFilter(){
        if(poiFilter != null){
            poiFilter.getPrices().clear();
            poiFilter.getSubCategories().clear();
            setResultCount();
            poiFilter.generateStrFilter();
        }
        filterAdapter.notifyDataSetChanged();
        setReFilter(true);
        activeRecommanded(true);
        // Type 2 is set before refreshViews below, which reads it and so keeps recommended
        // highlighted.
        poiFilter.setLocationType(2);
        applyImmersiveWindowFlags();
        refreshViews();
        onFilterChanged();
    }

    /**
     * Without a filter nothing happens, and the screen is not marked as edited either.
     */
    public void setLocationType(int type){
        if(poiFilter != null) {
            poiFilter.setLocationType(type);
            setReFilter(true);
        }
    }
    /**
     * Keeps the two ordering buttons exclusive: the active one is activated with white text, the
     * other is plain with black text.
     */
    public void activeRecommanded(boolean active){
        tvRecommended.setActivated(active);
        tvRecommended.setTextColor(active ? Color.WHITE : Color.BLACK);
        tvNearby.setActivated(!active);
        tvNearby.setTextColor(!active? Color.WHITE : Color.BLACK);
    }
    /**
     * No recount happens here, unlike for subcategories; the redraw in setReFilter uses the
     * current count.
     */
    public void removePrice(int value){
        if(poiFilter != null){
            poiFilter.removePrice(value);
            setReFilter(false);
        }
    }
    public void addPrice(int value){
        if(poiFilter != null){
            poiFilter.addPrice(value);
            setReFilter(false);
        }
    }
    /**
     * On a first edit, the updateSubmitButton call here still sees isRefilter as false; the redraw
     * inside setReFilter is the one that sees the edit.
     */
    public void addSubCategory(CategoryInfo subCategory){
        if(poiFilter != null) {
            poiFilter.addSubtype(subCategory);
            setResultCount();
            updateSubmitButton();
            setReFilter(true);
        }
    }
    public void removeSubCategory(CategoryInfo subCategory){
        if(poiFilter != null) {
            poiFilter.removeSubtype(subCategory);
            setResultCount();
            updateSubmitButton();
            setReFilter(false);
        }
    }
    /**
     * Logs the choice with the category and city, then selects type 2; fCity must be set for the
     * log call.
     */
    class OnRecommandedClickListener implements View.OnClickListener {

        final FilterActivity filterActivity;

        OnRecommandedClickListener(FilterActivity activity) {
            this.filterActivity = activity;
        }

        @Override
        public void onClick(View view) {
            AnalyticsHelper.logSelectCityContentWithAction(poiFilter.getCategory().get_id(), poiFilter.getCategory().getName() , "filter_recommanded" , fCity.getName(), fCity.get_id());
            activeRecommanded(true);
            filterActivity.setLocationType(2);
        }
    }

    class OnNearClickListener implements View.OnClickListener {

        final FilterActivity filterActivity;

        OnNearClickListener(FilterActivity activity) {
            this.filterActivity = activity;
        }

        @Override
        public void onClick(View view) {
            // When locationStatus accepts the city, the user's current location is stored in the
            // filter before type 0 is set. Otherwise recommended is highlighted again and the type
            // is left unchanged.
            if (filterActivity.locationStatus(filterActivity.getfCity(), true)) {
                activeRecommanded(false);
                AnalyticsHelper.logSelectCityContentWithAction(poiFilter.getCategory().get_id(), poiFilter.getCategory().getName(), "filter_nearby", fCity.getName(), fCity.get_id());
                poiFilter.setUserLocation(locationHelper.getCurrentLoaction());
                filterActivity.setLocationType(0);
            } else {
                // set default recommenaded is activated
                activeRecommanded(true);
            }
        }
    }

    /**
     * The view's activated state records whether price level 0 is selected; it is flipped first
     * and the filter follows. Levels 1 and 2 below work the same way.
     */
    class PriceLevel0ClickListener implements View.OnClickListener {
        final FilterActivity filterActivity;

        PriceLevel0ClickListener(FilterActivity activity) {
            this.filterActivity = activity;
        }

        @Override
        public void onClick(View view) {
            if (view.isActivated()) {
                view.setActivated(false);
                filterActivity.removePrice(0);
            }
            else {
                view.setActivated(true);
                filterActivity.addPrice(0);
            }
            // onFilterChanged does nothing in this class.
            filterActivity.onFilterChanged();
        }
    }

    class PriceLevel1ClickListener implements View.OnClickListener {
        final FilterActivity filterActivity;

        PriceLevel1ClickListener(FilterActivity activity) {
            this.filterActivity = activity;
        }

        @Override
        public void onClick(View view) {
            if (view.isActivated()) {
                view.setActivated(false);
                filterActivity.removePrice(1);
            }
            else {
                view.setActivated(true);
                filterActivity.addPrice(1);
            }
            filterActivity.onFilterChanged();
        }
    }

    class PriceLevel2ClickListener implements View.OnClickListener {
        final FilterActivity filterActivity;

        PriceLevel2ClickListener(FilterActivity activity) {
            this.filterActivity = activity;
        }

        @Override
        public void onClick(View view) {
            if (view.isActivated()) {
                view.setActivated(false);
                filterActivity.removePrice(2);
            }
            else {
                view.setActivated(true);
                filterActivity.addPrice(2);
            }
            filterActivity.onFilterChanged();
        }
    }

    /**
     * Resets the filter, then redraws the submit button once more.
     */
    class resetClickListener implements View.OnClickListener {
        final FilterActivity filterActivity;

        resetClickListener(FilterActivity activity) {
            this.filterActivity = activity;
        }

        @Override
        public void onClick(View view) {
            filterActivity.resetFilter();
            filterActivity.updateSubmitButton();

        }

    }

    /**
     * Chooses add or remove by whether the filter already holds the subcategory, and swaps the
     * check mark and count on the tapped row directly instead of refreshing the adapter.
     */
    class SubCategoryClickHandler implements FilterAdapter.SubCategoryClickListener {

        final FilterActivity activity;

        SubCategoryClickHandler(FilterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSubCategoryClick(View view, CategoryInfo subCategory) {
            if (activity.getPoiFilter().getSubCategories().contains(subCategory)) {
                view.findViewById(R.id.iv_subCategory_selected).setVisibility(View.GONE);
                view.findViewById(R.id.tv_subCategory_count).setVisibility(View.VISIBLE);
                activity.removeSubCategory(subCategory);
            }
            else {
                view.findViewById(R.id.iv_subCategory_selected).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tv_subCategory_count).setVisibility(View.GONE);
                activity.addSubCategory(subCategory);
            }
        }
    }

    /**
     * Finishes without calling setResult, so the caller gets RESULT_CANCELED.
     */
    class CancelClickListener implements View.OnClickListener {
        final FilterActivity filterActivity;

        CancelClickListener(FilterActivity activity) {
            this.filterActivity = activity;
        }

        @Override
        public void onClick(View view) {
            filterActivity.finish();
        }

    }

    class SubmitClickListener implements View.OnClickListener {
        final FilterActivity filterActivity;

        SubmitClickListener(FilterActivity activity) {
            this.filterActivity = activity;
        }

        @Override
        public void onClick(View view) {

            // When this test fails, the tap does nothing.
            if (filterActivity.getResultCount() > 0 && filterActivity.getReFilter()) {

                // If anything here throws, the screen stays open and no result is set.
                try {
                    AnalyticsHelper.logSelectCityContentWithAction(poiFilter.getCategory().get_id(), poiFilter.getCategory().getName(), "filter_do", fCity.getName(), fCity.get_id());
                    Intent intent = new Intent();
                    intent.putExtra("extra:poi_count", filterActivity.getResultCount());
                    intent.putExtra("extra:poi_id", filterActivity.getPoiFilter().getCategory().get_id());
                    setResult(RESULT_OK, intent);
                    filterActivity.finish();
                }
                catch (Exception ex){

                }
            }
        }
    }
}
