/*
 * Backs a list of subscription buttons from BillingManager's subscription list (getProducts(2)).
 * Each row shows the monthly price, or a gray finished state when isPurchased finds the id among
 * the cached subscriptions. Tapping an unsubscribed row starts the Play purchase flow, whose
 * result returns through BillingManager.onPurchasesUpdated. The adapter's Context must be an
 * Activity, since it is cast to one to launch the flow.
 */
package com.selravel.setting.donate;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.selravel.setting.billing.BillingManager;

import kjv.offline.holy.bible.king.james.R;

public class DonateAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the row most recently created or recycled, and is reset at the start of each getView.
     */
    private ButtonHolder holder;

    class ButtonHolder {
        Button button;
    }

    public DonateAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Read live on each call, so the count follows the shared list as it fills.
        return BillingManager.getInstance(context).getProducts(2).size();
    }

    @Override
    public Object getItem(int position) {
        return BillingManager.getInstance(context).getProducts(2).get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are inflated once and then reuse their Button lookup through the view tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from( context );
            convertView = inflater.inflate(R.layout.item_bottom_donate, parent, false);
            holder = new ButtonHolder();
            holder.button = convertView.findViewById(R.id.bottom_btn);
            convertView.setTag(holder);
        } else {
            holder = (ButtonHolder) convertView.getTag();
        }
        SkuDetails productDetails = BillingManager.getInstance(context).getProducts(2).get(position);
        if (productDetails != null) {
            if (BillingManager.getInstance(context).isPurchased(productDetails.getSku())) {
                holder.button.setBackgroundResource(R.drawable.donate_bottom_btn_bg_gray);
                holder.button.setText(R.string.donate_text_4);
            } else {
                holder.button.setBackgroundResource(R.drawable.donate_bottom_btn_bg);
                // The text is the formatted price plus a fixed /Month suffix, e.g. $0.99/Month.
                holder.button.setText(String.format("%s/Month", BillingManager.getInstance(context).formatPrice(productDetails)));
            }
        }
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Product and state are looked up again at click time, so a subscription cached
                // after binding blocks a second purchase.
                SkuDetails productDetails = BillingManager.getInstance(context).getProducts(2).get(position);
                if (BillingManager.getInstance(context).isPurchased(productDetails.getSku())) {
                    return;
                }
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSkuDetails(productDetails)
                        .build();
                BillingManager.getInstance(context).billingClient.launchBillingFlow((Activity) context, params);
            }
        });
        return convertView;
    }
}
