/*
 * Wraps the Play Billing client for two subscription products. The constructor builds the client
 * with this object as purchase listener and connects, and a successful setup triggers
 * queryPurchases, which loads product details into a shared list that launchPurchaseFlow later
 * indexes by position. Purchases reported back through onPurchasesUpdated go to verifySubPurchase,
 * which acknowledges completed ones and, once acknowledgement succeeds, reports the value 1 to the
 * BillingUpdatesListener.
 */
package com.prisabex.tahlil.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;
import com.prisabex.tahlil.R;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    private final BillingClient billingClient;
    private final Context context;
    private final BillingUpdatesListener billingUpdatesListener;
    /**
     * Filled by queryPurchases two seconds after a successful details query and empty until then,
     * so launchPurchaseFlow needs a position below its current size.
     */
    private final List<ProductDetails> productDetailsList;
    private final Handler handler;

    public BillingManager(Context context, BillingUpdatesListener billingUpdatesListener) {
        this.context = context;
        this.billingUpdatesListener = billingUpdatesListener;
        productDetailsList = new ArrayList<>();
        // The no-argument Handler binds to the Looper of the constructing thread, so the manager
        // must be created on a thread that has one, such as the main thread.
        handler = new Handler();

        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();

        startServiceConnectionIfNeeded();
    }

    private void startServiceConnectionIfNeeded() {
        if (!billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Product details are requested only after a setup result of OK; any other
                        // result leaves the product list empty.
                        queryPurchases();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A null purchase list or a non-OK code, such as a user cancellation, produces no callback
        // to the listener.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                verifySubPurchase(purchase);
            }
        }
    }

    private void handlePurchase() {
        // The listener always receives 1, whichever of the two products was bought.
        int purchaseValue = 1;
        billingUpdatesListener.onPurchasesUpdated(purchaseValue);
    }

    public void queryPurchases() {
        // Both product ids come from string resources, so changing the subscriptions means editing
        // those resources, not this code.
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(context.getString(R.string.sub_sku_month))
                .setProductType(BillingClient.ProductType.SUBS)
                .build(), QueryProductDetailsParams.Product.newBuilder()
                .setProductId(context.getString(R.string.sub_sku_year))
                .setProductType(BillingClient.ProductType.SUBS)
                .build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            if (!productDetailsList.isEmpty()) {
                this.productDetailsList.clear();
                // The clear happens at once but the refill is posted to the handler two seconds
                // later, so for that interval the list is empty.
                handler.postDelayed(() -> this.productDetailsList.addAll(productDetailsList),2000);

            }
        });
    }

    public void launchPurchaseFlow(int position) {
        // Position indexes the list in the order the library returned the details, which the code
        // does not tie to the month and year ids.
        ProductDetails productDetails = productDetailsList.get(position);
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                .build());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        // The context passed to the constructor must be an Activity for this cast to succeed.
        billingClient.launchBillingFlow((Activity) context, billingFlowParams);
    }

    void verifySubPurchase(Purchase purchases) {
        // Pending and unspecified purchases return here with no acknowledgement and no listener
        // callback.
        if (purchases.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchases.getPurchaseToken())
                .build();
        // handlePurchase runs only inside this callback, so the listener hears of a purchase only
        // after its acknowledgement returns OK.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                handlePurchase();
            }
        });
    }

    public interface BillingUpdatesListener {
        void onPurchasesUpdated(int purchaseValue);
    }
}
