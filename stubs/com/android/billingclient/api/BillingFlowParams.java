/*
 * Carries the product list and both ids that a purchase flow is launched with.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing: what a purchase flow buys. The builder's b() sets the
 * obfuscated account id, c() the obfuscated profile id.
 */
public final class BillingFlowParams {
    final List<ProductDetailsParams> productDetailsParamsList;
    final String accountId;
    final String profileId;

    private BillingFlowParams(Builder builder) {
        this.productDetailsParamsList = builder.productDetailsParamsList;
        this.accountId = builder.accountId;
        this.profileId = builder.profileId;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> productDetailsParamsList;
        private String accountId;
        private String profileId;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            this.productDetailsParamsList = productDetailsParamsList;
            return this;
        }

        public Builder b(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder c(String profileId) {
            this.profileId = profileId;
            return this;
        }

        /**
         * Builds with any list, even null or empty, where Play Billing's build() throws.
         */
        public BillingFlowParams a() {
            return new BillingFlowParams(this);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder a() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            /**
             * A null ProductDetails passes here, unlike Play Billing, which throws.
             */
            public ProductDetailsParams a() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
