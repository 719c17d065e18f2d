/*
 * Offers three post types and opens PostSendUI with the chosen type's label as its action-bar
 * title, which PostSendUI also maps to a type code. It forwards the BBS_ID this screen was started
 * with.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.talvorix.app.doctor.R;

public class PostTypeChooseUI extends ActionBarUI {
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_post_type_choose);
        super.onCreate(savedInstanceState);
        showBack(true, 0);
        showTitle(true,"选择发布类型");
        ButterKnife.bind(this);
    }

    @OnClick({R.id.btn_bingli, R.id.btn_yuanchuang, R.id.btn_zhengming})
    public void onViewClicked(View view) {
        Intent i = new Intent(PostTypeChooseUI.this, PostSendUI.class);
        switch (view.getId()) {
            case R.id.btn_bingli:
                i.putExtra("TITLE_ACTIONBAR","病例");
                break;
            case R.id.btn_yuanchuang:
                i.putExtra("TITLE_ACTIONBAR","原创");
                break;
            case R.id.btn_zhengming:
                i.putExtra("TITLE_ACTIONBAR","争鸣");
                break;
        }
        // PostSendUI shows no send button without this id, so it is passed on unchanged.
        i.putExtra("BBS_ID",getIntent().getStringExtra("BBS_ID"));
        startActivity(i);
        // Finishing here means back from the send screen skips this chooser.
        finish();
    }
}
