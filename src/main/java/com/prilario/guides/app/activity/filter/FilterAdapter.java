/*
 * Shows the filter header as row 0 and one row per subcategory after it. Each row shows its name
 * and the city's place count, or a check mark instead of the count when the filter already holds
 * that subcategory. A tap passes the row's subcategory to the listener set by
 * setSubCategoryClickListener; the adapter itself changes no selection.
 */
package com.prilario.guides.app.activity.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.common.pojo.PoiFilter;
import com.prilario.guides.app.model.CategoryInfo;
import com.prilario.guides.app.utils.FontUtils;

import java.util.List;

public class FilterAdapter extends HeaderAdapter {
    private CategoryInfo category;
    private List<CategoryInfo> subCategories;
    private PoiFilter poiFilter;
    private Context context;
    private SubCategoryClickListener subCategoryClickListener;

    /**
     * Keeps the list and filter it is given, so edits the activity makes to them appear after
     * notifyDataSetChanged.
     */
    public FilterAdapter(Context context, View headerView, List<CategoryInfo> subCategories, PoiFilter poiFilter) {
        super(headerView);
        this.context = context;
        this.subCategories = subCategories;
        this.poiFilter = poiFilter;

    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new ItemHolder(layoutInflater.inflate(R.layout.item_subcategory_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header holder is skipped because its content is set up by the activity.
        if (holder instanceof ItemHolder)
            bindItemHolder((ItemHolder) holder, getSubCategory(position));
    }
    /**
     * The click listener is replaced on every bind, so a recycled row reports the subcategory it
     * now shows.
     */
    private void bindItemHolder(final ItemHolder itemHolder, final CategoryInfo subCategory) {
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(subCategoryClickListener != null){
                    subCategoryClickListener.onSubCategoryClick(v, subCategory);
                }
            }
        });

        itemHolder.tvSubCategoryName.setText(subCategory.getName());
        FontUtils.setFont(itemHolder.tvSubCategoryName);
        FontUtils.setFont(itemHolder.tvSubCategoryCount);
        // The count is looked up in the city's count map by the subcategory's id.
        itemHolder.tvSubCategoryCount.setText("" + String.valueOf(poiFilter.getCity().getCcount().get(subCategory.get_id())));
        // The check mark and the count are never shown together.
        if (poiFilter.getSubCategories().contains(subCategory)) {
            itemHolder.ivSubCategorySelected.setVisibility(View.VISIBLE);
            itemHolder.tvSubCategoryCount.setVisibility(View.GONE);
        } else {
            itemHolder.ivSubCategorySelected.setVisibility(View.GONE);
            itemHolder.tvSubCategoryCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shifts by one for the header: position 1 is list index 0.
     */
    private CategoryInfo getSubCategory(int position) {
        return subCategories.get(position -1);
    }

    @Override
    public int getItemCount() {
        // One extra row for the header; an empty list still shows the header alone.
        return subCategories.size() + 1;
    }
    public void setSubCategoryClickListener(SubCategoryClickListener listener){
        this.subCategoryClickListener = listener;
    }
    public interface SubCategoryClickListener{
        void onSubCategoryClick(View view, CategoryInfo subCategory);
    }

    public class ItemHolder extends RecyclerView.ViewHolder{

        TextView tvSubCategoryName ;
        TextView tvSubCategoryCount;
        ImageView ivSubCategorySelected;

        public ItemHolder(View itemView) {
            super(itemView);
            tvSubCategoryName = itemView.findViewById(R.id.tv_subCategory_name);
            tvSubCategoryCount = itemView.findViewById(R.id.tv_subCategory_count);
            ivSubCategorySelected = itemView.findViewById(R.id.iv_subCategory_selected);

        }
    }
}
