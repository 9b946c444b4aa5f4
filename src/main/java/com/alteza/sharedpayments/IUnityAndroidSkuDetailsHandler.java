package com.alteza.sharedpayments;

/**
 * Implemented by the game: receives the answer to a product details query.
 */
public interface IUnityAndroidSkuDetailsHandler {
    void skuDetailsResponse(String json);
    void skuDetailsError(int responseCode, String message);
}
