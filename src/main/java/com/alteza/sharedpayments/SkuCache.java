/*
 * Holds the SkuDetails list from the last successful SKU query and finds an entry by SKU id,
 * ignoring case. Each call to set replaces the whole list. Each call to get returns the first
 * match, or null when nothing matches.
 */
package com.alteza.sharedpayments;

import android.util.Log;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class SkuCache {

    private List<SkuDetails> skuCache = new ArrayList<>();

    public void set(List<SkuDetails> skuDetails) {
        StringBuilder sb = new StringBuilder();
        for (SkuDetails sd : skuDetails) {
            sb.append(sd.getSku()).append(",");
        }
        Log.d("Unity", "Cached SkuDetails : " + skuDetails.size() + " - " + sb.toString());
        this.skuCache = skuDetails;
    }

    public SkuDetails get(String sku) {
        for (SkuDetails sd : skuCache) {
            // toLowerCase() with no locale uses the device's default locale, while ProductCache
            // lowercases with Locale.ROOT.
            if (sd.getSku().toLowerCase().equals(sku.toLowerCase())) {
                return sd;
            }
        }

        return null;
    }
}
