package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing: a one-time product of the store. b() is its id, a() its
 * offer, whose a() is the formatted price.
 */
public final class ProductDetails {
    final String productId;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String formattedPrice) {
        this.productId = productId;
        this.offer = new OneTimePurchaseOfferDetails(formattedPrice);
    }

    public String b() {
        return productId;
    }

    public OneTimePurchaseOfferDetails a() {
        return offer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String a() {
            return formattedPrice;
        }
    }
}
