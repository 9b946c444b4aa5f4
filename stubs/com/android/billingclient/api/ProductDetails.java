package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for Google Play billing's ProductDetails, made from one Catalogue entry. An in-app
 * product has a one-time offer; a subscription has one offer (its base plan), whose pricing phases
 * are the free trial, if the entry has one, then the recurring price.
 */
public final class ProductDetails {

    private final JSONObject json;

    ProductDetails(JSONObject json) {
        this.json = json;
    }

    public String getProductId() { return json.optString("productId"); }
    public String getProductType() { return json.optString("type"); }
    public String getTitle() { return json.optString("title"); }
    public String getDescription() { return json.optString("description"); }

    /** Null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        if (!BillingClient.ProductType.INAPP.equals(getProductType())) {
            return null;
        }
        return new OneTimePurchaseOfferDetails(json.optLong("price_amount_micros"), json.optString("price_currency_code"));
    }

    /** Null for an in-app product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (!BillingClient.ProductType.SUBS.equals(getProductType())) {
            return null;
        }
        String currency = json.optString("price_currency_code");
        List<PricingPhase> phases = new ArrayList<>();
        if (json.has("freeTrialPeriod")) {
            phases.add(new PricingPhase(0, currency, json.optString("freeTrialPeriod"), 1));
        }
        phases.add(new PricingPhase(json.optLong("price_amount_micros"), currency, json.optString("subscriptionPeriod"), 0));
        // The offer token is built here from the product id plus :base, whereas Play returns
        // opaque tokens issued by the store.
        return Collections.singletonList(new SubscriptionOfferDetails(getProductId() + ":base", new PricingPhases(phases)));
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long micros;
        private final String currency;

        OneTimePurchaseOfferDetails(long micros, String currency) {
            this.micros = micros;
            this.currency = currency;
        }

        public String getFormattedPrice() { return Catalogue.format(micros, currency); }
        public long getPriceAmountMicros() { return micros; }
        public String getPriceCurrencyCode() { return currency; }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() { return offerToken; }
        public PricingPhases getPricingPhases() { return pricingPhases; }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list;

        PricingPhases(List<PricingPhase> list) {
            this.list = list;
        }

        public List<PricingPhase> getPricingPhaseList() { return list; }
    }

    /** One phase of a subscription's price; a billing cycle count of 0 means it recurs. */
    public static final class PricingPhase {
        private final long micros;
        private final String currency;
        private final String billingPeriod;
        private final int billingCycleCount;

        PricingPhase(long micros, String currency, String billingPeriod, int billingCycleCount) {
            this.micros = micros;
            this.currency = currency;
            this.billingPeriod = billingPeriod;
            this.billingCycleCount = billingCycleCount;
        }

        public String getFormattedPrice() { return micros == 0 ? "Free" : Catalogue.format(micros, currency); }
        public long getPriceAmountMicros() { return micros; }
        public String getPriceCurrencyCode() { return currency; }
        public String getBillingPeriod() { return billingPeriod; }
        public int getBillingCycleCount() { return billingCycleCount; }
    }
}
