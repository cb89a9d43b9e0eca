package com.norlavex.support.line;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.norlavex.support.R;
import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;

public class LINEHelper {
  /**
   * checkState logs 0 when it builds the client and 1 when the channel id is empty.
   */
  private static final int RESULT_INIT_LINE_SUCCESS = 0;
  private static final int RESULT_INIT_LINE_WITHOUT_CHANNEL_ID = 1;
  private static final int RESULT_INIT_LINE_WITHOUT_SECRET = 2;
  private static final int RESULT_INIT_LINE_WITHOUT_APP = 3;

  /**
   * Latest sign-in callback; each requestLogin replaces it, and both the cached-session path and
   * onActivityResult report to it.
   */
  private LINESignInCallback mLINESignInCallback = null;
  /**
   * Latest share callback, replaced by every share call and cleared in onDestroy.
   */
  private LINEShareCallback mLINEShareCallback = null;
  private LineApiClient mLineApiClient = null;
  private boolean checkState = false;
  private static LINEHelper instance;
  /**
   * When true, requestLogin skips the stored session and always shows the login screen;
   * handleLoginSuccess resets it to false.
   */
  private boolean isNeedLogout = false;

  private LINEHelper() {

  }

  public static synchronized LINEHelper getInstance() {
    if (instance == null) {
      instance = new LINEHelper();
    }
    return instance;
  }

  /**
   * Must run before requestLogin, because a missing channel id leaves isReady false and later
   * login calls are then ignored.
   */
  public void checkState(Activity activity) {
    if (FormatUtil.isEmpty(Settings.lineChannelId)) {
      LogUtil.debug("LINEHelper -> checkState():resultCode = " + RESULT_INIT_LINE_WITHOUT_CHANNEL_ID);
      checkState = false;
    } else {
      LogUtil.debug("LINEHelper -> checkState(" + Settings.lineChannelId + "):resultCode = "
          + RESULT_INIT_LINE_SUCCESS);
      mLineApiClient = new LineApiClientBuilder(activity.getApplicationContext(),
          Settings.lineChannelId).build();
      checkState = true;
    }
  }

  public boolean isReady() {
    return checkState;
  }

  public void onDestroy(Activity activity) {
    mLINEShareCallback = null;
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    // 99699 is the request code used for the LINE login activity
    if (isReady() && requestCode == 99699) {
      LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
      // SUCCESS pulls the token, user id and display name from the result; CANCEL and every other
      // code only notify the callback, the latter with the error data as text.
      switch (result.getResponseCode()) {
        case SUCCESS:
          String accessToken = result.getLineCredential().getAccessToken().getTokenString();
          String uid = result.getLineProfile().getUserId();
          String displayName = result.getLineProfile().getDisplayName();
          handleLoginSuccess(accessToken, uid, displayName);
          break;
        case CANCEL:
          if (mLINESignInCallback != null) {
            mLINESignInCallback.onCancel();
          }
          break;
        default:
          if (mLINESignInCallback != null) {
            mLINESignInCallback.onError(result.getErrorData().toString());
          }
      }
    }
  }

  /**
   * A null activity returns before the callback is stored, so no callback fires. The session check
   * runs on AsyncTask's thread pool, so in the cached branch onSuccess is called on that pool
   * thread rather than on the main thread.
   */
  public void requestLogin(final Activity activity, LINESignInCallback callback) {
    if (isReady()) {
      if (activity == null) {
        return;
      }
      LogUtil.debug("LINEHelper -> requestLogin():isNeedLogout = " + isNeedLogout);
      mLINESignInCallback = callback;
      AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
        @Override
        public void run() {
          try {
            if (isNeedLogout) {
              handleLoginRequest(activity);
            } else {
              // A stored session needs a client, a profile response and a current token; any
              // exception while reading them also falls back to the login screen.
              if (mLineApiClient != null && mLineApiClient.getProfile() != null &&
                  mLineApiClient.getCurrentAccessToken() != null) {
                LogUtil.debug("LINEHelper -> requestLogin():had data");
                String accessToken = mLineApiClient.getCurrentAccessToken().getResponseData()
                    .getTokenString();
                String uid = mLineApiClient.getProfile().getResponseData().getUserId();
                LogUtil.debug("LINEHelper -> requestLogin():uid = " + uid);
                String displayName = mLineApiClient.getProfile().getResponseData().getDisplayName();
                LogUtil.debug("LINEHelper -> requestLogin():displayName = " + displayName);
                handleLoginSuccess(accessToken, uid, displayName);
              } else {
                LogUtil.debug("LINEHelper -> requestLogin():no data");
                handleLoginRequest(activity);
              }
            }
          } catch (Exception e) {
            handleLoginRequest(activity);
          }
        }
      });
    }
  }

  /**
   * Requests only the PROFILE scope and uses 99699 so that onActivityResult can recognise the
   * result.
   */
  private void handleLoginRequest(Activity activity) {
    Intent loginIntent = LineLoginApi.getLoginIntent(activity, Settings.lineChannelId,
        new LineAuthenticationParams.Builder()
            .scopes(Arrays.asList(Scope.PROFILE)).build());
    activity.startActivityForResult(loginIntent, 99699);
  }

  private void handleLoginSuccess(String accessToken, String uid, String displayName) {
    LogUtil.debug("LINEHelper -> handleLoginSuccess(" + uid + ","
        + displayName + ")");
    // Clearing the flag here means the next requestLogin may reuse the new session.
    isNeedLogout = false;
    if (mLINESignInCallback != null) {
      mLINESignInCallback.onSuccess(accessToken, uid, displayName);
    }
  }

  public void setNeedLogout(boolean needLogout) {
    this.isNeedLogout = needLogout;
  }

  public boolean isNeedLogout() {
    return isNeedLogout;
  }

  public void shareText(Activity activity, String text, LINEShareCallback callback) {
    LogUtil.debug("LINEHelper -> shareText(" + text + ")");
    mLINEShareCallback = callback;
    if (FormatUtil.isEmpty(text)) {
      if (mLINEShareCallback != null) {
        mLINEShareCallback.onError("no text");
      }
    } else {
      try {
        if (checkInstallation(activity)) {
          activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/"
              + URLEncoder.encode(text, "utf-8"))));
          if (mLINEShareCallback != null) {
            mLINEShareCallback.onSuccess();
          }
        } else {
          if (mLINEShareCallback != null) {
            mLINEShareCallback.onError(activity.getString(R.string.egls_share_ln_uninstalled));
          }
        }
      } catch (Exception e) {
        // Exceptions from encoding or from starting the intent end here and reach the callback as
        // "error".
        e.printStackTrace();
        if (mLINEShareCallback != null) {
          mLINEShareCallback.onError("error");
        }
      }
    }
  }

  public void shareImage(Activity activity, String imagePath, LINEShareCallback callback) {
    LogUtil.debug("LINEHelper -> shareImage(" + imagePath + ")");
    mLINEShareCallback = callback;
    if (FormatUtil.isEmpty(imagePath)) {
      if (mLINEShareCallback != null) {
        mLINEShareCallback.onError("no picture");
      }
    } else {
      File file = new File(imagePath);
      if (file.exists() && file.isFile()) {
        try {
          if (checkInstallation(activity)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/image/"
                + imagePath)));
            if (mLINEShareCallback != null) {
              mLINEShareCallback.onSuccess();
            }
          } else {
            if (mLINEShareCallback != null) {
              mLINEShareCallback.onError(activity.getString(R.string.egls_share_ln_uninstalled));
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
          if (mLINEShareCallback != null) {
            mLINEShareCallback.onError("error");
          }
        }
      } else {
        if (mLINEShareCallback != null) {
          mLINEShareCallback.onError("no picture");
        }
      }
    }
  }

  /**
   * Same flow as shareText: a link goes through the text URI, so the URL is percent-encoded and
   * sent as a message body.
   */
  public void shareLink(Activity activity, String url, LINEShareCallback callback) {
    LogUtil.debug("LINEHelper -> shareLink(" + url + ")");
    mLINEShareCallback = callback;
    if (FormatUtil.isEmpty(url)) {
      if (mLINEShareCallback != null) {
        mLINEShareCallback.onError("no link");
      }
    } else {
      try {
        if (checkInstallation(activity)) {
          activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/"
              + URLEncoder.encode(url, "utf-8"))));
          if (mLINEShareCallback != null) {
            mLINEShareCallback.onSuccess();
          }
        } else {
          if (mLINEShareCallback != null) {
            mLINEShareCallback.onError(activity.getString(R.string.egls_share_ln_uninstalled));
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        if (mLINEShareCallback != null) {
          mLINEShareCallback.onError("error");
        }
      }
    }
  }

  /**
   * getPackageInfo throws NameNotFoundException when the LINE package is absent, which maps to
   * false.
   */
  private boolean checkInstallation(Activity activity) {
    try {
      PackageInfo packageInfo =
          activity.getPackageManager().getPackageInfo("jp.naver.line.android", 0);
      return packageInfo != null;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Sign-in results: onSuccess receives the access token string, the LINE user id and the display
   * name.
   */
  public interface LINESignInCallback {
    void onSuccess(String accessToken, String uid, String displayName);

    void onCancel();

    void onError(String error);
  }

  public interface LINEShareCallback {
    void onSuccess();

    void onCancel();

    void onError(String error);
  }
}
