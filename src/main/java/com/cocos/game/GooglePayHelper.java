/*
 * Connects the app to Google Play Billing and relays purchases between the billing client and the
 * game's JavaScript layer. init stores the activity. onCreate then builds the BillingClient on the
 * UI thread and starts a connection, which is retried after 500 ms each time it fails. Once setup
 * reports OK, sConnected becomes true. The helper then reloads product details for any IDs already
 * given, and also loads owned purchases if setLogin(true) has been called. Each purchase reported
 * as PURCHASED, from the purchase listener or from queryPurchases, is cached in sPurchaseList and
 * passed to the script's GooglePayHelper.VerifyPurchase on the game thread. The script later calls
 * consumePurchase, which consumes the cached entry, removes it and reports revenue through
 * SingularHelper.logPurchase.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import billing.ConsumeParams;
import billing.ConsumeResponseListener;
import billing.ProductParams;
import billing.PurchaseHistoryListener;
import billing.PurchasesListener;
import billing.ResultListener;
import billing.SkuDetailsListener;

public class GooglePayHelper {
    private static final String TAG = GooglePayHelper.class.getSimpleName();

    /**
     * Held weakly so this static helper does not keep the activity alive. getActivity dereferences
     * this field with no null check, so init has to run before any method that calls getActivity.
     */
    private static WeakReference<Activity> sActivity;

    /**
     * Changed only through setLogin. While it is false, a successful connection skips
     * queryPurchases, so owned purchases are fetched only for a logged-in player.
     */
    private static boolean isLogin;

    /**
     * Set to true by an OK setup result and back to false by any failure callback. queryPurchases,
     * queryProductDetail, _queryProductDetail, startPurchase and _startPurchase all return early
     * while it is false.
     */
    private static boolean sConnected;
    private static BillingClient sBillingClient;
    /**
     * IDs parsed from the JSON array given to queryProductDetail. They are kept so the product
     * query can be repeated on a later connection. While this stays null, _queryProductDetail does
     * nothing.
     */
    private static String[] sProductIDArray;
    /**
     * Result of the last successful product details query, replaced as a whole each time.
     * getProduct and getPrice search only this list, so purchases and prices for a product fail
     * until the product has been loaded here.
     */
    private static List<ProductDetails> sProductDetailsList;

    /**
     * Purchases seen in the PURCHASED state and not yet consumed, at most one per purchase token.
     * _consumePurchase looks entries up here by token or product ID.
     */
    private static List<Purchase> sPurchaseList = new ArrayList<Purchase>();

    public static void init(Activity activity) {
        sActivity = new WeakReference<Activity>(activity);
    }

    public static void onCreate() {
        Activity activity = GooglePayHelper.getActivity();
        if (activity == null) {
            return;
        }

        // The client is built on the UI thread. The retry Handlers inside the connection listener
        // are created with no Looper argument, so each one posts to the looper of the thread that
        // creates it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GooglePayHelper.initSDK();
            }
        });
    }

    /**
     * Does no billing work; apart from the activity check it returns at once.
     */
    public static void onResume() {
        Activity activity = GooglePayHelper.getActivity();
        if (activity == null) {
            return;
        }
    }

    private static void initSDK() {
        final Activity activity = GooglePayHelper.getActivity();
        if (activity == null) {
            return;
        }
        Log.d(TAG, "GooglePayHelper.initSDK: BillingClient.startConnection started");
        // Receives purchase updates from the billing client, including the results of flows
        // started by _startPurchase. Only an OK result with a non-null list reaches
        // handlePurchase; a cancel or any other code is only logged.
        SkuDetailsListener skuDetailsListener =
                    new SkuDetailsListener() {
                        @Override
                        public void onQueryResponse(BillingResult billingResult,
                                                    List purchases) {
                            int responseCode = billingResult.b();

                            // Purchases updated
                            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                                Log.d(TAG, "GooglePayHelper.initSDK: onPurchasesUpdated succeed");
                                for (Purchase purchase : (List<Purchase>) purchases) {
                                    handlePurchase(purchase);
                                }
                            }
                            // Purchase canceled by the user
                            else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                                Log.d(TAG, "GooglePayHelper.initSDK: onPurchasesUpdated canceled");
                            }
                            else {
                                Log.d(TAG, "GooglePayHelper.initSDK: onPurchasesUpdated failed, responseCode[" + responseCode + "]");
                            }
                        }
                    };

        // Each initSDK call builds a new client and overwrites sBillingClient, so running onCreate
        // twice leaves only the newer client referenced here.
        sBillingClient = BillingClient.newBuilder(activity)
                .setListener(skuDetailsListener)
                .b()
                .a();
        // onFailure and a non-OK setup result both clear sConnected and retry after 500 ms with
        // this same listener. Retries therefore go on with no limit until setup succeeds.
        sBillingClient.startConnection(new ResultListener() {
            @Override
            public void onFailure() {
                Log.e(TAG, "GooglePayHelper.initSDK: BillingClient.startConnection failed in onBillingServiceDisconnected");
                sConnected = false;

                // Retry to connect to Google Play
                ResultListener listener = this;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "GooglePayHelper.initSDK: BillingClient.startConnection failed in onBillingServiceDisconnected, reconnecting");
                        sBillingClient.startConnection(listener);
                    }
                },500);
            }

            @Override
            public void onConsumeResponse(BillingResult billingResult) {
                int responseCode = billingResult.b();

                // BillingClient.startConnection() sucessful
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "GooglePayHelper.initSDK: BillingClient.startConnection succeed");
                    sConnected = true;

                    // If the player is not yet logged in, a later setLogin(true) runs this query
                    // instead.
                    if (isLogin) {
                        queryPurchases();
                    }
                    // Reloads details for IDs stored by an earlier queryProductDetail call, which
                    // may have arrived before the connection was ready.
                    _queryProductDetail();
                }
                else {
                    Log.e(TAG, "GooglePayHelper.initSDK: BillingClient.startConnection failed in onBillingSetupFinished, responseCode[" + responseCode + "]");
                    sConnected = false;

                    // Retry to connect to Google Play Billing Library
                    ResultListener listener = this;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "GooglePayHelper.initSDK: BillingClient.startConnection failed in onBillingSetupFinished, reconnecting");
                            sBillingClient.startConnection(listener);
                        }
                    },500);
                }
            }
        });
    }

    public static Activity getActivity() {
        return sActivity.get();
    }

    /**
     * On true, owned purchases are fetched right away. If the client is not connected yet,
     * queryPurchases returns early, and the isLogin check after setup covers the query instead.
     */
    public static void setLogin(boolean isLogin) {
        GooglePayHelper.isLogin = isLogin;
        if (isLogin) {
            queryPurchases();
        }
        Log.d(TAG, "GooglePayHelper.setLogin: isLogi=>" + isLogin);
    }

    private static void queryPurchases() {
        if (!sConnected) {
            Log.w(TAG, "GooglePayHelper.queryPurchases: not connected");
            return;
        }

        // Queries one-time in-app products only. Each returned purchase goes through
        // handlePurchase, so any purchase that is still unconsumed is sent for verification again
        // every time this query runs.
        ProductParams queryParams = ProductParams.newBuilder().setProductType("inapp").build();
        sBillingClient.queryPurchasesAsync(queryParams, new PurchaseHistoryListener() {
            @Override
            public void onQueryResponse(BillingResult billingResult, List purchases) {
                int responseCode = billingResult.b();
                // queryPurchasesAsync succeed
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    int size = purchases.size();
                    Log.d(TAG, "GooglePayHelper.queryPurchases: queryPurchasesAsync succeed, purchases size[" + size + "]");

                    for (Purchase purchase : (List<Purchase>) purchases) {
                        handlePurchase(purchase);
                    }
                }
                else {
                    Log.e(TAG, "GooglePayHelper.queryPurchases: queryPurchasesAsync failed, responseCode[" + responseCode + "]");
                }
            }
        });
    }

    /**
     * The JSON is expected to be a string array such as ["gem_1","gem_2"]. It is parsed before the
     * connection check, so IDs given while disconnected are still used once setup succeeds.
     */
    public static void queryProductDetail(String productIDsJson) {
        Activity activity = GooglePayHelper.getActivity();
        if (activity == null) {
            return;
        }

        Log.d(TAG, "GooglePayHelper.queryProductDetail: productIDsJson: " + productIDsJson);
        sProductIDArray = new Gson().fromJson(productIDsJson, String[].class);

        if (!sConnected) {
            Log.w(TAG, "GooglePayHelper.queryProductDetail: not connected");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _queryProductDetail();
            }
        });
    }

    /**
     * Runs on the UI thread, reached from queryProductDetail or from the setup callback. It adds
     * one in-app product entry per stored ID.
     */
    private static void _queryProductDetail() {
        Log.d(TAG, "GooglePayHelper._queryProductDetail: started");

        if (!sConnected) {
            Log.w(TAG, "GooglePayHelper._queryProductDetail: not connected");
            return;
        }

        if (sProductIDArray == null) {
            Log.d(TAG, "GooglePayHelper._queryProductDetail: nothing to query");
            return;
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<QueryProductDetailsParams.Product>();
        String productIDs = "";
        for (int i = 0; i < sProductIDArray.length; i++) {
            // The log string keeps a trailing separator; for example, IDs a and b log as "a, b, ".
            productIDs += sProductIDArray[i] + ", ";
            productList.add(QueryProductDetailsParams.Product.a().b(sProductIDArray[i]).c("inapp").a());
        }
        Log.d(TAG, "GooglePayHelper._queryProductDetail: product to query: " + productIDs);

        QueryProductDetailsParams queryParams = QueryProductDetailsParams.a().setProductList(productList).a();
        sBillingClient.queryProductDetailsAsync(queryParams, new PurchasesListener() {
            @Override
            public void onQueryResponse(BillingResult billingResult,
                                        List productDetails) {
                int responseCode = billingResult.b();
                // queryProductDetailsAsync succeed
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // The whole cache is replaced with the returned list, which may be null.
                    // getProduct treats a null list as holding no products.
                    sProductDetailsList = productDetails;

                    String productString = "";
                    if (sProductDetailsList != null) {
                        for (int i = 0; i < sProductDetailsList.size(); i++) {
                            productString += sProductDetailsList.get(i).b() + ", ";
                        }
                    }
                    Log.d(TAG, "GooglePayHelper._queryProductDetail: queryProductDetailsAsync succeed, product detail: " + productString);
                }
                else {
                    Log.e(TAG, "GooglePayHelper._queryProductDetail: queryProductDetailsAsync failed, responseCode[" + responseCode + "]");
                }
            }
        });
    }

    /**
     * Returns true as soon as _startPurchase is posted to the UI thread. Its outcome, such as a
     * product that is not loaded or a failed launch, is only logged. The purchase itself arrives
     * later through the purchase listener.
     */
    public static boolean startPurchase(String orderID, String productID) {
        final Activity activity = GooglePayHelper.getActivity();
        if (activity == null) {
            return false;
        }

        if (!sConnected) {
            Log.w(TAG, "GooglePayHelper.startPurchase: not connected, orderID[" + orderID + "], productID[" + productID + "]");
            return false;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _startPurchase(orderID, productID);
            }
        });
        return true;
    }

    /**
     * The activity and the connection are checked again because either can change between posting
     * and running.
     */
    private static boolean _startPurchase(String orderID, String productID) {
        final Activity activity = GooglePayHelper.getActivity();
        if (activity == null) {
            return false;
        }

        Log.d(TAG, "GooglePayHelper._startPurchase: started, orderID[" + orderID + "], productID[" + productID + "]");

        if (!sConnected) {
            Log.w(TAG, "GooglePayHelper._startPurchase: not connected, orderID[" + orderID + "], productID[" + productID + "]");
            return false;
        }

        // The product must already be in sProductDetailsList, so an ID never passed to
        // queryProductDetail fails here.
        final ProductDetails product = getProduct(productID);
        if (product == null) {
            Log.w(TAG, "GooglePayHelper._startPurchase: getProduct failed, orderID[" + orderID + "], productID[" + productID + "]");
            return false;
        }

        // Launch the billing flow
        List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
        productList.add(BillingFlowParams.ProductDetailsParams.a().setProductDetails(product).a());

        // The player ID is hashed with Encrypt.SHA256 before it is added to the flow parameters
        // along with orderID.
        Encrypt encrypt = new Encrypt();
        String playerID = AppHelper.getPlayerID();
        BillingFlowParams flowParams = BillingFlowParams.a().setProductDetailsParamsList(productList).b(encrypt.SHA256(playerID)).c(orderID).a();
        BillingResult billingResult = sBillingClient.launchBillingFlow(activity, flowParams);

        int responseCode = billingResult.b();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "GooglePayHelper._startPurchase: launchBillingFlow failed, responseCode[" + responseCode + "], orderID[" + orderID + "], productID[" + productID + "], playerID[" + playerID + "]");
            return false;
        }
        else {
            Log.d(TAG, "GooglePayHelper._startPurchase: launchBillingFlow succeed, orderID[" + orderID + "], productID[" + productID + "], playerID[" + playerID + "]");
            return true;
        }
    }

    /**
     * Only purchases in the PURCHASED state are cached and sent for verification. Purchases in any
     * other state are logged and ignored here.
     */
    private static void handlePurchase(Purchase purchase) {
        int purchaseState = purchase.d();
        Log.d(TAG, "GooglePayHelper.handlePurchase: purchaseState[" + purchaseState + "]");

        if (purchaseState == Purchase.PurchaseState.PURCHASED)
        {
            addPurchase(purchase);
            // Verification runs for every purchased entry that arrives, even when addPurchase
            // found its e() value already cached. The script can therefore receive the same
            // purchase more than once.
            verifyPurchase(purchase.a().a(), purchase.b(), purchase.f());
        }
    }

    /**
     * Deduplicates on e(), the same key that getPurchaseByToken matches and that consumption
     * passes to the billing client.
     */
    private static void addPurchase(Purchase purchase) {
        Purchase purchaseInList = getPurchaseByToken(purchase.e());
        if (purchaseInList == null) {
            sPurchaseList.add(purchase);
        }
    }

    /**
     * Returns the first cached, not yet consumed purchase listing productID. With several such
     * purchases of one product, insertion order decides which one is returned.
     */
    private static Purchase getPurchaseByProductID(String productID) {
        for (Purchase purchase : sPurchaseList) {
            List<String> purchaseProductIDs = purchase.c();
            for (String purchaseProductID : purchaseProductIDs) {
                if (purchaseProductID.equals(productID)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    /**
     * Linear scan comparing e() with the given token. Returns null when nothing matches, and
     * _consumePurchase then logs and consumes nothing.
     */
    private static Purchase getPurchaseByToken(String purchaseToken) {
        for (Purchase purchase : sPurchaseList) {
            if (purchase.e().equals(purchaseToken)) {
                return purchase;
            }
        }

        return null;
    }

    /**
     * Linear scan comparing b() with productID, where the first match wins. A null list or no
     * match logs a warning and returns null.
     */
    private static ProductDetails getProduct(String productID) {
        ProductDetails product = null;

        if (sProductDetailsList != null) {
            for (int i = 0; i < sProductDetailsList.size(); i++) {
                ProductDetails checkProduct = sProductDetailsList.get(i);
                if (checkProduct.b().equals(productID)) {
                    product = checkProduct;
                    break;
                }
            }
        }

        if (product == null) {
            Log.w(TAG, "GooglePayHelper.getProduct: product not found, productID[" + productID + "]");
        }

        return product;
    }

    /**
     * The consume runs on the UI thread, and this method returns before it completes.
     */
    public static void consumePurchase(final String token, final String productID, final String currency, final int price) {
        Activity activity = GooglePayHelper.getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _consumePurchase(token, productID, currency, price);
            }
        });
    }

    /**
     * A non-empty token selects lookup by token; an empty token selects lookup by productID. For
     * example, token "" and productID gem_1, with two gem_1 purchases cached, consumes the one
     * added first. A lookup miss logs and returns.
     */
    public static void _consumePurchase(final String token, final String productID, final String currency, final int price) {
        Log.d(TAG, "GooglePayHelper._consumePurchase: started, token[" + token + "], productID[" + productID + "], currency[" + currency + "], price[" + price + "]");

        final Purchase purchase;
        if (!token.equals("")) {
            purchase = getPurchaseByToken(token);
            if (purchase == null) {
                Log.w(TAG, "GooglePayHelper._consumePurchase: getPurchaseByToken failed, token[" + token + "], productID[" + productID + "], currency[" + currency + "], price[" + price + "]");
                return;
            }
        }
        else {
            purchase = getPurchaseByProductID(productID);
            if (purchase == null) {
                Log.w(TAG, "GooglePayHelper._consumePurchase: getPurchaseByProductID failed, token[" + token + "], productID[" + productID + "], currency[" + currency + "], price[" + price + "]");
                return;
            }
        }

        // The token sent to the billing client is always read from the cached purchase, not taken
        // from the caller's argument.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.e())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                int responseCode = billingResult.b();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "GooglePayHelper._startPurchase: consumeAsync succeed, token[" + token + "], productID[" + productID + "], currency[" + currency + "], price[" + price + "]");
                    // The purchase leaves the cache and revenue is reported only on OK. On failure
                    // the entry stays cached, so a later call can try again.
                    sPurchaseList.remove(purchase);
                    SingularHelper.logPurchase(productID, currency, price, purchase);
                }
                else {
                    Log.e(TAG, "GooglePayHelper._startPurchase: consumeAsync failed, responseCode[" + responseCode + "], token[" + token + "], productID[" + productID + "], currency[" + currency + "], price[" + price + "]");
                }
            }
        };
        sBillingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Returns "" when the product's details are not loaded; otherwise it returns the text that the
     * product's a().a() yields.
     */
    public static String getPrice(String productID) {
        String priceString = "";

        ProductDetails product = getProduct(productID);
        if (product != null) {
            priceString = product.a().a();
        }
        else {
            Log.w(TAG, "GooglePayHelper.getPrice: getPrice failed, productID[" + productID + "]");
        }

        return priceString;
    }

    /**
     * The script is evaluated on the game thread through CocosHelper.runOnGameThread. purchaseData
     * and signature are escaped and wrapped in single quotes before concatenation.
     */
    private static void verifyPurchase(final String orderID, final String purchaseData, final String signature) {
        Log.d(TAG, "GooglePayHelper.verifyPurchase: payload[" + orderID + "], purchaseData[" + purchaseData + "], signature[" + signature + "]");

        final String script = "GooglePayHelper.VerifyPurchase(" + orderID + ", '" + escapeJsString(purchaseData) + "', '" + escapeJsString(signature) + "')";
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(script);
            }
        });
    }

    // Escapes a value so it can be placed inside a single-quoted JavaScript string literal
    private static String escapeJsString(String value) {
        // A null value returns null, which string concatenation then writes as the text null
        // inside the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again. For example, it's becomes it\'s, and a line break becomes \n.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
