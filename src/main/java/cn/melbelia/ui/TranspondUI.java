/*
 * Offers ways to forward a post received under the POST extra. QQ, Weibo and WeChat buttons check
 * that the client app is installed and show a toast and return if it is not; otherwise they call
 * share with the matching SHARE_MEDIA. The friend and group buttons open TranspondFriendUI or
 * TranspondGroupUI and pass the same post on under POST.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.bean.PostDetailsBean;
import cn.melbelia.utils.HtmlText;
import cn.talvorix.app.doctor.R;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class TranspondUI extends ActionBarUI {
    public static final String POST = "POST";
    private PostDetailsBean.PostInfo postInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_transpond);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);

        showBack(true, 0);
        showTitle(true, "转发");
        // The post is held for the whole screen and passed to later screens as is; it is null if
        // the caller supplied no extra.
        postInfo = (PostDetailsBean.PostInfo) getIntent().getSerializableExtra(POST);
    }

    @OnClick({R.id.btnWechat, R.id.btnQQ, R.id.btnSina, R.id.btnFriend, R.id.btnGroup})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnQQ:
                // When the client is missing, the early return skips share entirely, so no share
                // is attempted.
                if (!isQQClientAvailable(this)) {
                    Toast.makeText(this, "您没有安装QQ", Toast.LENGTH_SHORT).show();
                    return;
                }
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.btnSina:
                if (!isSinaClientAvailable(this)) {
                    Toast.makeText(this, "您没有安装微博", Toast.LENGTH_SHORT).show();
                    return;
                }
                share(SHARE_MEDIA.SINA);
                break;
            case R.id.btnWechat:
                // HTML tags are stripped first and the text is then cut to at most 700 characters.
                // For example, a 1,000-character plain text keeps characters 0 to 699, and a
                // 500-character text is left whole.
                String content = HtmlText.filterHtmlTagStr(postInfo.getContent());
                if (content.length() > 700) {
                    content = content.substring(0, 700);
                }
                if (!isWeixinAvilible(this)) {
                    Toast.makeText(this, "您没有安装微信", Toast.LENGTH_SHORT).show();
                    return;
                }
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.btnFriend:
                // The key matches the literal "POST" that TranspondGroupUI reads, so both screens
                // receive the same post object.
                Intent intent0 = new Intent(this, TranspondFriendUI.class);
                intent0.putExtra(POST, postInfo);
                startActivity(intent0);
                break;
            case R.id.btnGroup:
                Intent intent1 = new Intent(this, TranspondGroupUI.class);
                intent1.putExtra(POST, postInfo);
                startActivity(intent1);
                break;
        }
    }
}
