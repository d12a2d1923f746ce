/*
 * Shows a city's highlighted places as image cards in a RecyclerView. A tap on a card's image
 * opens the place detail screen through the Navigator, with the CityActivity as the starting
 * screen. Both of these come from setters after construction and are used on tap without a null
 * check, so both setters need to be called before the first tap. Binding reads the list passed to
 * the constructor directly.
 */
package com.prilario.guides.app.activity.detail.seedoo;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.detail.CityActivity;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.model.Place;
import com.prilario.guides.app.navigation.Navigator;
import com.prilario.guides.app.utils.FontUtils;

import java.util.ArrayList;

public class SeeDoHomeAdapter extends RecyclerView.Adapter<SeeDoViewHolder> {

    private ArrayList<Place> list;
    Context mContext;
    FCity mFCity;
    Navigator navigator;
    CityActivity cityActivity;

    public SeeDoHomeAdapter(Context context, ArrayList<Place> list,  FCity mFCity) {
        this.list = list;
        this.mContext = context;
        this.mFCity = mFCity;
    }

    public void setNavigator(Navigator navigator){
        this.navigator = navigator;
    }

    public void setCityActivity(CityActivity cityActivity){
        this.cityActivity = cityActivity;
    }

    @Override
    public SeeDoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_see_do_root2, parent, false);
        return new SeeDoViewHolder(root);
    }

    @Override
    public void onBindViewHolder(SeeDoViewHolder holder, int position) {
        Place place = list.get(position);
        holder.tvName.setText(list.get(position).getName());
        // The name and the sub-title are both set bold here. This overrides the holder's default
        // of normal weight for the sub-title.
        FontUtils.setFont(holder.tvName, Typeface.BOLD);
        holder.tvSubName.setText(place.getCategoryName());
        FontUtils.setFont(holder.tvSubName, Typeface.BOLD);

        // Only strings containing "http" are fetched. Null or other values get the default
        // drawable directly.
        if (place.getImage() != null && place.getImage().contains("http")) {
            Glide.with(mContext).load(place.getImage())
                    .placeholder(mContext.getDrawable(R.drawable.img_default))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.imvCityThumb);
        } else {
            holder.imvCityThumb.setImageResource(R.drawable.img_default);
        }
        holder.imvCityThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label "place_special_clicked" is passed with the request to tell the
                // Navigator where the place was opened from.
                navigator.startPlaceDetailActivity(cityActivity, mFCity, list.get(position),"place_special_clicked");
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
