/*
 * Binds a list of FCity entries to RecyclerView rows and filters it by city name. Entries with id
 * "-1" or "-2" become section titles; the rest become city rows with name, province, an optional
 * web image, a download progress bar and a downloaded check mark. The list passed to the
 * constructor is shared: NewFilter rebuilds it in place from the full city list held by
 * TipApplication, notifies the adapter and then calls the SearchResultListener, so both
 * getFilteredCities and the caller's own reference see the filtered contents. Clicks on city rows
 * go to the ItemClickListener when one is set.
 */
package com.prilario.guides.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.data.DbDownloader;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.LayoutUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchNavCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {
    /**
     * These are the view-type codes returned by getItemViewType. onCreateViewHolder builds an
     * ItemHolder only for viewTypeItem and a SectionHolder for both other codes.
     */
    private final int viewTypeHeader = 0;
    private final int viewTypeSection = 1;
    private final int viewTypeItem = 2;
    /**
     * This backing list is the caller's own list object, and publishResults clears and refills it,
     * so it must be mutable.
     */
    private List<FCity> cities;
    private Context context;
    private ItemClickListener itemClickListener;
    private DbDownloader dbDownloader;
    private SearchResultListener searchResultListener;
    private Object fragment;
    NewFilter mfilter;
    private View view = null;

    public SearchNavCityAdapter(Context context, Object fragment, List<FCity> cities,
                                DbDownloader dbDownloader) {
        this.context = context;
        this.fragment=fragment;
        this.cities = cities;
        this.dbDownloader = dbDownloader;
        // One filter instance is created per adapter, and getFilter always returns that same
        // instance.
        mfilter = new NewFilter(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case viewTypeItem:
                return createItemViewHolder(parent);
            case viewTypeSection:
            default:
                return createSectionViewHolder(parent);
        }
    }

    private RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_search_city, parent, false);
        return new ItemHolder(view);
    }

    private RecyclerView.ViewHolder createSectionViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.section_search, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            bindItemHolder((ItemHolder) holder, position);
        } else if (holder instanceof SectionHolder) {
            bindSectionHolder((SectionHolder) holder, position);
        }
    }

    private void bindItemHolder(ItemHolder holder, int position) {
        FCity city = getCity(position);

        bindItemText(city, holder);
        // Clearing first keeps a recycled row from showing the previous city's picture while the
        // new one loads or when this city has none.
        holder.ivPhoto.setImageDrawable(null);

        if (city.getImage() == null) {
            holder.ivPhoto.setVisibility(View.INVISIBLE);
        } else {
            holder.ivPhoto.setVisibility(View.VISIBLE);
            if (holder.tvTitle != null && holder.tvTitle.getText() != null)
                holder.ivPhoto.setContentDescription(holder.tvTitle.getText());
            loadCityImage(holder.ivPhoto, city);
        }

        bindDownloadProgress(city, holder);
        bindDownloadCheck(city, holder);

        bindItemClick(city, holder);
    }

    private void bindItemText(FCity city, ItemHolder holder) {
        holder.tvTitle.setText(city.getName());
        FontUtils.setFont(holder.tvTitle);

        holder.tvSubtitle.setText(city.getProvince_name());
        FontUtils.setFont(holder.tvSubtitle);
    }

    private void loadCityImage(ImageView ivPhoto, FCity city) {
        // Only strings containing "http" go to Glide; any other non-null image value leaves the
        // photo hidden.
        boolean imageIsUrl = city.getImage().contains("http");
        if (imageIsUrl) {
            Glide.with(context)
                    .load(city.getImage())
                    .into(ivPhoto);
        } else {
            ivPhoto.setVisibility(View.INVISIBLE);
        }
    }

    public void bindDownloadProgress(FCity city, ItemHolder holder) {
        // The bar is shown, rotated 270 degrees and set to getProgress only while the state equals
        // DOWNLOADING. Every other state hides it with GONE, so it takes no space.
        if (city.getDownloadState() == FCity.DownloadState.DOWNLOADING.getDownload_state() &&
                city.getDownloadState() != FCity.DownloadState.DOWNLOADED.getDownload_state()) {

            city.getProgress();

            holder.pbProgress.setRotation(270);
            holder.pbProgress.setVisibility(View.VISIBLE);
            holder.pbProgress.setProgress(city.getProgress());
            holder.pbProgress.invalidate();
        } else {
            holder.pbProgress.setVisibility(View.GONE);
        }
    }

    private void bindDownloadCheck(FCity city, ItemHolder holder) {
        // The check mark is visible only in the DOWNLOADED state, and it is hidden again when a
        // recycled row binds a city in any other state.
        if (city.getDownloadState() == FCity.DownloadState.DOWNLOADED.getDownload_state()) {
            holder.svgCheck.setVisibility(View.VISIBLE);
        } else {
            holder.svgCheck.setVisibility(View.GONE);
        }
    }

    private void bindItemClick(FCity city, ItemHolder holder) {
        // The listener captures the city bound at this moment, and each rebind replaces it. Clicks
        // are ignored while no ItemClickListener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(city);
                }
            }
        });
    }

    private void bindSectionHolder(SectionHolder holder, int position) {
        FCity city = getCity(position);
        // The marker id picks the title: "-1" shows the available-cities string and "-2" the
        // unavailable-cities string.
        if (city.get_id()=="-1") {
            holder.tvTitle.setText(R.string.section_search_cities_available);
        }else if(city.get_id()=="-2") {
            holder.tvTitle.setText(R.string.section_search_cities_unavailable);
        }
        FontUtils.setFont(holder.tvTitle);

        // Padding values are counts passed through LayoutUtil.densityMultiply: 6 on the sides and
        // 8 below, with 18 above the row at position 0 and 24 above sections further down.
        int padding_horizontal = LayoutUtil.densityMultiply(context, 6);
        int padding_bottom = LayoutUtil.densityMultiply(context, 8);
        if (position == 0) {
            int padding_top = LayoutUtil.densityMultiply(context, 18);
            holder.itemView.setPadding(padding_horizontal, padding_top,
                    padding_horizontal, padding_bottom);

        } else {
            int padding_top = LayoutUtil.densityMultiply(context, 24);
            holder.itemView.setPadding(padding_horizontal, padding_top,
                    padding_horizontal, padding_bottom);
        }
    }

    private FCity getCity(int position) {
        return cities.get(position);
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Types follow the entry at each position, so they change after each filter pass. Both
        // marker ids end up in a SectionHolder, because onCreateViewHolder treats the header code
        // as a section.
        FCity city = getCity(position);
        if (city.get_id() =="-1") {
            return viewTypeHeader;
        } else if (city.get_id() == "-2") {
            return viewTypeSection;
        }
        return viewTypeItem;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSearchResultListener(SearchResultListener listener) {
        searchResultListener = listener;
    }

    /**
     * Returns the live backing list rather than a copy, and its contents change whenever
     * publishResults runs.
     */
    public List<FCity> getFilteredCities() {
        return cities;
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView ivPhoto;
        public ProgressBar pbProgress;
        TextView tvTitle;
        TextView tvSubtitle;
        View svgCheck;
        public ItemHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
            pbProgress = itemView.findViewById(R.id.pb_progress);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvSubtitle = itemView.findViewById(R.id.tv_subtitle);
            svgCheck = itemView.findViewById(R.id.svg_check);
        }
    }

    public static class SectionHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        public SectionHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }

    public interface ItemClickListener {
        void onItemClick(FCity city);
    }

    /**
     * Called after each filter result has been written into the list and the adapter notified.
     */
    public interface SearchResultListener {
        void onSearchResult();
    }

    @Override
    public Filter getFilter() {
        return mfilter;
    }

    public class NewFilter extends Filter {
        public SearchNavCityAdapter mAdapter;

        public NewFilter(SearchNavCityAdapter mAdapter) {
            super();
            this.mAdapter = mAdapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the filter's own thread: the shown list changes only in publishResults.
            List<FCity> filteredList = new ArrayList<>();
            List<FCity> unAvailableList = new ArrayList<>();

            FilterResults filterResults = new FilterResults();
            // The pattern is lower-cased and trimmed, and a city matches when its lower-cased name
            // contains it, so an empty or blank constraint matches every city. The constraint must
            // not be null.
            String filterPattern = constraint.toString().toLowerCase().trim();
            // Always searches the full list from the city service rather than the rows currently
            // shown, so a shorter query widens the result again.
            List<FCity> allcities = TipApplication.getTipApplication().cityService.getAllCities();
            for (FCity city : allcities) {
                if (city.getName().toLowerCase().contains(filterPattern)) {
                    if (city.isDownloadable())
                        filteredList.add(city);
                    else unAvailableList.add(city);
                }
            }
            // Downloadable matches come first and non-downloadable ones after, each group in the
            // service's order. For example, matches A (not downloadable), B and C give B, C, A. No
            // section markers are added here.
            filteredList.addAll(unAvailableList);
            filterResults.values = filteredList;
            filterResults.count = filteredList.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the contents in place, so the adapter and the caller keep the same list
            // object. setSearchResultListener must be called before filtering, since the listener
            // is invoked below without a null check.
            cities.clear();
            cities.addAll((List<FCity>) results.values);
            mAdapter.notifyDataSetChanged();
            mAdapter.searchResultListener.onSearchResult();
        }
    }

}
