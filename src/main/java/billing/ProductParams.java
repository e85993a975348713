/*
 * Carries a product type for a query and is built through Builder, where build throws if no type
 * was set. The constructor copies the type out of the builder at build time, so later
 * setProductType calls on the same builder leave already built params unchanged.
 */
package billing;

public final class ProductParams {
    private final String productType;

    ProductParams(Builder builder, ProductParamsTag tag) {
        this.productType = Builder.getProductType(builder);
    }

    public static Builder newBuilder() {
        return new Builder(null);
    }

    public final String getProductType() {
        return this.productType;
    }

    public static class Builder {
        private String productType;

        Builder(ProductBuilderTag tag) {
        }

        static String getProductType(Builder builder) {
            return builder.productType;
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public ProductParams build() {
            if (this.productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            } else {
                return new ProductParams(this, null);
            }
        }
    }
}
