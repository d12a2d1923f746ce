/*
 * Holds the views of one card_subscription row, looked up once per inflated row. Each view gets a
 * font with a style index (0, 1 or 2), so binding only has to set text.
 */
package com.prilario.guides.app.activity.subscription;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.utils.FontUtils;

public class SubscriptionViewHolder extends RecyclerView.ViewHolder {

    public TextView tvName;
    public TextView tvPrice;
    public TextView tvPriod;
    public TextView tvFeatures;
    public Button btBuy;

    public SubscriptionViewHolder(View itemView) {
        super(itemView);
        // The field names do not match the view ids: tvName is the view with id tvCard, tvPrice is
        // tvName, and tvPriod is tvPrice.
        tvName = itemView.findViewById(R.id.tvCard);
        FontUtils.setFont(tvName, 1);
        tvPrice = itemView.findViewById(R.id.tvName);
        FontUtils.setFont(tvPrice, 2);
        tvPriod = itemView.findViewById(R.id.tvPrice);
        FontUtils.setFont(tvPriod, 1);
        tvFeatures = itemView.findViewById(R.id.tvFeatures);
        FontUtils.setFont(tvFeatures, 0);
        btBuy = itemView.findViewById(R.id.bt_buy);
        FontUtils.setFont(btBuy, 2);
    }
}
