package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Google Play Store behind the billing client: its catalogue, the user's answer
 * to a purchase flow and the purchases the user owns (paid and not consumed). The catalogue holds
 * what addProduct puts in. The user does not pay, so every flow ends cancelled, unless a run's own
 * call to setUserPays(true) says otherwise.
 */
public final class PlayStore {
    static final Map<String, ProductDetails> catalogue = new LinkedHashMap<String, ProductDetails>();
    static final List<Purchase> owned = new ArrayList<Purchase>();
    static boolean userPays;

    private PlayStore() {
    }

    public static void addProduct(String productId, String formattedPrice) {
        catalogue.put(productId, new ProductDetails(productId, formattedPrice));
    }

    public static void setUserPays(boolean pays) {
        userPays = pays;
    }

    /**
     * Makes and keeps the purchase the user has paid for; its JSON carries both obfuscated ids and
     * is signed with a SHA-256 digest, as there is no store key here.
     */
    static Purchase buy(String packageName, String productId, String accountId, String profileId) {
        String token = UUID.randomUUID().toString();
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", token);
            json.put("obfuscatedAccountId", accountId);
            json.put("obfuscatedProfileId", profileId);
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.toString().getBytes(StandardCharsets.UTF_8));
            Purchase purchase = new Purchase(productId, profileId, json.toString(), token, Base64.encodeToString(digest, Base64.NO_WRAP));
            owned.add(purchase);
            return purchase;
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * False when no owned purchase has this token.
     */
    static boolean consume(String token) {
        for (Purchase purchase : owned) {
            if (purchase.token.equals(token)) {
                return owned.remove(purchase);
            }
        }
        return false;
    }
}
