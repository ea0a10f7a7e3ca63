package y2;

/**
 * Stand-in for the Play Billing acknowledgement parameters (AcknowledgePurchaseParams) and their
 * builder, under the names the app's callers use: the token of the purchase to acknowledge.
 */
public final class a_2 {
    public final String purchaseToken;

    private a_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder b() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public a_2 a() {
            return new a_2(purchaseToken);
        }
    }
}
