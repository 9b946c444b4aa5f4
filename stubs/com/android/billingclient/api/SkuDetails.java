/*
 * Each getter reads the held JSON entry, except getPrice.
 */
package com.android.billingclient.api;

import org.json.JSONObject;

/**
 * Stand-in for Google Play billing's SkuDetails: one Catalogue entry. Values the entry lacks come
 * back as "" or 0.
 */
public final class SkuDetails {

    private final JSONObject json;

    SkuDetails(JSONObject json) {
        this.json = json;
    }

    public String getSku() { return json.optString("productId"); }
    public String getType() { return json.optString("type"); }
    public String getTitle() { return json.optString("title"); }
    public String getDescription() { return json.optString("description"); }
    /**
     * Play billing returns the entry's stored price string; this stub formats the micros and
     * currency code instead.
     */
    public String getPrice() { return Catalogue.format(getPriceAmountMicros(), getPriceCurrencyCode()); }
    public long getPriceAmountMicros() { return json.optLong("price_amount_micros"); }
    public String getPriceCurrencyCode() { return json.optString("price_currency_code"); }
    public String getFreeTrialPeriod() { return json.optString("freeTrialPeriod"); }
    public String getIntroductoryPrice() { return json.optString("introductoryPrice"); }
    public long getIntroductoryPriceAmountMicros() { return json.optLong("introductoryPriceAmountMicros"); }
    public int getIntroductoryPriceCycles() { return json.optInt("introductoryPriceCycles"); }
    public String getIntroductoryPricePeriod() { return json.optString("introductoryPricePeriod"); }
    public String getSubscriptionPeriod() { return json.optString("subscriptionPeriod"); }
}
