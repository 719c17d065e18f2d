/*
 * Subclasses the library's callback activity unchanged; every behavior comes from the parent.
 */
package cn.talvorix.app.doctor.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
