package com.b.a.a.a;

/**
 * Billing stand-in (the in-app billing helper is not here): the result of a billing call, a
 * response code of Play's billing API (0 is OK) and a message.
 */
public class e {
    private final int response;
    private final String message;

    public e(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /** The response code. */
    public int a() {
        return response;
    }

    /** The message. */
    public String b() {
        return message;
    }

    /** Whether the call failed. */
    public boolean d() {
        return response != 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
