package com.norlavex.support.naver;

import android.app.Activity;

import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

/**
 * The game's Naver community (cafe): ready when the manifest names the cafe (meta-data naver_cafe_id).
 */
public class NaverHelper {

    private static NaverHelper instance;

    private NaverHelper() {
    }

    public static synchronized NaverHelper getInstance() {
        if (instance == null) instance = new NaverHelper();
        return instance;
    }

    public void checkState(Activity activity) {
        LogUtil.debug("NaverHelper -> checkState():ready = " + !FormatUtil.isEmpty(AppUtil.findAppMeta(activity, "naver_cafe_id")));
    }
}
