// Stand-in for the OneStore in-app purchase service (the store app can't run here).
package com.onestore.extern.iap;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A test binds it for the store's component
 * "com.skt.skaf.OA00018282/com.onestore.extern.iap.InAppPurchaseService" (Robolectric:
 * ShadowPackageManager.addServiceIfNotPresent and addIntentFilterForService with the action
 * "com.onestore.extern.iap.InAppPurchaseService.ACTION", then
 * ShadowApplication.setComponentNameAndServiceForBindService with `new InAppPurchaseService()`).
 * Its purchase screen (InAppPurchaseActivity) answers USER_CANCELED unless a test's own call
 * Testing.setPaid(true) sets it paid. The purchases stay owned until consumed.
 */
public class InAppPurchaseService extends IInAppPurchaseService.Stub {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    /** The store's records, shared by every binding: purchase id to purchase JSON. */
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static final List<String> consumed = new ArrayList<>();
    private static boolean paid;
    private static int orders;

    @Override
    public int isBillingSupported(int apiVersion, String packageName) {
        return RESULT_OK;
    }

    @Override
    public Bundle getPurchaseIntent(int apiVersion, String packageName, String productId, String productName,
                                    String productType, String developerPayload) {
        Intent intent = new Intent();
        // Points at InAppPurchaseActivity inside the calling app, not at the store's own purchase
        // screen.
        intent.setClassName(packageName, InAppPurchaseActivity.class.getName());
        intent.putExtra("packageName", packageName);
        intent.putExtra("productId", productId);
        intent.putExtra("productName", productName);
        intent.putExtra("productType", productType);
        intent.putExtra("developerPayload", developerPayload);
        Bundle result = new Bundle();
        result.putInt("responseCode", RESULT_OK);
        result.putParcelable("purchaseIntent", intent);
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String productType, String continuationKey) {
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        synchronized (InAppPurchaseService.class) {
            for (JSONObject json : owned.values()) {
                if (productType.equals(json.optString("productType"))) {
                    ids.add(json.optString("productId"));
                    details.add(json.toString());
                    // A fixed string, unlike the real store, which signs each purchase's JSON so
                    // the app can verify it.
                    signatures.add("stand-in-signature");
                }
            }
        }
        Bundle result = new Bundle();
        result.putInt("responseCode", RESULT_OK);
        result.putStringArrayList("productIdList", ids);
        result.putStringArrayList("purchaseDetailList", details);
        result.putStringArrayList("purchaseSignatureList", signatures);
        // Ignores the continuation key it was given and returns every match at once with an empty
        // key, where the real store can page its results.
        result.putString("continuationKey", "");
        return result;
    }

    @Override
    public Bundle consumePurchase(int apiVersion, String packageName, String purchaseId) {
        Bundle result = new Bundle();
        synchronized (InAppPurchaseService.class) {
            if (owned.remove(purchaseId) == null) {
                result.putInt("responseCode", RESULT_ITEM_NOT_OWNED);
            } else {
                consumed.add(purchaseId);
                result.putInt("responseCode", RESULT_OK);
            }
        }
        return result;
    }

    @Override
    public Bundle getProductDetails(int apiVersion, String packageName, String productType, Bundle productsBundle) {
        Bundle result = new Bundle();
        result.putInt("responseCode", RESULT_OK);
        // Echoes the request's list back unchanged instead of looking up each product as the store
        // does.
        result.putStringArrayList("productDetailList", productsBundle.getStringArrayList("productDetailList"));
        return result;
    }

    /** The purchase screen's answer for one request: the result extras the screen returns. */
    static synchronized Intent answer(Intent request) {
        String productId = request.getStringExtra("productId");
        String productType = request.getStringExtra("productType");
        Intent data = new Intent();
        for (JSONObject json : owned.values()) {
            if (productId != null && productId.equals(json.optString("productId"))) {
                data.putExtra("responseCode", RESULT_ITEM_ALREADY_OWNED);
                return data;
            }
        }
        if (!paid) {
            data.putExtra("responseCode", RESULT_USER_CANCELED);
            return data;
        }
        orders++;
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "ONESTORE-" + orders);
            json.put("packageName", request.getStringExtra("packageName"));
            json.put("productId", productId);
            json.put("productType", productType);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseId", UUID.randomUUID().toString());
            json.put("developerPayload", request.getStringExtra("developerPayload"));
            json.put("purchaseState", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put(json.optString("purchaseId"), json);
        data.putExtra("responseCode", RESULT_OK);
        data.putExtra("purchaseData", json.toString());
        data.putExtra("purchaseSignature", "stand-in-signature");
        return data;
    }

    /** Hooks for tests: the store answers unpaid until a test sets it paid. */
    public static class Testing {
        /** While true, the purchase screen ends with a new, owned purchase. */
        public static void setPaid(boolean value) {
            synchronized (InAppPurchaseService.class) {
                paid = value;
            }
        }

        /** Purchases still owned (not consumed), as their JSON, oldest first. */
        public static List<String> owned() {
            List<String> list = new ArrayList<>();
            synchronized (InAppPurchaseService.class) {
                for (JSONObject json : owned.values()) {
                    list.add(json.toString());
                }
            }
            return list;
        }

        /** Purchase ids consumed, in order. */
        public static List<String> consumed() {
            synchronized (InAppPurchaseService.class) {
                return new ArrayList<>(consumed);
            }
        }

        /** Forgets every purchase and record, and answers unpaid again. */
        public static void reset() {
            synchronized (InAppPurchaseService.class) {
                owned.clear();
                consumed.clear();
                paid = false;
            }
        }
    }
}
