package com.alteza.sharedpayments;

/**
 * Implemented by the game: receives the outcome of starting a purchase.
 */
public interface IUnityAndroidStartPurchaseHandler {
    void startInAppPurchaseSuccess();
    void startInAppPurchaseError(int responseCode, String message);
}
