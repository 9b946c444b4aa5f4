package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for Google Play's billing library and the Play Store's billing service behind it. It
 * answers queries from the small Catalogue beside it and answers on the calling thread. Nothing
 * is ever paid: launchBillingFlow answers USER_CANCELED unless purchasesPaid is set.
 */
public class BillingClient {

    /** True makes this stand-in behave as a store too old for ProductDetails. */
    public static boolean storeIsOld = false;
    /** True makes launchBillingFlow answer OK, as if the user had paid. Only tests set it. */
    public static boolean purchasesPaid = false;

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String PRODUCT_DETAILS = "fff";
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
    }

    public static final class Builder {
        private Builder() {}

        /**
         * Builds with no purchases-updated listener and with nothing to connect. Play's build()
         * throws IllegalArgumentException when no listener is set, and its calls need
         * startConnection first.
         */
        public BillingClient build() {
            return new BillingClient();
        }
    }

    private BillingClient() {}

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public BillingResult isFeatureSupported(String feature) {
        boolean supported = FeatureType.PRODUCT_DETAILS.equals(feature) && !storeIsOld;
        return supported ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature " + feature + " not supported");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (params.type == null) {
            listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "SKU type must be set"), null);
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (JSONObject entry : Catalogue.find(params.type, params.skus)) {
            found.add(new SkuDetails(entry));
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            if (product.type == null) {
                listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Product type must be set"), new ArrayList<ProductDetails>());
                return;
            }
            for (JSONObject entry : Catalogue.find(product.type, Collections.singletonList(product.id))) {
                found.add(new ProductDetails(entry));
            }
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    /**
     * Ignores the activity and shows no purchase screen. In Play's library, OK here only means the
     * flow opened; the user's payment or cancellation comes later through the purchases-updated
     * listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i("BillingClient", "launchBillingFlow " + params.productIds() + " for " + params.obfuscatedAccountId);
        return purchasesPaid ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled");
    }
}
