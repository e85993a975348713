/*
 * Robolectric tests of in-app billing through GooglePayHelper, against PlayStore, which each test
 * fills with products and tells whether the user pays. Product details give prices, a paid
 * purchase is sent to the script for verification, still-owned purchases are sent again at login,
 * and consuming a purchase reports revenue once and ends its ownership. The helpers buy,
 * purchaseJson, scriptsMention and revenues keep each test short; the last tests cover an unknown
 * product, a delayed store connection and the params builders.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.billingclient.api.PlayStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import billing.ConsumeParams;
import billing.ProductParams;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GooglePayHelperTest {
    /**
     * Buys productID as the given player and returns the script that reached the game.
     */
    private static String buy(String playerID, String orderID, String productID) {
        // Each call adds the product at $4.99 and makes the user pay, so the launched flow should
        // end with a paid purchase.
        PlayStore.addProduct(productID, "$4.99");
        PlayStore.setUserPays(true);
        AppHelper.setPlayerID(playerID);
        // Details are queried before startPurchase, whose result says whether the flow was
        // launched.
        GooglePayHelper.queryProductDetail("[\"" + productID + "\"]");
        assertTrue(GooglePayHelper.startPurchase(orderID, productID));
        TestSupport.idleMainLooper();
        String script = TestSupport.scripts().get(TestSupport.scripts().size() - 1);
        // The expected script is VerifyPurchase(orderID, 'purchase JSON', ...); the script itself
        // is the failure message, so a mismatch shows what arrived.
        assertTrue(script, script.startsWith("GooglePayHelper.VerifyPurchase(" + orderID + ", '"));
        return script;
    }

    private static JSONObject purchaseJson(String script) throws Exception {
        // Cuts the purchase JSON out of the first single-quoted argument, from after the first
        // quote up to the "', '" separator; VerifyPurchase(7001, '{...}', 'x') gives {...}.
        return new JSONObject(script.substring(script.indexOf('\'') + 1, script.indexOf("', '")));
    }

    private static boolean scriptsMention(String orderID) {
        // Matches the order ID as the first script argument, such as "(7002,", rather than
        // anywhere in the text.
        return TestSupport.scripts().stream().anyMatch(script -> script.contains("(" + orderID + ","));
    }

    private static List<JSONObject> revenues() {
        return TestSupport.events("AnalyticsTracker", "revenue");
    }

    @Test
    public void purchaseIsLaunchedForThePlayerAndVerified() throws Exception {
        TestSupport.start();

        JSONObject purchase = purchaseJson(buy("player-1", "7001", "gem_100"));

        assertEquals("gem_100", purchase.getString("productId"));
        // The store is given the SHA-256 hex of the player ID as the account ID and the game's
        // order ID as the profile ID.
        assertEquals(new Encrypt().SHA256("player-1"), purchase.getString("obfuscatedAccountId"));
        assertEquals("7001", purchase.getString("obfuscatedProfileId"));
    }

    @Test
    public void unpaidFlowSendsNothing() {
        TestSupport.start();
        PlayStore.addProduct("gem_200", "$1.99");
        // With the user not paying, the flow still launches but no verify script should mention
        // this order.
        PlayStore.setUserPays(false);
        GooglePayHelper.queryProductDetail("[\"gem_200\"]");

        assertTrue(GooglePayHelper.startPurchase("7002", "gem_200"));
        TestSupport.idleMainLooper();

        assertFalse(scriptsMention("7002"));
    }

    @Test
    public void loginRestoresOwnedPurchases() {
        TestSupport.start();
        // The purchase is left unconsumed, so the store still holds it as owned at the next start.
        String script = buy("player-1", "7003", "gem_300");
        // A later start: the purchase is still owned and is sent again once the player logs in.
        TestSupport.start();

        GooglePayHelper.setLogin(true);

        assertTrue(TestSupport.scripts().contains(script));
    }

    @Test
    public void productDetailsGivePrices() {
        TestSupport.start();
        PlayStore.addProduct("gem_400", "$0.99");
        PlayStore.addProduct("gem_500", "$4.99");

        GooglePayHelper.queryProductDetail("[\"gem_400\",\"gem_500\"]");

        assertEquals("$0.99", GooglePayHelper.getPrice("gem_400"));
        assertEquals("$4.99", GooglePayHelper.getPrice("gem_500"));
        // A product with no details gives an empty price rather than null.
        assertEquals("", GooglePayHelper.getPrice("gem_unknown"));
    }

    @Test
    public void consumeSendsRevenueAndEndsOwnership() throws Exception {
        TestSupport.start();
        String token = purchaseJson(buy("player-1", "7004", "gem_600")).getString("purchaseToken");

        // The amount is in hundredths: 499 is expected as r = 4.99, as 199 is later as 1.99.
        GooglePayHelper.consumePurchase(token, "gem_600", "USD", 499);

        JSONObject revenue = revenues().get(0).getJSONObject("attributes");
        assertEquals("USD", revenue.getString("pcc"));
        assertEquals(4.99, revenue.getDouble("r"), 0);
        // Clearing the log keeps only what this login sends; a consumed purchase should not be
        // sent again.
        ShadowLog.clear();
        GooglePayHelper.setLogin(true);
        assertFalse(scriptsMention("7004"));
    }

    @Test
    public void consumeByProductWhenNoToken() throws Exception {
        TestSupport.start();
        buy("player-1", "7005", "gem_700");

        // An empty token makes the consume find the owned purchase by product ID instead.
        GooglePayHelper.consumePurchase("", "gem_700", "USD", 199);

        assertEquals(1.99, revenues().get(0).getJSONObject("attributes").getDouble("r"), 0);
        // The same product bought again is consumed by product ID as well, with its own revenue.
        buy("player-1", "7009", "gem_700");
        GooglePayHelper.consumePurchase("", "gem_700", "USD", 199);
        assertEquals(2, revenues().size());
    }

    @Test
    public void secondConsumeOfAPurchaseSendsNoRevenue() throws Exception {
        TestSupport.start();
        String token = purchaseJson(buy("player-1", "7006", "gem_800")).getString("purchaseToken");
        GooglePayHelper.setLogin(true);

        GooglePayHelper.consumePurchase(token, "gem_800", "USD", 99);
        // Consuming the same token a second time is expected to send no further revenue, leaving
        // one event.
        GooglePayHelper.consumePurchase(token, "gem_800", "USD", 99);

        assertEquals(1, revenues().size());
    }

    @Test
    public void consumingAnUncachedTokenSendsNothing() {
        TestSupport.start();
        buy("player-1", "7007", "gem_900");

        // A token never bought and a product never bought both match nothing, so no revenue is
        // sent.
        GooglePayHelper.consumePurchase("not-a-token", "gem_900", "USD", 99);
        GooglePayHelper.consumePurchase("", "gem_none", "USD", 99);

        assertTrue(revenues().isEmpty());
    }

    @Test
    public void unknownProductIsNotLaunched() {
        TestSupport.start();
        PlayStore.setUserPays(true);

        // gem_missing was never added to the store or queried, so no flow should launch and no
        // script mention the order.
        GooglePayHelper.startPurchase("7008", "gem_missing");
        TestSupport.idleMainLooper();

        assertFalse(scriptsMention("7008"));
    }

    @Test
    public void callsWaitForTheConnection() {
        // No Play Store yet: the client cannot connect and retries every 500 ms.
        TestSupport.launch();
        PlayStore.addProduct("gem_1000", "$9.99");
        PlayStore.setUserPays(true);

        GooglePayHelper.queryProductDetail("[\"gem_1000\"]");
        // While unconnected, startPurchase returns false and no price is known yet.
        assertFalse(GooglePayHelper.startPurchase("7009", "gem_1000"));
        assertEquals("", GooglePayHelper.getPrice("gem_1000"));

        TestSupport.installPlayStore();
        // With the store installed, 500 ms of idling reaches the next connection retry, after
        // which the earlier query yields its price.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("$9.99", GooglePayHelper.getPrice("gem_1000"));
    }

    @Test
    public void paramsBuildersRefuseNull() {
        // Building without the required value throws IllegalArgumentException; with it set, the
        // getter returns that value.
        assertThrows(IllegalArgumentException.class, () -> ConsumeParams.newBuilder().build());
        assertThrows(IllegalArgumentException.class, () -> ProductParams.newBuilder().build());
        assertEquals("t", ConsumeParams.newBuilder().setPurchaseToken("t").build().getPurchaseToken());
        assertEquals("inapp", ProductParams.newBuilder().setProductType("inapp").build().getProductType());
    }
}
