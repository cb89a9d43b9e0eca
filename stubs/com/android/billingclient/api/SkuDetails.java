// Stand-in for Play Billing product details (the store service can't run here).
package com.android.billingclient.api;

/**
 * The product id and type asked for; the store stand-in knows no prices.
 */
public class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return "";
    }
}
