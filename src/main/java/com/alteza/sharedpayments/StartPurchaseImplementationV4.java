/*
 * Starts a purchase from SkuDetails that an earlier SKU query has cached, and reports success or
 * the billing error to the handler.
 */
package com.alteza.sharedpayments;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

final class StartPurchaseImplementationV4 {
    public static void startInAppPurchase(BillingManager billingManager, IUnityAndroidStartPurchaseHandler handler, String sku, String developerPayload) {
        // A null result means the SKU was not part of the last successful query, or no query has
        // completed yet. In that case DEVELOPER_ERROR is reported and no purchase is started.
        SkuDetails skuDetails = billingManager.getSkuCache().get(sku);
        if (skuDetails == null) {
            Log.e("Unity", "Failed to find sku: " + sku);
            handler.startInAppPurchaseError(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "Sku not cached " + sku);
            return;
        }

        BillingResult billingResult = billingManager.startInAppPurchaseV4(skuDetails, developerPayload);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            handler.startInAppPurchaseSuccess();
        } else {
            handler.startInAppPurchaseError(billingResult.getResponseCode(), BillingManager.UnityDebugMessage(billingResult));
        }
    }
}
