package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play Billing: a paid purchase. a().a() is the profile id the flow was
 * launched with, b() the purchase JSON, c() the product ids, d() the state, e() the token and
 * f() the signature.
 */
public final class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String productId;
    private final String profileId;
    private final String json;
    final String token;
    private final String signature;

    Purchase(String productId, String profileId, String json, String token, String signature) {
        this.productId = productId;
        this.profileId = profileId;
        this.json = json;
        this.token = token;
        this.signature = signature;
    }

    public AccountIdentifiers a() {
        return new AccountIdentifiers(profileId);
    }

    public String b() {
        return json;
    }

    public List<String> c() {
        return Collections.singletonList(productId);
    }

    /**
     * This store has no pending purchases: a purchase exists only once it is paid.
     */
    public int d() {
        return PurchaseState.PURCHASED;
    }

    public String e() {
        return token;
    }

    public String f() {
        return signature;
    }

    public static final class AccountIdentifiers {
        private final String profileId;

        AccountIdentifiers(String profileId) {
            this.profileId = profileId;
        }

        public String a() {
            return profileId;
        }
    }
}
