/*
 * Holds the most recent list of ProductDetails and looks one up by product id, ignoring case. Each
 * call to set replaces the whole list and logs the ids it holds. Each call to get scans the list
 * in order and returns the first match, or null when nothing matches.
 */
package com.alteza.sharedpayments;

import android.util.Log;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProductCache {
    private List<ProductDetails> productCache = new ArrayList<>();

    public void set(List<ProductDetails> productDetails) {
        StringBuilder sb = new StringBuilder();
        for (ProductDetails pd : productDetails) {
            sb.append(pd.getProductId()).append(",");
        }
        Log.d("Unity", "Cached ProductDetails : " + productDetails.size() + " - " + sb.toString());
        // The caller's list object is kept as it is, so later changes to that list show up in
        // lookups.
        this.productCache = productDetails;
    }

    public ProductDetails get(String productId) {
        for (ProductDetails pd : productCache) {
            // Both sides are lowercased with Locale.ROOT, so the match does not depend on the
            // device language.
            if (pd.getProductId().toLowerCase(Locale.ROOT).equals(productId.toLowerCase(Locale.ROOT))) {
                return pd;
            }
        }

        return null;
    }
}
