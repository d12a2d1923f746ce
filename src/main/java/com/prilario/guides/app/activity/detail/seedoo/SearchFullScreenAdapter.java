/*
 * Lists search results full screen in one of two modes, fixed when the adapter is built: places
 * when a place list is passed, category entries otherwise. The isPlaces flag set in the
 * constructor picks which list binding, counting and ids read. It also picks the click route: a
 * place opens its detail screen, and a category opens the place tab for that category, both
 * through the Navigator. The loading flag and load-more listener are only stored and exposed here,
 * and the caller drives them.
 */
package com.prilario.guides.app.activity.detail.seedoo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.model.CategoryInfo;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.model.Place;
import com.prilario.guides.app.navigation.Navigator;

import java.util.List;

public class SearchFullScreenAdapter extends RecyclerView.Adapter<SeeDoViewHolder> {

    public boolean isLoading;
    public OnLoadMoreListener onLoadMoreListener;
    Navigator navigator;
    private List<Place> places;
    private List<CategoryInfo> categoryInfos;
    Activity context;
    /**
     * Only the list for the chosen mode is assigned, so the other list stays null for the
     * adapter's life.
     */
    boolean isPlaces = false;
    private int categoryType;
    FCity mFCity;

    public SearchFullScreenAdapter(Activity context, List<Place> places, List<CategoryInfo> categoryInfos, int categoryType, FCity mFCity, Navigator navigator) {
        // A non-null place list wins even when categories are also given, so an empty place list
        // still selects place mode and shows zero rows.
        if (places != null) {
            isPlaces = true;
            this.places = places;
        } else
            this.categoryInfos = categoryInfos;
        this.navigator = navigator;
        this.context = context;
        this.categoryType = categoryType;
        this.mFCity = mFCity;
    }

    public void setPlaces(List<Place> list) {
        this.places = list;
    }

    /**
     * Appends to the current place list in place. The adapter is not notified here, so the caller
     * has to tell the RecyclerView about the new rows.
     */
    public void addToList(List<Place> list) {
        this.places.addAll(list);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Only clears the flag. Nothing in this class sets isLoading to true.
     */
    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public SeeDoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_see_do_fullscreen_root2, parent, false);
        return new SeeDoViewHolder(root);

    }

    @Override
    public void onBindViewHolder(SeeDoViewHolder holder, int position) {
        if (isPlaces == true) {
            Place place = places.get(position);
            holder.tvSubName.setText(place.getCategoryName());
            holder.tvName.setText(place.getName());
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPlaceClicked(position);
                }
            });

        } else {
            CategoryInfo categoryInfo = categoryInfos.get(position);
            // An entry with no parent gets an empty sub-title, so a recycled row does not keep the
            // previous entry's parent name.
            if (categoryInfo.getParentName() != null)
                holder.tvSubName.setText(categoryInfo.getParentName());
            else
                holder.tvSubName.setText("");
            holder.tvName.setText(categoryInfo.getName());
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCategoryClicked(position);
                }
            });
        }
    }

    private void onPlaceClicked(int index) {
        // The label "place_search_clicked" travels with the request to the Navigator to mark where
        // the place was opened from.
        navigator.startPlaceDetailActivity(context, mFCity, places.get(index), "place_search_clicked");
    }

    private void onCategoryClicked(int index) {
        // The place tab is opened from the city and the category, with null for the second
        // argument.
        navigator.startPlaceTab(mFCity, null, categoryInfos.get(index));
    }

    @Override
    public int getItemCount() {
        // Only the active mode's list is counted, since the other one is null.
        return (isPlaces ? places.size() : categoryInfos.size());
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the item's _id string. RecyclerView uses it only when stable ids
        // are turned on.
        return (isPlaces ? places.get(position).get_id().hashCode() : categoryInfos.get(position).get_id().hashCode());

    }
}
