/*
 * Holds the purchase token for a consume request. Instances are made through Builder, whose build
 * rejects a missing token and then copies it into a fresh ConsumeParams through the
 * package-private static setter.
 */
package billing;

public final class ConsumeParams {
    private String purchaseToken;

    public static Builder newBuilder() {
        return new Builder(null);
    }

    static void setPurchaseToken(ConsumeParams params, String purchaseToken) {
        params.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return this.purchaseToken;
    }

    ConsumeParams(ConsumeParamsTag tag) {
    }

    public static final class Builder {
        private String purchaseToken;

        public ConsumeParams build() {
            // Only null is rejected here, so an empty token string passes through into the built
            // params.
            if (this.purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            } else {
                ConsumeParams params = new ConsumeParams(null);
                ConsumeParams.setPurchaseToken(params, this.purchaseToken);
                return params;
            }
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        Builder(ConsumeBuilderTag tag) {
        }
    }
}
