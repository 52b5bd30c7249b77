/*
 * Backs a RecyclerView of one-time donation buttons from BillingManager's one-time product list
 * (getProducts(0)). Each button shows the formatted price. Tapping it launches the Play purchase
 * flow for that product with the adapter's Context cast to an Activity, and the result returns
 * through BillingManager.onPurchasesUpdated.
 */
package com.selravel.setting.donate;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.selravel.setting.billing.BillingManager;

import kjv.offline.holy.bible.king.james.R;

public class DonateTopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;

    public DonateTopAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Counts the shared list live, so items appear once queryProducts fills it.
        return BillingManager.getInstance(context).getProducts(0).size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders here.
        bindHolder((TopViewHolder) holder, position);
    }

    class TopViewHolder extends RecyclerView.ViewHolder {
        public Button button;
        public TopViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.mBtn);
        }
    }

    /**
     * A null holder is ignored; position must lie within the current list or get throws.
     */
    public void bindHolder(TopViewHolder holder, final int position) {
        if (holder == null) {
            return;
        }
        holder.button.setText(BillingManager.getInstance(context)
                .formatPrice(BillingManager.getInstance(context)
                        .getProducts(0).get(position)));
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product is read again by its bound position at click time; no purchased
                // check is made, since these products are consumed after purchase and can be
                // bought again.
                SkuDetails productDetails = BillingManager.getInstance(context)
                        .getProducts(0).get(position);
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSkuDetails(productDetails)
                        .build();
                BillingManager.getInstance(context).billingClient.launchBillingFlow((Activity) context, params);
            }
        });
    }

    public TopViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflate = LayoutInflater.from(context);
        return new TopViewHolder(inflate.inflate(R.layout.item_donate_top, null));
    }

}
