package com.prilario.guides.app.activity.detail.tools;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.utils.FontUtils;

/**
 * Icon, title and text of one transport kind. The icon font is chosen per row by the adapter; the
 * text font is set once here.
 */
class TransportAroundViewHolder extends RecyclerView.ViewHolder {

    TextView tvIcon;
    TextView tvTitle;
    TextView tvText;

    public TransportAroundViewHolder(View itemView) {
        super(itemView);

        tvIcon = itemView.findViewById(R.id.tvIcon);
        tvTitle = itemView.findViewById(R.id.tvTitle);
        tvText = itemView.findViewById(R.id.tvText);
        FontUtils.setFont(tvTitle, 2);
        FontUtils.setFont(tvText);
    }
}
