/*
 * Lets a billing manager start a purchase from SkuDetails and a developer payload, and exposes the
 * SkuCache that the V4 query and purchase code share.
 */
package com.alteza.sharedpayments;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

interface IBillingV4 {
    BillingResult startInAppPurchaseV4(SkuDetails skuDetails, String developerPayload);
    SkuCache getSkuCache();
}
