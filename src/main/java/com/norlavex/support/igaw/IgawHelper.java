/*
 * Holds one shared instance, created lazily on the first getInstance call; isReady reports the
 * checkState flag, which starts out false.
 */
package com.norlavex.support.igaw;

import android.app.Application;

public class IgawHelper {
  private static final int RESULT_INIT_IGAW_SUCCESS = 0;
  private static final int RESULT_INIT_IGAW_WITHOUT_ABLE = 3;
  private static final int RESULT_INIT_IGAW_WITHOUT_APP_KEY = 1;
  private static final int RESULT_INIT_IGAW_WITHOUT_HASH_KEY = 2;

  private boolean isEnable = false;
  private boolean checkState = false;
  private static IgawHelper instance;

  private IgawHelper() {

  }

  /**
   * Synchronizing the whole method keeps two threads from each creating an instance on the first
   * call.
   */
  public static synchronized IgawHelper getInstance() {
    if (instance == null) {
      instance = new IgawHelper();
    }
    return instance;
  }

  public boolean isReady() {
    return checkState;
  }

  public void initApplication(Application application) {
  }

  public void trackEventPurchase(String productName, String price, String currency, String orderId) {
  }
}
