package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing: the products a details query asks for.
 */
public final class QueryProductDetailsParams {
    final List<Product> productList;

    private QueryProductDetailsParams(List<Product> productList) {
        this.productList = productList;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> productList;

        public Builder setProductList(List<Product> productList) {
            this.productList = productList;
            return this;
        }

        public QueryProductDetailsParams a() {
            return new QueryProductDetailsParams(productList);
        }
    }

    public static final class Product {
        final String productId;

        private Product(String productId) {
            this.productId = productId;
        }

        public static Builder a() {
            return new Builder();
        }

        public static final class Builder {
            private String productId;

            public Builder b(String productId) {
                this.productId = productId;
                return this;
            }

            /**
             * The product type; this store sells one-time ("inapp") products only.
             */
            public Builder c(String productType) {
                // The type is dropped, so the Product has none; Play Billing's build() throws when
                // the id or type is missing.
                return this;
            }

            public Product a() {
                return new Product(productId);
            }
        }
    }
}
