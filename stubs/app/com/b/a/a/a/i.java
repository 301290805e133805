/*
 * Unlike the helper's details class, this one keeps no sku or item type from the JSON.
 */
package com.b.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing stand-in: a product's details, read from the store's JSON.
 */
public class i {
    private final String json;
    private final String price;
    private final String title;
    private final String description;
    private final long priceMicros;
    private final String currencyCode;

    public i(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.json = json;
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
        this.priceMicros = o.optLong("price_amount_micros");
        this.currencyCode = o.optString("price_currency_code");
    }

    /** Price as shown. */
    public String b() {
        return price;
    }

    /** Title. */
    public String c() {
        return title;
    }

    /** Description. */
    public String d() {
        return description;
    }

    /** Price in micro-units. */
    public long e() {
        return priceMicros;
    }

    /** Currency code. */
    public String f() {
        return currencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
