/*
 * Fills a grid with continent cards placed after a header row handed to HeaderAdapter. Adapter
 * position p shows continents[p - 1], and the item count is the continent count plus one for the
 * header. The constructor reads the window width and the grid and card dimensions once, and every
 * bind reuses them to set card margins and a height sized for two columns. Each bind also sets the
 * upper-cased name, the background colour, an optional web image and a click listener that
 * forwards the continent to the ItemClickListener.
 */
package com.prilario.guides.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilario.guides.app.R;
import com.prilario.guides.app.model.NavContinent;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.LayoutUtil;

import java.util.List;

public class SearchNavContinentAdapter extends HeaderAdapter {

    private Context context;
    private Object fragment;
    private List<NavContinent> continents;
    private ItemClickListener itemClickListener;

    private int windowWidth;
    private int gridPadding;
    private int gridItemPadding;
    private int cardInset;
    private int cardHorizontalMargin;
    private int cardVerticalMargin;

    public SearchNavContinentAdapter(Object fragment, Context context, View headerView, List<NavContinent> continents) {
        super(headerView);
        this.fragment=fragment;
        this.context = context;
        this.continents = continents;

        // Cached at construction, so a later change in window width does not resize cards until a
        // new adapter is built.
        windowWidth = LayoutUtil.getWindowWidth(context);
        gridPadding = context.getResources().getDimensionPixelSize(R.dimen.grid_padding);
        gridItemPadding = context.getResources().getDimensionPixelSize(R.dimen.grid_item_padding);

        final int cardElevation = context.getResources().getDimensionPixelSize(R.dimen.elevation_cardview);
        final int cardRadius = context.getResources().getDimensionPixelSize(R.dimen.radius_cardview);
        cardInset = LayoutUtil.cardVerticalInset(cardElevation, cardRadius);
        // Each margin is gridItemPadding less the inset LayoutUtil derives from elevation and
        // radius. The vertical inset is also kept in cardInset because setItemHeight adds it twice
        // to each row.
        cardHorizontalMargin = gridItemPadding - LayoutUtil.cardHorizontalInset(cardElevation, cardRadius);
        cardVerticalMargin = gridItemPadding - cardInset;

    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_search_continent, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header arrives already built, so only content rows need binding and getContinent
        // never receives position 0.
        if (holder instanceof ItemHolder) {
            bindItemHolder((ItemHolder) holder, position);
        }
    }

    private void bindItemHolder(ItemHolder holder, int position) {
        NavContinent continent = getContinent(position);

        holder.tvName.setText(continent.getName().toUpperCase());
        FontUtils.setFont(holder.tvName, 2);

        // parseColor throws IllegalArgumentException for a string it cannot read, so getColor must
        // hold a value such as "#RRGGBB".
        holder.cardView.setCardBackgroundColor(Color.parseColor(continent.getColor()));

        // A recycled card drops the image, or the pending load, of the continent it showed before
        Glide.clear(holder.ivPhoto);
        holder.ivPhoto.setImageDrawable(null);
        //Load continent image if it exists
        if (continent.getImage() != null) {
            // Only values containing "http" are loaded; otherwise the photo stays empty after the
            // clear above.
            boolean imageIsUrl = continent.getImage().contains("http");
            if (imageIsUrl) {
                Glide.with(context)
                        .load(continent.getImage())
                        .into(holder.ivPhoto);
            }
        }

        applyItemMargins(holder);
        setItemHeight(holder.itemView);

        bindClickListener(continent, holder);

        checkFragmentAdded(holder, continent);
    }

    private void applyItemMargins(ItemHolder holder) {
        RecyclerView.LayoutParams lp =
                (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // The row's existing layout params are changed in place on every bind, so a recycled row
        // gets its margins set again.
        lp.setMargins(cardHorizontalMargin, cardVerticalMargin,
                cardHorizontalMargin, cardVerticalMargin);

    }

    private void setItemHeight(View view) {
        // Width is split into two columns after removing the outer grid padding on both sides and
        // four item paddings. Example: width 1080, gridPadding 16 and gridItemPadding 8 give
        // content 1048, item space 32, item width 508 and image height 304 (508 × 0.6 truncated).
        // With cardInset 4, the row is 312 pixels tall.
        int contentWidth = windowWidth - gridPadding * 2;
        int itemSpace = gridItemPadding * 4;
        int itemWidth = (contentWidth - itemSpace) / 2;
        double itemHeight = itemWidth * 0.6;

        view.getLayoutParams().height = (int) itemHeight + cardInset * 2;
    }

    private void bindClickListener(NavContinent navContinent, ItemHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(navContinent);
                }
            }
        });
    }

    private void checkFragmentAdded(ItemHolder holder, NavContinent continent) {
        // Checking if Fragment is added (attached to activity)
        ((Fragment) fragment).isAdded();
    }

    private NavContinent getContinent(int position) {
        // Subtracts one for the header row, so only positions 1 through continents.size() are
        // valid.
        return continents.get(position-1);
    }

    @Override
    public int getItemCount() {
        // Adds one for the header at position 0.
        return continents.size() + 1;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;
        TextView tvName;
        CardView cardView;

        public ItemHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.city_card_holder);
            tvName = itemView.findViewById(R.id.tv_name);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
        }

    }

    public interface ItemClickListener {
        void onItemClick(NavContinent continent);
    }
}
