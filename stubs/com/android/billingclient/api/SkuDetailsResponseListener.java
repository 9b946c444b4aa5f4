package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play billing's listener of a SkuDetails query. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
