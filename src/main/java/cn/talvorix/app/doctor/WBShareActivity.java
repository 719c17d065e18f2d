/*
 * Subclasses the library's share callback activity unchanged, so every behavior is inherited.
 */
package cn.talvorix.app.doctor;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
