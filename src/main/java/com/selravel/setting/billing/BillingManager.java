/*
 * Wraps the Play Billing client in one shared instance that loads donation products and reacts to
 * purchases. queryProducts connects and fills two lists: one of one-time products and one of
 * subscriptions. Each list is filtered and ordered by a fixed id list. queryPurchases connects and
 * caches the user's current subscriptions. Purchase updates arrive through onPurchasesUpdated and
 * are signature-checked, then acknowledged or consumed depending on whether the id is among the
 * loaded one-time products; a single BillingCallback listener hears each outcome, and
 * confirmations or any found subscription call DonationUtils.markDonated.
 */
package com.selravel.setting.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.selravel.utils.DonationUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    private static BillingManager instance;
    private Context context;
    /**
     * Subscriptions found by the last queryPurchases; null until that query returns a list,
     * replaced wholesale on each query, and read by isPurchased.
     */
    public List<Purchase> subscriptions;
    /**
     * One-time products in inAppIds order; filled once by queryProducts and read by isNotPurchased
     * to choose between acknowledging and consuming.
     */
    public List<SkuDetails> inAppProducts;
    /**
     * Subscription products in subIds order, filled once by queryProducts.
     */
    public List<SkuDetails> subProducts;

    /**
     * Created lazily by queryProducts or queryPurchases, whichever runs first, with this object as
     * its purchase listener; the adapters use it directly to launch billing flows.
     */
    public BillingClient billingClient;
    /**
     * The only receiver of callbacks; every call site checks it for null first.
     */
    public BillingCallback listener;

    /**
     * Fixed id lists set in initProductIds; they serve both as the query lists and as the order
     * filters for the loaded products.
     */
    private List<String> inAppIds;
    private List<String> subIds;

    /**
     * Completion handler for consumeAsync in handlePurchase: response code 0 (OK) notifies the
     * listener and then records the donation, while any other code is ignored.
     */
    private ConsumeResponseListener acknowledgeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult result, String purchaseToken) {
            if (result.getResponseCode() == 0) {
                if (listener != null) {
                    listener.onPurchaseConfirmed();
                }
                DonationUtils.markDonated();
            }
        }
    };
    /**
     * The product lists always start empty here because no field is set before this runs, and the
     * id lists are built before any query can read them.
     */
    private BillingManager(Context context) {
        this.context = context;
        if (inAppProducts != null) {
            inAppProducts.clear();
        } else {
            inAppProducts = new ArrayList<>();
        }
        if (subProducts != null) {
            subProducts.clear();
        } else {
            subProducts = new ArrayList<>();
        }
        initProductIds();
    }

    /**
     * Double-checked locking creates the one instance; the Context from the first call is kept for
     * building the billing client and later arguments are ignored.
     */
    public static BillingManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager(context);
                }
            }
        }
        return instance;
    }

    // 订单更新回调
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Only an OK result with a non-null list is processed, each purchase on its own;
        // cancellations and errors produce no callback.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else {
            result.getResponseCode();
        }
    }

    // 处理订单数据
    private void handlePurchase(Purchase purchase) {
        // A purchase whose signed JSON fails verification is dropped with no callback.
        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
            return;
        }

        // Only the first product id of the purchase decides how it is handled.
        String productId = purchase.getSkus().get(0);
        // True when the id is not among the loaded one-time products, e.g.
        // donate_usd_0.99_per_month; also true for every id while inAppProducts is still empty.
        if (isNotPurchased(productId)) {
            // Pending purchases are left unacknowledged here.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Acknowledge the purchase
                com.android.billingclient.api.AcknowledgePurchaseResponseListener acknowledgeResponseListener = new com.android.billingclient.api.AcknowledgePurchaseResponseListener(){

                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                        if (result.getResponseCode() == 0) {
                            if (listener != null) {
                                listener.onPurchaseConfirmed();
                            }
                            DonationUtils.markDonated();
                        }
                    }
                };
                // An already acknowledged purchase gets no second call, so neither the listener
                // nor markDonated is triggered for it here.
                if (!purchase.isAcknowledged()) {
                    com.android.billingclient.api.AcknowledgePurchaseParams params = com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(params, acknowledgeResponseListener);
                }
            }
        } else {
            // Ids matching a loaded one-time product are consumed, which lets the same donation be
            // bought again; success runs acknowledgeListener.
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.consumeAsync(consumeParams, acknowledgeListener);
        }
    }

    // 验签
    private boolean verifySignature(String signedData, String signature) {
        String base64Key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        return PurchaseVerifier.verifyPurchase(base64Key, signedData, signature);
    }


    // 商品ID存起来
    private void initProductIds() {
        // This order is the order filterProducts returns products in, and so the order the
        // adapters show them.
        inAppIds = new ArrayList<>();
        subIds = new ArrayList<>();

        inAppIds.add("donate_usd_0.99");
        inAppIds.add("donate_usd_4.99");
        inAppIds.add("donate_usd_9.99");
        inAppIds.add("donate_usd_99.99");
        inAppIds.add("donate_usd_199.99");
        inAppIds.add("donate_usd_399.99");

        subIds.add("donate_usd_0.99_per_month");
        subIds.add("donate_usd_9.99_per_month");
        subIds.add("donate_usd_49.99_per_month");
        subIds.add("donate_usd_99.99_per_month");
    }

    // 格式化价格
    public String formatPrice(SkuDetails productDetails) {
        if (productDetails != null) {
            // Prices come in micros: 4990000 with code USD becomes 4.99, formatted with the device
            // locale's currency pattern, e.g. $4.99 in a US locale. A null product gives an empty
            // string.
            long amount = productDetails.getPriceAmountMicros();
            String currencyCode = productDetails.getPriceCurrencyCode();
            NumberFormat formatter = NumberFormat.getCurrencyInstance();
            formatter.setCurrency(Currency.getInstance(currencyCode));
            double price = amount / 1000000.0;
            return formatter.format(price);
        }
        return "";
    }

    // 双通道获取商品：0 为内购商品，其他为订阅商品
    public List<SkuDetails> getProducts(int type) {
        // Returns the stored list itself rather than a copy, so adapters reading it on every call
        // see products added after loading.
        if (type == 0) {
            return inAppProducts;
        } else {
            return subProducts;
        }
    }

    // 根据ID过滤需要的商品：1 为内购商品，其他为订阅商品
    public List<SkuDetails> filterProducts(List<SkuDetails> skuDetailsList, int type) {
        // The outer loop walks the wanted ids and the inner loop stops at the first matching
        // entry, so the result follows id-list order, holds each id at most once and drops unknown
        // ids; e.g. a response [donate_usd_9.99, donate_usd_0.99] yields [donate_usd_0.99,
        // donate_usd_9.99]. Null or empty input gives an empty list.
        List<SkuDetails> filterList = new ArrayList<>();
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            if (type == 1) {
                for (int i = 0, m = inAppIds.size(); i < m; i++) {
                    for (int j = 0, n = skuDetailsList.size(); j < n; j++) {
                        String id1 = skuDetailsList.get(j).getSku();
                        String id2 = inAppIds.get(i);
                        if (id1.equals(id2)) {
                            filterList.add(skuDetailsList.get(j));
                            break;
                        }
                    }
                }
            } else {
                for (int i = 0, m = subIds.size(); i < m; i++) {
                    for (int j = 0, n = skuDetailsList.size(); j < n; j++) {
                        String id1 = skuDetailsList.get(j).getSku();
                        String id2 = subIds.get(i);
                        if (id1.equals(id2)) {
                            filterList.add(skuDetailsList.get(j));
                            break;
                        }
                    }
                }
            }
        }

        return filterList;
    }

    // 查询商品数据
    public void queryProducts() {
        // The client is built once and shared with queryPurchases; pending purchases are enabled
        // and this object receives purchase updates.
        if (billingClient == null) {
            BillingClient.Builder bil = BillingClient.newBuilder(context);
            bil.enablePendingPurchases().setListener(this);
            billingClient = bil.build();
        }

        // A new connection attempt is made on every call; disconnection is ignored, so nothing
        // reconnects until the next query.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready.
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // One builder serves both queries: it is built here for one-time ids, then
                    // switched to subscription ids and type for the second query.
                    params.setSkusList(inAppIds).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                                // Filling only an empty list keeps repeated queryProducts calls
                                // from adding duplicates, and a repeat call then sends no
                                // onProductsLoaded for this list.
                                if (inAppProducts.size() == 0) {
                                    List<SkuDetails> filterList = filterProducts(list, 1);
                                    inAppProducts.addAll(filterList);
                                    if (listener != null) {
                                        listener.onProductsLoaded();
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    listener.onProductsLoadFailed();
                                }
                            }
                        }
                    });

                    params.setSkusList(subIds).setType(BillingClient.SkuType.SUBS);
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                                // Each list reports onProductsLoaded on its own, so a listener can
                                // get two calls for one queryProducts.
                                if (subProducts.size() == 0) {
                                    List<SkuDetails> filterList = filterProducts(list, 2);
                                    subProducts.addAll(filterList);
                                    if (listener != null) {
                                        listener.onProductsLoaded();
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    listener.onProductsLoadFailed();
                                }
                            }
                        }
                    });
                } else {
                    // A failed connection reports one failure and runs no query; after a good
                    // setup each product query reports its own failure, so one call can report
                    // two.
                    if (listener != null) {
                        listener.onProductsLoadFailed();
                    }
                }
            }
        });
    }

    // 回调
    public interface BillingCallback {
        /**
         * Sent after a successful acknowledge or consume, just before markDonated.
         */
        void onPurchaseConfirmed();
        /**
         * Sent after queryPurchases stores a subscription list.
         */
        void onPurchasesQueried();
        /**
         * Sent once for each product list that gets filled.
         */
        void onProductsLoaded();
        /**
         * Sent when setup or a product query fails.
         */
        void onProductsLoadFailed();
    }

    /**
     * Replaces any earlier listener; null silences all callbacks.
     */
    public void setListener(BillingCallback listener) {
        this.listener = listener;
    }

    // 校验商品是否需要订阅
    public boolean isNotPurchased(String sku) {
        // Returns false only for an id found among loaded one-time products; every other id,
        // including all ids while that list is empty, gives true.
        for (int i = 0, size = inAppProducts.size(); i < size; i++) {
            if (sku.equals(inAppProducts.get(i).getSku())) {
                return false;
            }
        }
        return true;
    }

    // 查询已订阅的商品
    public void queryPurchases()  {
        if (billingClient == null) {
            BillingClient.Builder bil = BillingClient.newBuilder(context);
            bil.enablePendingPurchases().setListener(this);
            billingClient = bil.build();
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Runs whatever the setup result code is; the synchronous query asks only for
                // subscriptions, so one-time donations never enter subscriptions.
                Purchase.PurchasesResult purchaseHistory = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                if (purchaseHistory != null && purchaseHistory.getPurchasesList() != null) {
                    subscriptions = purchaseHistory.getPurchasesList();
                    // Any stored subscription counts as a donation, whichever product it is.
                    if (subscriptions.size() > 0) {
                        DonationUtils.markDonated();
                    }
                    // Skipped when the result or its list is null, and subscriptions then keeps
                    // its previous value.
                    if (listener != null) {
                        listener.onPurchasesQueried();
                    }
                }
            }
        });
    }

    // 校验是否订阅了这个商品
    public boolean isPurchased(String inAppId) {
        // Matches only the first product id of each subscription; false before any successful
        // queryPurchases.
        if (subscriptions == null || subscriptions.size() == 0) {
            return false;
        } else {
            for (int i = 0; i < subscriptions.size(); i++) {
                if (inAppId.equals(subscriptions.get(i).getSkus().get(0))) {
                    return true;
                }
            }
            return false;
        }
    }
}
