package com.b.a.a.a;

/**
 * Billing stand-in: a failed inventory query, carrying its result.
 */
public class c extends Exception {
    private final e result;

    public c(e result) {
        super(result.b());
        this.result = result;
    }

    public e a() {
        return result;
    }
}
