/*
 * Lists the places a traveller can arrive through. Each row shows the name of the place found by
 * its key in the application's PlaceService.
 */
package com.prilario.guides.app.activity.detail.tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.model.Place;
import com.prilario.guides.app.service.PlaceService;

import java.util.List;

public final class TransportArriveAdapter extends RecyclerView.Adapter<TransportArriveViewHolder> {

    /**
     * Place keys; they are resolved into places only when a row is bound.
     */
    List<String> places;
    PlaceService placeService;

    public TransportArriveAdapter(List<String> places) {
        this.places = places;
        // The shared PlaceService is fetched once per adapter and reused for every bind.
        placeService = TipApplication.getTipApplication().placeService;
    }

    @Override
    public int getItemCount() {

        // A null key list yields zero rows.
        if (places != null)
            return places.size();
        else return 0;
    }

    @Override
    public TransportArriveViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        View transportView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.transport_arrive_list_item, parent, false);
        return new TransportArriveViewHolder(transportView);
    }

    @Override
    public void onBindViewHolder(TransportArriveViewHolder holder, int position) {

        // Resolved again on every bind, so the places must already be loaded; this is why
        // ToolTransportActivity waits before creating this adapter.
        final Place place = placeService.getPlaceByKey(places.get(position));

        holder.tvTitle.setText(place.getName());

        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
}
