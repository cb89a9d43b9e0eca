// Stand-in for the MyCard payment screen (a pay service that can't run here).
package tw.com.mycard.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started with the extras "authCode" and "sandbox", it answers at once RESULT_OK with the extras
 * "returnCode" ("1", the call went through), "payResult" ("0" unpaid) and "authCode", unless a
 * test's own call Testing.setPaid(true) sets it paid ("3"). A test builds it from the intent the
 * app started and hands its result back to the starting activity.
 */
public class MyCardPayActivity extends Activity {
    private static boolean paid;
    private static String lastAuthCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authCode = getIntent().getStringExtra("authCode");
        Intent data = new Intent();
        synchronized (MyCardPayActivity.class) {
            lastAuthCode = authCode;
            data.putExtra("payResult", paid ? "3" : "0");
        }
        data.putExtra("returnCode", "1");
        data.putExtra("authCode", authCode);
        setResult(RESULT_OK, data);
        finish();
    }

    /** Hooks for tests: the service answers unpaid until a test sets it paid. */
    public static class Testing {
        public static void setPaid(boolean value) {
            synchronized (MyCardPayActivity.class) {
                paid = value;
            }
        }

        /** The auth code of the last payment screen, or null. */
        public static String lastAuthCode() {
            synchronized (MyCardPayActivity.class) {
                return lastAuthCode;
            }
        }

        public static void reset() {
            synchronized (MyCardPayActivity.class) {
                paid = false;
                lastAuthCode = null;
            }
        }
    }
}
