/*
 * Shows places as full-width photo cards, with a loading row at the end while the next page is
 * fetched. A null entry in the list marks that loading row: getItemViewType maps it to the loading
 * layout and LoadingViewHolder, and every other entry to a SeeDoViewHolder. removeLoadingItem
 * drops the last entry whatever it is, so it has to follow addLoadingItem before addToList appends
 * a page. Tapping a photo opens the place's detail screen through the Navigator, which is built
 * from the stored activity if none was set.
 */
package com.prilario.guides.app.activity.detail.seedoo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.model.Place;
import com.prilario.guides.app.navigation.Navigator;

import java.util.ArrayList;
import java.util.List;

public class SeeDoFullScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public boolean isLoading;
    public OnLoadMoreListener onLoadMoreListener;
    Navigator navigator;
    private List<Place> list;
    Context context;
    Activity activity;
    private int categoryType;
    FCity mFCity;
    /**
     * View type values returned by getItemViewType and checked in onCreateViewHolder.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    boolean showLocation = false;

    public SeeDoFullScreenAdapter(Context context, List<Place> list, int categoryType, FCity mFCity, boolean showLocation) {
        // Copies the caller's list so the null loading marker and later pages never change it.
        this.list = new ArrayList<>();
        this.list.addAll(list);
        this.context = context;
        this.categoryType = categoryType;
        this.mFCity = mFCity;
        this.showLocation = showLocation;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setNavigator(Navigator navigator) {
        this.navigator = navigator;
    }

    public void setList(List<Place> list) {
        // Unlike the constructor this keeps the caller's list itself, so later loading rows and
        // pages are written into that list.
        this.list = list;
    }

    // a null entry is shown as the loading row
    public void addLoadingItem() {
        list.add(null);
    }

    public void removeLoadingItem() {
        // The index is last, so this must run right after addLoadingItem. On an empty list the
        // index is -1 and remove throws IndexOutOfBoundsException.
        int index = list.size() - 1;
        list.remove(index);
    }

    public void addToList(List<Place> list) {
        // Inserting at size() is the same as appending. If the loading row is still present it
        // ends up between the old and new places.
        this.list.addAll(this.list.size(), list);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_see_do_fullscreen_root, parent, false);
            return new SeeDoViewHolder(root);
        } else {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_loading_see_do_fullscreen_root, parent, false);
            return new LoadingViewHolder(root);
        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        // Loading rows have no fields to bind, so only place rows are filled in.
        if (holder1 instanceof SeeDoViewHolder) {
            SeeDoViewHolder holder = (SeeDoViewHolder) holder1;
            Place place = list.get(position);
            if(!showLocation)
                holder.tvSubName.setText(place.getCategoryName());
            else {
                // The distance string is computed once and cached on the place. With category
                // "Museum" and distance "2 km", the sub-title becomes "Museum -  2 km", with two
                // spaces after the dash.
                if(place.getStrDistance() == null)
                    place.calculateDistance();
                holder.tvSubName.setText(place.getCategoryName()+ " -  " +place.getStrDistance());
            }
            holder.tvName.setText(place.getName());
            if (place.getImage() != null) {
                // A reused row may come from a place without a photo, so the mask and the layout's
                // light text colour are put back.
                holder.imvCityFilter.setVisibility(View.VISIBLE);
                holder.tvName.setTextColor(TipApplication.getTipApplication().getApplicationContext().getResources().getColor(R.color.text_on_dark));
                holder.tvSubName.setTextColor(TipApplication.getTipApplication().getApplicationContext().getResources().getColor(R.color.text_on_dark));
                // Until the photo arrives the default image is shown. DiskCacheStrategy.ALL caches
                // both the downloaded original and the resized result.
                Glide.with(context).load(place.getImage())
                        .dontTransform()
                        .placeholder(context.getDrawable(R.drawable.img_default))
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.imvCityThumb);
            } else {
                // A photo still loading for the row's previous place is dropped, and resource id 0
                // clears the image. With no photo the mask is hidden and the text is given the
                // header colour so it stays readable.
                Glide.clear(holder.imvCityThumb);
                holder.imvCityThumb.setImageResource(0);
                holder.imvCityFilter.setVisibility(View.GONE);
                holder.tvName.setTextColor(TipApplication.getTipApplication().getApplicationContext().getResources().getColor(R.color.header_title));
                holder.tvSubName.setTextColor(TipApplication.getTipApplication().getApplicationContext().getResources().getColor(R.color.header_title));
            }
            // Only the photo, not the whole card, opens the place.
            holder.imvCityThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(position);
                }
            });

        }
    }


    /**
     * With no navigator set, one is made from the stored activity, so setActivity has to be called
     * first. The activity, not the constructor's context, starts the detail screen.
     */
    private void onItemClicked(int index) {
        if (navigator == null)
            navigator = new Navigator(activity);
        Place place = list.get(index);
        navigator.startPlaceDetailActivity(activity, mFCity, place, "place_in_list_clicked");

    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A list set to null by setList counts as empty instead of failing.
        return list == null ? 0 : list.size();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    @Override
    public long getItemId(int position) {
        // The loading row has no place, so it gets id 0. Places get the hash of their _id.
        if (list.get(position) != null)
            return list.get(position).get_id().hashCode();
        else return 0L;
    }


}
