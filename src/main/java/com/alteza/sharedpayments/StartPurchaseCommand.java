/*
 * Starts a purchase for a product id and reports the outcome to the handler. When the billing
 * manager does not support ProductDetails, the whole request goes to the SkuDetails path in
 * StartPurchaseImplementationV4. Otherwise the id is looked up in the ProductCache, and the
 * billing manager's result code becomes either the success callback or the error callback.
 */
package com.alteza.sharedpayments;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

public class StartPurchaseCommand {
    final BillingManager billingManager;
    final IUnityAndroidStartPurchaseHandler handler;

    public StartPurchaseCommand(BillingManager billingManager, IUnityAndroidStartPurchaseHandler handler) {
        this.billingManager = billingManager;
        this.handler = handler;
    }

    public void startInAppPurchase(String sku, String developerPayload) {
        // Fall back to the SkuDetails flow when ProductDetails isn't supported
        if(!billingManager.isProductDetailsSupported()) {
            StartPurchaseImplementationV4.startInAppPurchase(billingManager, handler, sku, developerPayload);
            return;
        }

        // Product details must already be cached. On a miss, DEVELOPER_ERROR is reported and
        // billing is never called.
        ProductDetails productDetails = billingManager.getProductCache().get(sku);
        if (productDetails == null) {
            Log.e("Unity", "Failed to find sku: " + sku);
            handler.startInAppPurchaseError(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "Sku not cached " + sku);
            return;
        }

        BillingResult billingResult = billingManager.startInAppPurchase(productDetails, developerPayload);
        // Success here reflects only the BillingResult that billingManager.startInAppPurchase
        // returns.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            handler.startInAppPurchaseSuccess();
        } else {
            handler.startInAppPurchaseError(billingResult.getResponseCode(), BillingManager.UnityDebugMessage(billingResult));
        }
    }
}
