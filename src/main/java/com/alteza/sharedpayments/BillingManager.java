/*
 * Holds the activity, one billing client and the two caches for as long as the game keeps this
 * manager. isProductDetailsSupported picks the billing path. When it is true, callers use the
 * ProductDetails query and startInAppPurchase; otherwise they use the SkuDetails query and
 * startInAppPurchaseV4. Both launchers return the client's immediate BillingResult and attach the
 * game's payload to the flow as its account identifier.
 */
package com.alteza.sharedpayments;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

import java.util.Collections;
import java.util.List;

/**
 * Created by the game with its activity. Owns the billing client and the caches that the query
 * commands fill and the purchase commands read.
 */
public class BillingManager implements IBillingV4 {
    private final Activity activity;
    /**
     * Built from the activity with no further options; both launchers run their flows on that same
     * activity.
     */
    private final BillingClient billingClient;
    private final SkuCache skuCache = new SkuCache();
    private final ProductCache productCache = new ProductCache();

    public BillingManager(Activity activity) {
        this.activity = activity;
        this.billingClient = BillingClient.newBuilder(activity).build();
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    @Override
    public SkuCache getSkuCache() {
        return skuCache;
    }

    public ProductCache getProductCache() {
        return productCache;
    }

    /**
     * Only an OK response code for the PRODUCT_DETAILS feature counts. Any other code, such as an
     * unsupported feature, sends callers to the SkuDetails path.
     */
    public boolean isProductDetailsSupported() {
        return billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode()
                == BillingClient.BillingResponseCode.OK;
    }

    /** A subscription is bought through its first offer. */
    public BillingResult startInAppPurchase(ProductDetails productDetails, String developerPayload) {
        BillingFlowParams.ProductDetailsParams.Builder product = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        // In-app products come back with no subscription offers here, so they are launched without
        // an offer token.
        if (offers != null && !offers.isEmpty()) {
            product.setOfferToken(offers.get(0).getOfferToken());
        }
        return billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(product.build()))
                .setObfuscatedAccountId(developerPayload)
                .build());
    }

    @Override
    public BillingResult startInAppPurchaseV4(SkuDetails skuDetails, String developerPayload) {
        return billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(developerPayload)
                .build());
    }

    /**
     * Joins code and message as "code: message"; for example, a DEVELOPER_ERROR gives "5: Product
     * type must be set".
     */
    public static String UnityDebugMessage(BillingResult billingResult) {
        return billingResult.getResponseCode() + ": " + billingResult.getDebugMessage();
    }
}
