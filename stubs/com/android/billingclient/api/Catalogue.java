package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The products that the billing stand-in sells: a few in-app products and subscriptions, with
 * prices in micros (millionths of the currency unit).
 */
final class Catalogue {

    private static final String PRODUCTS = "["
            + "{productId:'gems_small', type:'inapp', title:'Small gem pack', description:'100 gems', price_amount_micros:990000, price_currency_code:'USD'},"
            + "{productId:'gems_large', type:'inapp', title:'Large gem pack', description:'1200 gems', price_amount_micros:9990000, price_currency_code:'USD'},"
            + "{productId:'starter_pack', type:'inapp', title:'Starter pack', description:'Gems and a hero', price_amount_micros:4490000, price_currency_code:'EUR'},"
            + "{productId:'vip_monthly', type:'subs', title:'VIP monthly', description:'Double rewards', price_amount_micros:4990000, price_currency_code:'USD', subscriptionPeriod:'P1M', freeTrialPeriod:'P3D'},"
            + "{productId:'vip_yearly', type:'subs', title:'VIP yearly', description:'Double rewards', price_amount_micros:39990000, price_currency_code:'USD', subscriptionPeriod:'P1Y'}"
            + "]";

    private Catalogue() {}

    /** The entries of this type whose id is one of ids, in catalogue order. */
    static List<JSONObject> find(String type, List<String> ids) {
        try {
            JSONArray all = new JSONArray(PRODUCTS);
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; i < all.length(); i++) {
                JSONObject entry = all.getJSONObject(i);
                if (type.equals(entry.getString("type")) && ids.contains(entry.getString("productId"))) {
                    found.add(entry);
                }
            }
            return found;
        } catch (JSONException e) {
            throw new IllegalStateException("Bad catalogue", e);
        }
    }

    /** A price as the store shows it, e.g. 990000 USD gives "$0.99". */
    static String format(long micros, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currencyCode));
        return format.format(micros / 1000000.0);
    }
}
