/*
 * Base list adapter that reserves position 0 for one fixed header view and leaves every later row
 * to the subclass's createItemHolder.
 */
package com.prilario.guides.app.activity.filter;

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
        // Type 0 comes only from position 0, so the single header view is wrapped in one holder
        // and never attached twice.
        if (viewType == 0) {
            return new HeaderHolder(headerView);
        }
        return createItemHolder(parent);
    }

    abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent);

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }
}
