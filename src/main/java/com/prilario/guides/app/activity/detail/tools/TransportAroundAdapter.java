/*
 * Lists the ways to get around a city, one row per TransportInfo in the list it is given. Each
 * row's icon and name come from the TransportInfo, and its description comes from the around map
 * entry keyed by that info's id.
 */
package com.prilario.guides.app.activity.detail.tools;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.model.TransportInfo;
import com.prilario.guides.app.model.TransportItem;
import com.prilario.guides.app.utils.FontAwesomeManager;
import com.prilario.guides.app.utils.MapIconsManager;

import java.util.List;
import java.util.Map;

public final class TransportAroundAdapter extends RecyclerView.Adapter<TransportAroundViewHolder> {

    /**
     * Row count and order come from transports, and around only supplies description text.
     */
    List<TransportInfo> transports;
    Map<String, TransportItem> around;

    public TransportAroundAdapter(Map<String, TransportItem> around, List<TransportInfo> transports) {
        this.around = around;
        this.transports = transports;

    }

    @Override
    public int getItemCount() {

        // A null list yields zero rows instead of failing.
        if (transports != null)
            return transports.size();
        else return 0;
    }

    @Override
    public TransportAroundViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        final View transportView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transport_around_list_item, parent, false);
        return new TransportAroundViewHolder(transportView);
    }

    @Override
    public void onBindViewHolder(TransportAroundViewHolder holder, int position) {


        final TransportInfo transportInfo = transports.get(position);
        // Expects every listed id to be a key in around; ToolTransportActivity builds the list
        // only from ids present in the map.
        TransportItem transportItem = around.get(transportInfo.get_id());

        // The icon string goes through Html.fromHtml, so markup or entities in it turn into the
        // text that is displayed.
        holder.tvIcon.setText(Html.fromHtml(transportInfo.getIcon()));

        // Icon text containing "xe" gets the MapIconsManager font, and anything else gets the
        // FontAwesome font.
        if (transportInfo.getIcon().contains("xe"))
            MapIconsManager.setFont(holder.tvIcon);
        else
            FontAwesomeManager.setFont(holder.tvIcon, false);


        holder.tvTitle.setText(transportInfo.getName());
        holder.tvText.setText(transportItem.getDesc());
    }
}
