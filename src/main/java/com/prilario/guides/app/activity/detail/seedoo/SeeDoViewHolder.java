/*
 * Holds the views of one card row, looked up once when the row view is made so that adapters can
 * bind through fields instead of searching again. The default fonts are set here: normal for the
 * sub-title and bold for the name, and adapters may set them again. It also stores a select
 * listener that callers can supply.
 */
package com.prilario.guides.app.activity.detail.seedoo;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.utils.FontUtils;

public class SeeDoViewHolder extends RecyclerView.ViewHolder {
    public CardView cardView;
    public TextView tvSubName;
    public TextView tvName;
    public ImageView imvCityFilter;
    public ImageView imvCityThumb;
    SeeDoSelectListener seeDoSelectListener;

    public void setSeeDoSelectListener(SeeDoSelectListener seeDoSelectListener) {
        this.seeDoSelectListener = seeDoSelectListener;
    }

    public interface SeeDoSelectListener {
        void OnSeeDoPlaceSelected(int position);
    }


    public SeeDoViewHolder(View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.card_view);
        // The sub-title view is tvCityDistance. Adapters put a category, a parent name, or a
        // category with distance in it.
        tvSubName = itemView.findViewById(R.id.tvCityDistance);
        FontUtils.setFont(tvSubName, Typeface.NORMAL);
        tvName = itemView.findViewById(R.id.tvCityName);
        FontUtils.setFont(tvName, Typeface.BOLD);

        // The mask is the overlay that SeeDoFullScreenAdapter hides for places without a photo.
        // imvLogo holds the card's main image.
        imvCityFilter = itemView.findViewById(R.id.imvCityThumbMask);
        imvCityThumb = itemView.findViewById(R.id.imvLogo);

    }

}
