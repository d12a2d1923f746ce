/*
 * Shows a list of collections as image cards in a RecyclerView. A tap on a card's image is posted
 * as an event on the application's shared bus, so this adapter starts no screen itself. Rows use
 * the card_see_do_root layout through SeeDoViewHolder. Binding reads the list passed to the
 * constructor by position, so the rows show exactly that list.
 */
package com.prilario.guides.app.activity.detail.seedoo;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.event.ClickCollectionEvent;
import com.prilario.guides.app.model.Collection;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.utils.FontUtils;

import java.util.ArrayList;

public class CollectionHomeAdapter extends RecyclerView.Adapter<SeeDoViewHolder> {

    private ArrayList<Collection> list;
    private Context context;
    FCity mFCity;

    public CollectionHomeAdapter(Context context, ArrayList<Collection> list, FCity mFCity) {
        this.list = list;
        this.context = context;
        this.mFCity = mFCity;
    }

    @Override
    public SeeDoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_see_do_root, parent, false);
        return new SeeDoViewHolder(root);
    }

    @Override
    public void onBindViewHolder(SeeDoViewHolder holder, int position) {
        Collection collection = list.get(position);
        holder.tvName.setText(collection.getName());
        FontUtils.setFont(holder.tvName, Typeface.BOLD);
        // A collection has no second line, so the sub-title is cleared and a reused row never
        // keeps earlier text.
        holder.tvSubName.setText("");
        // Only an image string containing "http" is loaded by Glide. A null image or any other
        // string gets the default drawable.
        if (collection.getImage() != null && collection.getImage().contains("http")) {
            Glide.with(context).load(collection.getImage())
                    .into(holder.imvCityThumb);
        } else {
            holder.imvCityThumb.setImageResource(R.drawable.img_default);
        }
        // The listener is set again on every bind, so a reused row's image always points at its
        // current position.
        holder.imvCityThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The collection is looked up at tap time with the position captured at bind.
                // Subscribers on the bus decide what the tap does.
                TipApplication.getTipApplication().getBus().post(new ClickCollectionEvent(list.get(position)));
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
