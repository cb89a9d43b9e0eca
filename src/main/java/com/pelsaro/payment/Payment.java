/*
 * Tracks one in-app purchase at a time and turns its outcome into game events. doPay claims the
 * slot by storing the product, and one of the sendEvent methods, called when the store reports
 * back, frees it and sends EVT_PAYMENT_CANCELLED, EVT_PAYMENT_SUCCESS or EVT_PAYMENT_FAILURE,
 * leaving lastError and lastReceipt for the game to read. selectPay separately shows a channel
 * chooser and keeps the picked name for getLastSelectPay.
 */
package com.pelsaro.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pelsaro.game.GameEvent;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;

public class Payment {

    public static final int PAYMENT_ERROR_NONE = 0;
    public static final int PAYMENT_ERROR_COMMON = 1;
    public static final int PAYMENT_ERROR_PROCESSING = 2;
    public static final int PAYMENT_ERROR_INVALID_PRODUCT = 3;
    public static final int PAYMENT_ERROR_CUSTOM = 100;
    /**
     * Static, so shared by every instance; only the selectPay dialog sets it.
     */
    private static String lastSelectPay;

    public String lastReceipt;
    public Integer lastError;
    /**
     * Non-null and non-empty while a purchase is running; doPay refuses new ones until a sendEvent
     * method clears it.
     */
    public String curProductInfo;

    /**
     * Returns true when the caller may start the purchase. A second call before the first one ends
     * fails with PAYMENT_ERROR_PROCESSING, and the running purchase keeps its curProductInfo.
     */
    public boolean doPay(String productInfo) {
        if(curProductInfo != null && curProductInfo.length() > 0) {
            Payment.this.sendEventFailure(PAYMENT_ERROR_PROCESSING);
            return false;
        }

        if(productInfo == null || productInfo.length() == 0) {
            Payment.this.sendEventFailure(PAYMENT_ERROR_INVALID_PRODUCT);
            return false;
        }
        curProductInfo = productInfo;
        lastReceipt = null;
        return true;
    }

    public void sendEventCancel()
    {
        this.curProductInfo = null;
        this.lastError = PAYMENT_ERROR_NONE;
        GameEvent.send("EVT_PAYMENT_CANCELLED");
    }

    /**
     * 购买订单存入
     */
    public void sendEventSuccess(String productInfo)
    {
        this.curProductInfo = null;
        this.lastReceipt = productInfo;
        this.lastError = PAYMENT_ERROR_NONE;
        GameEvent.send("EVT_PAYMENT_SUCCESS");
    }
    public void sendEventFailure()
    {
        this.sendEventFailure(PAYMENT_ERROR_COMMON);
    }
    public void sendEventFailure(int errorCode)
    {
        this.lastError = errorCode;
        // PROCESSING comes from doPay turning down a second request, so the purchase still running
        // keeps its slot; every other code frees it.
        if(errorCode != PAYMENT_ERROR_PROCESSING) {
            this.curProductInfo = null;
        }

        GameEvent.send("EVT_PAYMENT_FAILURE");
    }


    /**
     * channelList must be a JSON array of objects with "display" and "name" strings, e.g.
     * [{"display":"Card","name":"mc"}] lists "Card" and a tap stores "mc". Returns 1 once the
     * dialog is queued and 0 if parsing fails; the choice arrives later through
     * EVT_PAYMENT_SELECTED.
     */
    public static int selectPay(final String channelList, String title) {

        try {
            final JSONArray array = new JSONArray(channelList);
            String [] channelNames = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                channelNames[i] = array.getJSONObject(i).getString("display");
            }
            final AlertDialog.Builder dlg =  new AlertDialog.Builder(AppActivity.activity)
                    .setTitle(title)
                    .setItems(channelNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                lastSelectPay =array.getJSONObject(which).getString("name");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A bad entry still sends the event, with "Cancel" as the stored
                                // choice.
                                Payment.lastSelectPay = "Cancel";
                            }
                            GameEvent.send("EVT_PAYMENT_SELECTED");
                        }
                    });

            // Not cancelable, so back presses and outside taps do not close it; it closes when an
            // item is chosen.
            dlg.setCancelable(false);
            // The builder runs on the calling thread, but the dialog is shown on the UI thread.
            AppActivity.activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    dlg.show();
                }
            });
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getLastSelectPay()
    {
        return lastSelectPay;
    }
}
