package com.b.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing stand-in: a purchase, read from the store's purchase JSON and its signature.
 */
public class g {
    private final String json;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final int state;
    private final String token;

    public g(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.json = json;
        this.signature = signature;
        this.orderId = o.optString("orderId");
        this.sku = o.getString("productId");
        this.state = o.optInt("purchaseState");
        this.token = o.optString("purchaseToken");
    }

    /** Order id. */
    public String b() {
        return orderId;
    }

    /** Sku. */
    public String c() {
        return sku;
    }

    /** Purchase state. */
    public int d() {
        return state;
    }

    /** Purchase token. */
    public String e() {
        return token;
    }

    /** The original JSON. */
    public String f() {
        return json;
    }

    /** Signature. */
    public String g() {
        return signature;
    }
}
