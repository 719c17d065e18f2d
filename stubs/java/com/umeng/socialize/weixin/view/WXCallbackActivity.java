/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize): the activity WeChat calls back after a
 * share. No WeChat app is installed here, so nothing calls back; if opened, it just closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
