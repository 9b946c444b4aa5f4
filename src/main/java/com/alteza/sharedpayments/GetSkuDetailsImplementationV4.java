/*
 * Asks the billing client for details of the SKU ids in a newline-separated string and reports the
 * answer through the handler. On an OK response it replaces the manager's SkuCache with the
 * returned list and then passes that list to the handler as a JSON array. Any other response goes
 * only to the error callback with its code and message. StartPurchaseImplementationV4 reads the
 * same cache, so this query must finish before a purchase of those SKUs can start.
 */
package com.alteza.sharedpayments;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GetSkuDetailsImplementationV4 {
    public static void querySkuDetailsAsync(final BillingManager billingManager, final IUnityAndroidSkuDetailsHandler handler, int itemType, final String skuList) {
        Log.d("Unity", "querySkuDetailsAsync: " + itemType + ", " + skuList);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // A value of 1 selects in-app products and 2 selects subscriptions. Any other value leaves
        // the type unset on the builder.
        switch (itemType) {
            case 1:
                params.setType(BillingClient.SkuType.INAPP);
                break;
            case 2:
                params.setType(BillingClient.SkuType.SUBS);
                break;
        }

        // For example, "coins\ngems" becomes ["coins", "gems"]. A trailing newline adds no id,
        // because split drops trailing empty strings. An empty input still yields one empty id.
        final List<String> skus = Arrays.asList(skuList.split("\n"));
        params.setSkusList(skus);
        // The listener runs later, once the query completes. Each response leads to exactly one
        // handler call, either the error callback or the success callback.
        billingManager.getBillingClient().querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                Log.d("Unity", "onSkuDetailsResponse: " + billingResult.getResponseCode() + ": " + billingResult.getDebugMessage());

                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    handler.skuDetailsError(billingResult.getResponseCode(), BillingManager.UnityDebugMessage(billingResult));
                } else {
                    // The cache is updated before the handler hears of success, so a purchase
                    // started from the handler callback finds these SKUs. The call replaces the
                    // whole list rather than merging, so SKUs from an earlier query are lost.
                    billingManager.getSkuCache().set(skuDetailsList);
                    String json = skuDetailsToJson(skuDetailsList);
                    handler.skuDetailsResponse(json);
                }
            }

            // A null list gives "[]". An item whose serialization throws is logged and left out,
            // so the array can be shorter than the list it came from.
            private String skuDetailsToJson(List<SkuDetails> skuDetails) {
                JSONArray json = new JSONArray();
                if (skuDetails != null) {
                    for (SkuDetails skuDetail : skuDetails) {
                        JSONObject item = new JSONObject();
                        try {
                            serializeSkuDetailsV4(skuDetail, item);
                            json.put(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return json.toString();
            }

            // Each field is stored under a key named after its getter. Micros amounts are the
            // price times 1,000,000, so 1.99 is written as 1990000.
            private void serializeSkuDetailsV4(SkuDetails skuDetail, JSONObject item) throws JSONException {
                item.put("sku", skuDetail.getSku());
                item.put("type", skuDetail.getType());
                item.put("title", skuDetail.getTitle());
                item.put("description", skuDetail.getDescription());
                item.put("price", skuDetail.getPrice());
                item.put("priceAmountMicros", skuDetail.getPriceAmountMicros());
                item.put("priceCurrencyCode", skuDetail.getPriceCurrencyCode());
                item.put("freeTrialPeriod", skuDetail.getFreeTrialPeriod());
                item.put("introductoryPrice", skuDetail.getIntroductoryPrice());
                item.put("introductoryPriceAmountMicros", skuDetail.getIntroductoryPriceAmountMicros());
                item.put("introductoryPriceCycles", skuDetail.getIntroductoryPriceCycles());
                item.put("introductoryPricePeriod", skuDetail.getIntroductoryPricePeriod());
                item.put("subscriptionPeriod", skuDetail.getSubscriptionPeriod());
            }
        });
    }
}
