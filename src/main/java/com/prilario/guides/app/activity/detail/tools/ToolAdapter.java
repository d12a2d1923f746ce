/*
 * Feeds a RecyclerView with integer tool codes. Each row is inflated from item_tool_layout into a
 * ToolHolder, which draws itself for its code and routes taps to the single ToolClick passed at
 * construction. The code list is supplied afterwards through setToolsList.
 */
package com.prilario.guides.app.activity.detail.tools;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.R;

import java.util.List;

public final class ToolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ToolClick toolClick;
    public List<Integer> toolsList;

    /**
     * Keeps the given reference as is; nothing here tells the RecyclerView to rebind.
     */
    public final void setToolsList(List<Integer> list) {
        this.toolsList = list;
    }

    public ToolAdapter(ToolClick toolClick) {
        this.toolClick = toolClick;
    }

    @Override
    public int getItemCount() {
        // Until a list is set the adapter reports zero rows, so onBindViewHolder is not reached
        // with a null list.
        return this.toolsList != null ? this.toolsList.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ToolHolder) {
            ((ToolHolder) viewHolder).initView(this.toolsList.get(position).intValue(), this.toolClick);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ToolHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tool_layout, viewGroup, false));
    }

    public interface ToolClick {
        void toolClicked(int tool);
    }
}
