/*
 * Feeds a RecyclerView with a list of FCity rows; each row is either a section header or a city
 * card whose look follows its download state. When fragmentType is 1 or 2, the list is fetched
 * again from the matching fragment on every getItemCount and getCity call; otherwise it is
 * whatever setCities last stored. The constructor works out margins and grid sizes once, from the
 * screen width and the card shadow insets. Each card bind applies them, loads the photo with
 * Glide, updates the progress views and installs click handlers that forward to the
 * ItemClickListener.
 */
package com.prilario.guides.app.activity.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prilario.guides.app.R;
import com.prilario.guides.app.fragment.CitiesByContinentFragment;
import com.prilario.guides.app.fragment.CitiesFragment;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.LayoutUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeCardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Object fragment;
    private final HomeActivity homeActivity;
    private boolean isDisabled = false;
    private boolean isHidden = false;
    boolean isMy = false;
    int fragmentType;
    public List<FCity> cities;

    private int windowWidth;
    private int gridPadding;
    private int gridItemPadding;
    private boolean useThreeColumns;
    private int cardInset;
    private int horizontalMargin;
    private int verticalMargin;

    float FONT_SIZE;
    CitiesFragment citiesFragment;
    CitiesByContinentFragment citiesByContinentFragment;
    private FCity selectedCity;
    private View selectedView;

    Activity presenter;

    Map<String, Integer>embedCities;

    private ItemClickListener fragmentListener;

    public HomeCardsAdapter(
            Object fragment,
            Context context,
            float FONT_SIZE,
            boolean isMy,
            int fragmentType
    ) {

        this.FONT_SIZE = FONT_SIZE;
        this.fragment = fragment;
        // The context must be a HomeActivity; any other type fails this cast.
        this.homeActivity = (HomeActivity) context;

        //Grid configs
        this.isMy = isMy;
        this.fragmentType = fragmentType;
        windowWidth = LayoutUtil.getWindowWidth(context);
        gridPadding = context.getResources().getDimensionPixelSize(R.dimen.grid_padding);
        gridItemPadding = context.getResources().getDimensionPixelSize(R.dimen.grid_item_padding);
        useThreeColumns = HomeCardsAdapter.isThreeColumns(context);

        int cardElevationDp = context.getResources().getDimensionPixelSize(R.dimen.elevation_cardview);
        int cardRadiusDp = context.getResources().getDimensionPixelSize(R.dimen.radius_cardview);

        cardInset = LayoutUtil.calculateVerticalShadowInset(cardElevationDp, cardRadiusDp); // inset on top and bottom of cards
        // How much we need to add to every side to get exactly gridItemPadding on all sides
        horizontalMargin = gridItemPadding - LayoutUtil.calculateHorizontalShadowInset(cardElevationDp, cardRadiusDp);
        verticalMargin = gridItemPadding - cardInset;

        //Embedded placeholder images
        embedCities = new HashMap<>();
        // Cards whose id is a key here show the mapped bundled drawable while their remote image
        // loads.
        embedCities.put("5c3353648cc35fd5006f741e", R.drawable.isfahan);
        embedCities.put("5c3353648cc35fd5006f74f2", R.drawable.tehran);
        embedCities.put("5c3353648cc35fd5006f77f8", R.drawable.mashhad);
        embedCities.put("5c3353648cc35fd5006f76a2", R.drawable.shiraz);
    }

    /**
     * The matching fragment must have been set through its setter before this runs; any other
     * fragmentType leaves the list as it is.
     */
    private void refreshCities(){
        if(fragmentType == 1){
            cities = citiesByContinentFragment.getCities();
        }else if(fragmentType == 2){
            cities = citiesFragment.getCities();
        }
    }

    public void setCities(List<FCity> cities) {
        this.cities = cities;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 2 inflates a city card; types 0 and 1 both get the section layout, and
        // onBindViewHolderSection picks the title.
        if (viewType == 2) {
            return onCreateViewHolderCity(parent);
        } else {
            return onCreateViewHolderSection(parent);
        }

    }

    private RecyclerView.ViewHolder onCreateViewHolderCity(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, parent, false);
        return new CityViewHolder(v);
    }
    private RecyclerView.ViewHolder onCreateViewHolderSection(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_city, parent, false);
        return new SectionHolder(v);
    }

    @Override
    public int getItemCount() {
        // Only getItemCount and getCity refresh the list; getItemViewType and the bind methods
        // index cities directly and rely on the last refresh.
        this.refreshCities();
        if(cities != null){
            return cities.size();
        }else{
            return 0;
        }

    }

    private FCity getCity(int position) {
        this.refreshCities();
        return cities.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Ids "-1" and "-2" mark the two kinds of section row, and every other id is treated as a
        // city card.
        String sectionType = cities.get(position).get_id();

        if (sectionType == "-1") {
            return 0;
        } else if (sectionType == "-2") {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CityViewHolder) {
            onBindViewHolderCity((CityViewHolder) holder, position);
        } else if (holder instanceof SectionHolder) {
            onBindViewHolderSection((SectionHolder) holder, position);
        }
    }

    private void onBindViewHolderSection(SectionHolder sectionHolder, int position) {
        FCity navCity = cities.get(position);

        // "-1" gets the my_city_guides title and "-2" the available_city_guides title; any other
        // id leaves the text unchanged.
        if (navCity.get_id() == "-1") {
            sectionHolder.tvTitle.setText(R.string.my_city_guides);
        } else {
            if (navCity.get_id() == "-2") {
                sectionHolder.tvTitle.setText(R.string.available_city_guides);
            }
        }

        FontUtils.setFont(sectionHolder.tvTitle, 1);
        // The first header has no divider and no top padding, so the list starts flush with its
        // top.
        if (position == 0) {
            sectionHolder.vDivider.setVisibility(View.GONE);
            sectionHolder.itemView.setPadding(0, 0, 0, 0);
        } else {
            sectionHolder.vDivider.setVisibility(View.VISIBLE);
            // A holder first bound at position 0 gets back the layout's top padding.
            sectionHolder.itemView.setPadding(0, homeActivity.getResources().getDimensionPixelSize(R.dimen.space), 0, 0);
        }
    }

    private void onBindViewHolderCity(CityViewHolder cityViewHolder, int position) {
        FCity navCity = cities.get(position);

        if(navCity.getColor() != null){
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // for anything it cannot parse.
            cityViewHolder.city_card_holder.setCardBackgroundColor(Color.parseColor(navCity.getColor()));
        }

        cityViewHolder.tvName.setText(navCity.getName());
        FontUtils.setFont(cityViewHolder.tvName, 2);
        cityViewHolder.tvName.setTextSize(FONT_SIZE);

        // Only image values containing "http" are loaded. Otherwise ivPhoto is emptied of the
        // photo, or the pending load, of the city a recycled holder showed before.
        if (navCity.getImage()!= null && navCity.getImage().contains("http")) {

            // Ids in embedCities show their bundled drawable until the download arrives.
            // dontTransform shows the image without Glide's default resizing transform, and
            // DiskCacheStrategy.ALL keeps both the original and the resized copy on disk.
            if(embedCities.containsKey(navCity.get_id())){
                Glide.with(homeActivity).
                        load(navCity.getImage()).
                        dontTransform().
                        placeholder(embedCities.get(navCity.get_id())).
                        diskCacheStrategy(DiskCacheStrategy.ALL).
                        into(cityViewHolder.ivPhoto);
            }else{
                Glide.with(homeActivity).
                        load(navCity.getImage()).
                        dontTransform().
                        diskCacheStrategy(DiskCacheStrategy.ALL).
                        into(cityViewHolder.ivPhoto);
            }
        } else {
            Glide.clear(cityViewHolder.ivPhoto);
            cityViewHolder.ivPhoto.setImageDrawable(null);
        }


        // Every state other than not-downloaded gets 20 sp and not-downloaded gets 16 sp; either
        // size replaces the FONT_SIZE set above.
        if (navCity.getDownloadState() != FCity.DownloadState.NOT_DOWNLOADED.getDownload_state()) {
            cityViewHolder.tvName.setTextSize(20);
        } else {
            cityViewHolder.tvName.setTextSize(16);
        }

        setCardMargins(cityViewHolder);
        setItemHeight(position, cityViewHolder.itemView);

        updateDownloadState(navCity, cityViewHolder);
        // The check mark is updated only in fragmentType 1; in other types its visibility is left
        // as it is.
        if(fragmentType == 1){
            toggleSvgCheck(navCity, cityViewHolder);
        }

        setClickListener(navCity, cityViewHolder, position);


        // Every name except "Next City?" is pinned to the bottom centre with a 40 px bottom
        // margin; "Next City?" keeps whatever the holder's params already hold.
        if(!navCity.getName().equals("Next City?")){
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cityViewHolder.tvName.getLayoutParams();
            params.setMargins(0, 0, 0, 40);
            params.gravity = Gravity.CENTER|Gravity.BOTTOM;
            cityViewHolder.tvName.setLayoutParams(params);
        }
    }

    private void setClickListener(final FCity navCity, final CityViewHolder cityViewHolder, final int position) {
        cityViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fragmentListener is read when the click happens, so setFragmentListener must
                // have been called by then; position is the one captured at bind time.
                fragmentListener.onCityItemClick(navCity, cityViewHolder.city_card_holder, cityViewHolder.ivPhoto, position);
            }
        });
        cityViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The return value tells Android whether the long press was consumed.
                return fragmentListener.onCityItemLongClick(navCity, position);
            }
        });
    }

    private void toggleSvgCheck(FCity navCity, CityViewHolder cityViewHolder) {
        if (navCity.getDownloadState() == FCity.DownloadState.DOWNLOADED.getDownload_state()) {
            cityViewHolder.svgCheck.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the check's space, so the card layout does not shift between states.
            cityViewHolder.svgCheck.setVisibility(View.INVISIBLE);
        }
    }

    private void setCardMargins(CityViewHolder cityViewHolder) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) cityViewHolder.itemView.getLayoutParams();
        lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
    }

    public static boolean isThreeColumns(Context context) {
        // Both sides are in pixels: a 1080 px window with a 1000 px threshold uses three columns.
        return LayoutUtil.getWindowWidth(context) >= context.getResources().getDimensionPixelSize(R.dimen.min_width_to_three_columns);
    }

    private void setItemHeight(int position, View itemView) {
        // Heights are set only in three-column mode while not disabled; otherwise the height
        // already in the params stays. With a 1080 px window, 16 px grid padding and 8 px item
        // padding, a wide card is (1080-32-32)/2 = 508 px wide and 741 px tall plus two insets. A
        // narrow card is (1080-32-48)/3 = 333 px wide and 486 px tall plus two insets.
        if (useThreeColumns && !isDisabled) {
            if (isWideItem(position)) {
                int width = (windowWidth - gridPadding*2 - gridItemPadding*4)/2;
                itemView.getLayoutParams().height = Double.valueOf(width * 1.46).intValue() + cardInset*2;
            } else {
                int width = (windowWidth - gridPadding*2 - gridItemPadding*6)/3;
                itemView.getLayoutParams().height = Double.valueOf(width * 1.46).intValue() + cardInset*2;
            }
        }

    }

    public boolean isWideItem(int position) {
        FCity navCity = cities.get(position);
        int SQUARE_GRID_TYPE = 1;

        // A card counts as wide whenever its download state differs from 1.
        return navCity.getDownloadState() != SQUARE_GRID_TYPE;
    }

    public void addCity(FCity navCity) {
        // No change notification is sent from here.
        cities.add(navCity);
    }

    public static class SectionHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        View vDivider;

        public SectionHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            vDivider = itemView.findViewById(R.id.vDivider);

        }
    }


    /**
     * Looks up each view of the item_city layout once, so every bind reuses the references; being
     * non-static, it also holds its adapter.
     */
    public class CityViewHolder extends RecyclerView.ViewHolder {
        public CardView city_card_holder;
        public TextView tvName;
        public ImageView ivPhoto;
        public ProgressBar pbProgress;
        public ProgressBar pbProgress2;
        public CityCardDownloadShadow downloadShadow;
        public View svgCheck;

        public CityViewHolder(View itemView) {
            super(itemView);
            city_card_holder = itemView.findViewById(R.id.city_card_holder);
            tvName = itemView.findViewById(R.id.tv_name);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
            pbProgress = itemView.findViewById(R.id.pb_progress);
            pbProgress2 = itemView.findViewById(R.id.pb_progress2);
            downloadShadow = itemView.findViewById(R.id.city_card_download_shadow);
            svgCheck = itemView.findViewById(R.id.svg_check);
        }
    }

    /**
     * Implemented by the host and installed with setFragmentListener; a click also passes the card
     * and photo views, and the long-click return value decides whether the press is consumed.
     */
    public interface ItemClickListener {

        void onCityItemClick(FCity navCity, View view, ImageView ivPhoto, int position);

        boolean onCityItemLongClick(FCity navCity, int position);

    }

    public void setFragmentListener(ItemClickListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    public Bitmap getBitmapFromView(View p_oView) {
        // createBitmap throws IllegalArgumentException if the view's width or height is zero, as
        // it is before the first layout.
        Bitmap l_oBitmap = Bitmap.createBitmap(p_oView.getWidth(), p_oView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas l_oCanvas = new Canvas(l_oBitmap);

        // Laying the view out at its current bounds before drawing makes draw paint it at that
        // size.
        p_oView.layout(p_oView.getLeft(), p_oView.getTop(), p_oView.getRight(), p_oView.getBottom());
        p_oView.draw(l_oCanvas);

        return l_oBitmap;
    }

    public void setCitiesFragment(CitiesFragment citiesFragment) {
        this.citiesFragment = citiesFragment;
    }

    public void clearSelectedCity(){
        selectedCity = null;
    }

    public void setSelectedView(View selectedView){
        this.selectedView = selectedView;
    }

    public void setSelectedCity(FCity navCity){
        this.selectedCity = navCity;
    }

    public void setCitiesByContinentFragment(CitiesByContinentFragment citiesByContinentFragment) {
        this.citiesByContinentFragment = citiesByContinentFragment;
    }

    public void setDisabled(boolean disabled) {
        isDisabled = disabled;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public void updateDownloadState(FCity city, HomeCardsAdapter.CityViewHolder cityViewHolder){
        if(cityViewHolder != null){
            // Only DOWNLOADING shows the shadow and both progress bars; every other state, and a
            // null holder, leaves them hidden or untouched.
            if(city.getDownloadState() == FCity.DownloadState.DOWNLOADING.getDownload_state() && city.getDownloadState() != FCity.DownloadState.DOWNLOADED.getDownload_state()){
                cityViewHolder.downloadShadow.setVisibility(View.VISIBLE);
                cityViewHolder.pbProgress.setRotation(270);
                cityViewHolder.pbProgress.setVisibility(View.VISIBLE);
                cityViewHolder.pbProgress2.setVisibility(View.VISIBLE);
                // Progress is read from the city on each call, so calling again with an updated
                // city moves the bar without a full rebind.
                cityViewHolder.pbProgress.setProgress(city.getProgress());
                cityViewHolder.pbProgress.invalidate();
            }else{
                cityViewHolder.pbProgress.setVisibility(View.GONE);
                cityViewHolder.pbProgress2.setVisibility(View.GONE);
                // The shadow is hidden directly here; its opening animation runs only through
                // onDownloadCompleted or hide.
                cityViewHolder.downloadShadow.setVisibility(View.GONE);
            }
        }
    }
}
