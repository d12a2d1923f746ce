/*
 * Holds the title view of one arrive row and applies its font once at creation, so a rebind only
 * changes the text.
 */
package com.prilario.guides.app.activity.detail.tools;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.utils.FontUtils;

class TransportArriveViewHolder extends RecyclerView.ViewHolder {

    TextView tvTitle;

    public TransportArriveViewHolder(View itemView) {
        super(itemView);

        tvTitle = itemView.findViewById(R.id.tvTitle);
        FontUtils.setFont(tvTitle);

    }
}
