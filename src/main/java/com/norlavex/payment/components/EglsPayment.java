package com.norlavex.payment.components;

import android.app.Activity;
import android.app.Application;

import com.norlavex.payment.google.play.GooglePlayHelper;
import com.norlavex.payment.onestore.OneStoreHelperV5;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.utils.LogUtil;

/**
 * The payment side of the SDK: drives the store helpers through the game's lifecycle and keeps the
 * trade of the purchase under way. Each store helper does nothing unless its pay channel is set.
 */
public class EglsPayment {
    private static EglsPayment instance;

    private TradeInfo mTradeInfo;

    private EglsPayment() {
    }

    public static synchronized EglsPayment getInstance() {
        if (instance == null) {
            instance = new EglsPayment();
        }
        return instance;
    }

    public void initApplication(Application application) {
        LogUtil.debug("EglsPayment -> initApplication()");
        GooglePlayHelper.getInstance().initApplication(application);
        OneStoreHelperV5.getInstance().initApplication(application);
    }

    public void onCreate(Activity activity) {
        GooglePlayHelper.getInstance().onCreate(activity);
        OneStoreHelperV5.getInstance().onCreate(activity);
    }

    public void onResume(Activity activity) {
        GooglePlayHelper.getInstance().onResume(activity);
        OneStoreHelperV5.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        GooglePlayHelper.getInstance().onPause(activity);
        OneStoreHelperV5.getInstance().onPause(activity);
    }

    public void onDestroy(Activity activity) {
        GooglePlayHelper.getInstance().onDestroy(activity);
        OneStoreHelperV5.getInstance().onDestroy(activity);
    }

    /**
     * The game is closing: the trade under way is dropped.
     */
    public void release(Activity activity) {
        LogUtil.debug("EglsPayment -> release(" + activity.getClass().getSimpleName() + ")");
        setTradeInfo(null);
    }

    /**
     * The purchase screen publishes its trade here, so that the store helpers and the purchase
     * handler reach it, also from their worker threads.
     */
    public synchronized void setTradeInfo(TradeInfo tradeInfo) {
        mTradeInfo = tradeInfo;
    }

    public synchronized TradeInfo getTradeInfo() {
        return mTradeInfo;
    }
}
