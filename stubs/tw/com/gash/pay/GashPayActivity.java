// Stand-in for the Gash payment screen (a pay service that can't run here).
package tw.com.gash.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started with the extras "orderId" and "requestMessage", it answers at once with result code 1
 * (the flow ended) and the extras "orderId" and "status" ("F" unpaid), unless a test's own call
 * Testing.setPaid(true) sets it paid ("S"). A test builds it from the intent the app started and
 * hands its result back to the starting activity.
 */
public class GashPayActivity extends Activity {
    public static final int RESULT_DONE = 1;

    private static boolean paid;
    private static String lastRequestMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        synchronized (GashPayActivity.class) {
            lastRequestMessage = getIntent().getStringExtra("requestMessage");
            data.putExtra("status", paid ? "S" : "F");
        }
        data.putExtra("orderId", getIntent().getStringExtra("orderId"));
        setResult(RESULT_DONE, data);
        finish();
    }

    /** Hooks for tests: the service answers unpaid until a test sets it paid. */
    public static class Testing {
        public static void setPaid(boolean value) {
            synchronized (GashPayActivity.class) {
                paid = value;
            }
        }

        /** The request message of the last payment screen, or null. */
        public static String lastRequestMessage() {
            synchronized (GashPayActivity.class) {
                return lastRequestMessage;
            }
        }

        public static void reset() {
            synchronized (GashPayActivity.class) {
                paid = false;
                lastRequestMessage = null;
            }
        }
    }
}
