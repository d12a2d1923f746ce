/*
 * Reserves adapter position 0 for a header view passed in at construction and leaves all other
 * rows to subclasses. That position gets type 0 and a HeaderHolder wrapping the single header
 * view; every other position gets type 1 and a holder from createContentViewHolder.
 */
package com.prilario.guides.app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected View headerView;

    public HeaderAdapter(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new HeaderHolder(headerView);
        }
        return createContentViewHolder(parent);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * Subclasses must count the header in getItemCount and read their data at position minus one.
     */
    abstract RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent);

    public static class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View headerView) {
            super(headerView);
        }

    }
}
