/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize): the activity Sina Weibo calls back after
 * a share. No Weibo app is installed here, so nothing calls back; if opened, it just closes.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
