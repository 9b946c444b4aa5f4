/*
 * Answers the game's product query on whichever billing path the device supports. On the
 * ProductDetails path, the newline-separated ids become one query with a shared product type. The
 * asynchronous listener passes a failing code to the handler's error method. On success it fills
 * the product cache and then sends the JSON array built by productDetailsToJson. The cache must be
 * filled before the game starts a purchase of those products.
 */
package com.alteza.sharedpayments;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries product details for a list of ids and caches them for StartPurchaseCommand. The answer is
 * JSON with the keys of the SkuDetails path, wherever ProductDetails holds the value.
 */
public class GetSkuDetailsCommand {
    final BillingManager billingManager;
    final IUnityAndroidSkuDetailsHandler handler;

    public GetSkuDetailsCommand(BillingManager billingManager, IUnityAndroidSkuDetailsHandler handler) {
        this.billingManager = billingManager;
        this.handler = handler;
    }

    /**
     * skuList holds one id per line. An empty string still yields one product with an empty id,
     * since split returns the whole string.
     */
    public void querySkuDetailsAsync(int itemType, String skuList) {
        // Fall back to the SkuDetails flow when ProductDetails isn't supported
        if (!billingManager.isProductDetailsSupported()) {
            GetSkuDetailsImplementationV4.querySkuDetailsAsync(billingManager, handler, itemType, skuList);
            return;
        }

        Log.d("Unity", "queryProductDetailsAsync: " + itemType + ", " + skuList);
        // As on the SkuDetails path, 1 is in-app, 2 is subscriptions, and any other value leaves
        // the type unset.
        String productType = null;
        switch (itemType) {
            case 1:
                productType = BillingClient.ProductType.INAPP;
                break;
            case 2:
                productType = BillingClient.ProductType.SUBS;
                break;
        }

        // Every product shares the same type. Ids the store doesn't know, or ids of the other
        // type, can be missing from the answer, so the JSON may be shorter than the list.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : skuList.split("\n")) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(productType).build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingManager.getBillingClient().queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                Log.d("Unity", "onProductDetailsResponse: " + billingResult.getResponseCode() + ": " + billingResult.getDebugMessage());

                // On failure the code is passed twice, as the int and inside the message; for
                // example, skuDetailsError(5, "5: Product type must be set") when no type was set.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    handler.skuDetailsError(billingResult.getResponseCode(), BillingManager.UnityDebugMessage(billingResult));
                } else {
                    // The cache is filled before the handler hears the answer, so the game can
                    // start a purchase from inside skuDetailsResponse.
                    billingManager.getProductCache().set(productDetailsList);
                    handler.skuDetailsResponse(productDetailsToJson(productDetailsList));
                }
            }
        });
    }

    /**
     * Keeps the list's order. An item whose serialization throws JSONException is left out and its
     * stack trace is printed; an empty list gives "[]".
     */
    private static String productDetailsToJson(List<ProductDetails> productDetailsList) {
        JSONArray json = new JSONArray();
        for (ProductDetails productDetails : productDetailsList) {
            try {
                json.put(serializeProductDetails(productDetails));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    private static JSONObject serializeProductDetails(ProductDetails productDetails) throws JSONException {
        JSONObject item = new JSONObject();
        item.put("sku", productDetails.getProductId());
        item.put("type", productDetails.getProductType());
        item.put("title", productDetails.getTitle());
        item.put("description", productDetails.getDescription());

        // Only in-app products carry a one-time offer; for a subscription these keys come from the
        // pricing phases below.
        ProductDetails.OneTimePurchaseOfferDetails oneTime = productDetails.getOneTimePurchaseOfferDetails();
        if (oneTime != null) {
            item.put("price", oneTime.getFormattedPrice());
            item.put("priceAmountMicros", oneTime.getPriceAmountMicros());
            item.put("priceCurrencyCode", oneTime.getPriceCurrencyCode());
        }

        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        if (offers != null && !offers.isEmpty()) {
            // The last phase of the first offer is the recurring price; a free phase before it is
            // the free trial, a paid one the introductory price.
            List<ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();
            // For example, a free P3D phase followed by a $4.99 P1M phase gives freeTrialPeriod
            // P3D, plus price $4.99 with subscriptionPeriod P1M. A paid first phase would fill the
            // introductory keys instead. With several non-final phases, later ones overwrite the
            // keys of earlier ones.
            for (int i = 0; i < phases.size(); i++) {
                ProductDetails.PricingPhase phase = phases.get(i);
                if (i == phases.size() - 1) {
                    item.put("price", phase.getFormattedPrice());
                    item.put("priceAmountMicros", phase.getPriceAmountMicros());
                    item.put("priceCurrencyCode", phase.getPriceCurrencyCode());
                    item.put("subscriptionPeriod", phase.getBillingPeriod());
                } else if (phase.getPriceAmountMicros() == 0) {
                    item.put("freeTrialPeriod", phase.getBillingPeriod());
                } else {
                    item.put("introductoryPrice", phase.getFormattedPrice());
                    item.put("introductoryPriceAmountMicros", phase.getPriceAmountMicros());
                    // The number of billing periods the introductory price lasts, for example 3
                    // for three monthly payments at that price.
                    item.put("introductoryPriceCycles", phase.getBillingCycleCount());
                    item.put("introductoryPricePeriod", phase.getBillingPeriod());
                }
            }
        }
        return item;
    }
}
