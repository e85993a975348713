/*
 * Imitates the Play Billing client with its own listener types and builder methods, answering from
 * the PlayStore class in this package.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import billing.ConsumeParams;
import billing.ConsumeResponseListener;
import billing.ProductParams;
import billing.PurchaseHistoryListener;
import billing.PurchasesListener;
import billing.ResultListener;
import billing.SkuDetailsListener;

/**
 * Stand-in for Google Play Billing's client (the served versions have another API), talking to
 * the PlayStore stand-in. newBuilder(context).setListener(listener).b().a() builds it: b() accepts
 * pending purchases, a() builds. It connects only where the Play Store app is installed.
 */
public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    private final Context context;
    private final SkuDetailsListener purchasesUpdatedListener;
    private boolean connected;

    private BillingClient(Context context, SkuDetailsListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private SkuDetailsListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(SkuDetailsListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder b() {
            return this;
        }

        public BillingClient a() {
            return new BillingClient(context, listener);
        }
    }

    /**
     * Set up (OK through onConsumeResponse) when the Play Store app is installed, BILLING_UNAVAILABLE
     * otherwise.
     */
    public void startConnection(ResultListener listener) {
        // The stub decides the connection at once and calls the listener before returning. The
        // library's startConnection returns first and reports setup later through its listener.
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            connected = true;
        } catch (PackageManager.NameNotFoundException e) {
            connected = false;
        }
        listener.onConsumeResponse(new BillingResult(connected ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE));
    }

    private BillingResult result(int responseCode) {
        return new BillingResult(connected ? responseCode : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public void queryPurchasesAsync(ProductParams params, PurchaseHistoryListener listener) {
        listener.onQueryResponse(result(BillingResponseCode.OK), connected ? new ArrayList<Purchase>(PlayStore.owned) : new ArrayList<Purchase>());
    }

    /**
     * Answers with the details of the asked products that the catalogue has.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, PurchasesListener listener) {
        List<ProductDetails> details = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (connected && PlayStore.catalogue.containsKey(product.productId)) {
                details.add(PlayStore.catalogue.get(product.productId));
            }
        }
        listener.onQueryResponse(result(BillingResponseCode.OK), details);
    }

    /**
     * Opens the flow; the user's answer reaches the client's listener on the main thread: the paid
     * purchase, or USER_CANCELED.
     */
    public BillingResult launchBillingFlow(final Activity activity, final BillingFlowParams params) {
        if (!connected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        // Unlike the library, no purchase screen is shown; PlayStore.userPays alone decides
        // between a purchase and USER_CANCELED.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!PlayStore.userPays) {
                    purchasesUpdatedListener.onQueryResponse(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                    return;
                }
                ProductDetails product = params.productDetailsParamsList.get(0).productDetails;
                Purchase purchase = PlayStore.buy(activity.getPackageName(), product.productId, params.accountId, params.profileId);
                purchasesUpdatedListener.onQueryResponse(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        boolean consumed = connected && PlayStore.consume(token);
        listener.onConsumeResponse(result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), token);
    }
}
