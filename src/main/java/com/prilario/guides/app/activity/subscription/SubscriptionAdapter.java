/*
 * RecyclerView adapter listing Subscription plans for SubscriptionsActivity. Each row shows the
 * name, the price with a fixed currency suffix, the period and the features. Its buy button opens
 * CheckoutActivity for that plan through the activity's startActivityForResult, so the checkout
 * result returns to SubscriptionsActivity.onActivityResult.
 */
package com.prilario.guides.app.activity.subscription;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.model.Subscription;

import java.util.List;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionViewHolder> {

    private List<Subscription> list;

    /**
     * Only swaps the list reference; existing rows refresh only after the caller notifies the
     * adapter.
     */
    public void setList(List<Subscription> list) {
        this.list = list;
    }

    SubscriptionsActivity subscriptionsActivity;

    public SubscriptionAdapter(SubscriptionsActivity subscriptionsActivity, List<Subscription> list) {
        this.list = list;
        this.subscriptionsActivity = subscriptionsActivity;
    }

    @Override
    public SubscriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subscription, parent, false);
        return new SubscriptionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SubscriptionViewHolder holder, final int position) {
        Subscription subscription = list.get(position);
        holder.tvName.setText(subscription.getName());
        holder.tvPrice.setText(subscription.getPrice()+"تومان ");
        holder.tvPriod.setText(subscription.getPeriod());
        holder.tvFeatures.setText(subscription.getFeatures());
        holder.btBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured here is the one at bind time, and it is used to pick the
                // plan from the list.
                onItemClicked(position);
            }
        });
    }

    private void onItemClicked(int position) {
        Intent new_intent = CheckoutActivity.createIntent(subscriptionsActivity);
        // The whole Subscription is passed as a Serializable extra under the key CheckoutActivity
        // reads.
        new_intent.putExtra("KEY_INTENT_SUBSCRIPTION", list.get(position));
        subscriptionsActivity.startActivityForResult(new_intent, 0);
        subscriptionsActivity.overridePendingTransition(R.anim.activity_enter_back, R.anim.activity_exit_back);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is the int hash of get_id() widened to long, so get_id() must be non-null.
        return list.get(position).get_id().hashCode();
    }

}
