package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing result (BillingResult), under the name the app's callers use:
 * b() the response code (0 OK, 1 user cancelled, -1 disconnected), a() the debug message.
 */
public final class d_2 {
    private final int responseCode;
    private final String debugMessage;

    d_2(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public String a() {
        return debugMessage;
    }

    public int b() {
        return responseCode;
    }
}
