// Stand-in for the QQ Open SDK: the activity QQ calls back through (tencent<appid> scheme); it has nothing to do here.
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
