package com.prilario.guides.app.activity.detail.seedoo;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The loading footer row of SeeDoFullScreenAdapter; it holds no data.
 */
class LoadingViewHolder extends RecyclerView.ViewHolder {

    public LoadingViewHolder(View itemView) {
        super(itemView);
    }
}
