package com.b.a.a.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Billing stand-in: an inventory, the product details and owned purchases a query found.
 */
public class f {
    final Map<String, i> details = new HashMap<String, i>();
    final Map<String, g> purchases = new HashMap<String, g>();

    /** Details of sku. */
    public i a(String sku) {
        return details.get(sku);
    }

    /** The purchase of sku. */
    public g b(String sku) {
        return purchases.get(sku);
    }

    /** Whether sku is owned. */
    public boolean c(String sku) {
        return purchases.containsKey(sku);
    }

    /** Whether sku has details. */
    public boolean d(String sku) {
        return details.containsKey(sku);
    }
}
