// Stand-in for the Play Billing client (a store service that can't run here).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * It connects at once, and a purchase flow ends USER_CANCELED (or the code Testing.setResponseCode
 * gives) unless a test's own call Testing.setPaid(true) sets it paid. The purchases it made stay
 * owned until consumed, so a later connection's queryPurchases returns them; acknowledgements and
 * consumptions are recorded.
 */
public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The store's records, shared by every client: purchase token to purchase JSON, and its type. */
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static final Map<String, String> types = new LinkedHashMap<>();
    private static final List<String> acknowledged = new ArrayList<>();
    private static final List<String> consumed = new ArrayList<>();
    private static boolean paid;
    private static int unpaidCode = BillingResponseCode.USER_CANCELED;
    private static int orders;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Here the connection always succeeds once the main looper runs this post; the
                // Play Billing client can also report a failing code such as BILLING_UNAVAILABLE.
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        final List<SkuDetails> list = new ArrayList<>();
        // This stub returns details for every SKU asked for; the Play Billing client returns only
        // products set up for the app in the Play Console.
        for (String sku : params.getSkusList()) {
            list.add(new SkuDetails(sku, params.getSkuType()));
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(code), code == BillingResponseCode.OK ? list : null);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        final int code;
        final List<Purchase> list = new ArrayList<>();
        SkuDetails details = params.getSkuDetails();
        synchronized (BillingClient.class) {
            if (isOwned(details.getSku(), details.getType())) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            } else if (paid) {
                code = BillingResponseCode.OK;
                list.add(newPurchase(details, params.getObfuscatedAccountId()));
            } else {
                code = unpaidCode;
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(code), list.isEmpty() ? null : list);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Map.Entry<String, JSONObject> entry : owned.entrySet()) {
                if (skuType.equals(types.get(entry.getKey()))) {
                    list.add(toPurchase(entry.getValue()));
                }
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), list);
    }

    /**
     * This stub acknowledges without checking ready, and consumeAsync does the same; the Play
     * Billing client answers SERVICE_DISCONNECTED when it is not connected.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        final int code;
        synchronized (BillingClient.class) {
            JSONObject json = owned.get(params.getPurchaseToken());
            if (json == null) {
                code = BillingResponseCode.ITEM_NOT_OWNED;
            } else {
                put(json, "acknowledged", true);
                acknowledged.add(params.getPurchaseToken());
                code = BillingResponseCode.OK;
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(code));
            }
        });
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.getPurchaseToken();
        final int code;
        synchronized (BillingClient.class) {
            if (owned.remove(token) == null) {
                code = BillingResponseCode.ITEM_NOT_OWNED;
            } else {
                types.remove(token);
                consumed.add(token);
                code = BillingResponseCode.OK;
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(new BillingResult(code), token);
            }
        });
    }

    private static boolean isOwned(String sku, String type) {
        if (!SkuType.INAPP.equals(type)) {
            return false;
        }
        for (Map.Entry<String, JSONObject> entry : owned.entrySet()) {
            if (sku.equals(entry.getValue().optString("productId")) && type.equals(types.get(entry.getKey()))) {
                return true;
            }
        }
        return false;
    }

    private Purchase newPurchase(SkuDetails details, String accountId) {
        orders++;
        String token = "token-" + UUID.randomUUID();
        JSONObject json = new JSONObject();
        put(json, "orderId", "GPA.0000-0000-0000-" + orders);
        put(json, "packageName", context.getPackageName());
        put(json, "productId", details.getSku());
        put(json, "purchaseTime", System.currentTimeMillis());
        put(json, "purchaseState", Purchase.PurchaseState.PURCHASED);
        put(json, "purchaseToken", token);
        put(json, "obfuscatedAccountId", accountId == null ? "" : accountId);
        put(json, "acknowledged", false);
        owned.put(token, json);
        types.put(token, details.getType());
        return toPurchase(json);
    }

    private static Purchase toPurchase(JSONObject json) {
        // Every purchase here carries the same fixed signature, so it would not verify against the
        // app's Play public key as a store-signed purchase does.
        return new Purchase(json.toString(), "stand-in-signature");
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * build checks nothing here; the Play Billing library throws when no listener is set or
         * when enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /** Hooks for tests: the store answers unpaid until a test sets it paid. */
    public static class Testing {
        /** While true, each purchase flow ends OK with a new, owned, unacknowledged purchase. */
        public static void setPaid(boolean value) {
            synchronized (BillingClient.class) {
                paid = value;
            }
        }

        /** The code an unpaid flow ends with (USER_CANCELED until set). */
        public static void setResponseCode(int code) {
            synchronized (BillingClient.class) {
                unpaidCode = code;
            }
        }

        /** Purchases still owned (not consumed), oldest first. */
        public static List<Purchase> owned() {
            List<Purchase> list = new ArrayList<>();
            synchronized (BillingClient.class) {
                for (JSONObject json : owned.values()) {
                    list.add(toPurchase(json));
                }
            }
            return list;
        }

        /** Purchase tokens acknowledged, in order. */
        public static List<String> acknowledged() {
            synchronized (BillingClient.class) {
                return new ArrayList<>(acknowledged);
            }
        }

        /** Purchase tokens consumed, in order. */
        public static List<String> consumed() {
            synchronized (BillingClient.class) {
                return new ArrayList<>(consumed);
            }
        }

        /** Forgets every purchase and record, and answers unpaid again. */
        public static void reset() {
            synchronized (BillingClient.class) {
                owned.clear();
                types.clear();
                acknowledged.clear();
                consumed.clear();
                paid = false;
                unpaidCode = BillingResponseCode.USER_CANCELED;
            }
        }
    }
}
