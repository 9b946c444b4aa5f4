package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play billing's listener of a ProductDetails query. */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
