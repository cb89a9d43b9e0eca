// Stand-in for the Alipay pay task (a pay service that can't run here).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * payV2 blocks like the real one and answers resultStatus "6001" (left without paying) unless a
 * test's own call Testing.setPaid(true) sets it paid ("9000"). It keeps the order string it was
 * given.
 */
public class PayTask {
    private static boolean paid;
    private static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        synchronized (PayTask.class) {
            lastOrderInfo = orderInfo;
            result.put("resultStatus", paid ? "9000" : "6001");
        }
        result.put("result", "");
        result.put("memo", "");
        return result;
    }

    /** Hooks for tests: the service answers unpaid until a test sets it paid. */
    public static class Testing {
        public static void setPaid(boolean value) {
            synchronized (PayTask.class) {
                paid = value;
            }
        }

        /** The order string of the last payment asked for, or null. */
        public static String lastOrderInfo() {
            synchronized (PayTask.class) {
                return lastOrderInfo;
            }
        }

        public static void reset() {
            synchronized (PayTask.class) {
                paid = false;
                lastOrderInfo = null;
            }
        }
    }
}
