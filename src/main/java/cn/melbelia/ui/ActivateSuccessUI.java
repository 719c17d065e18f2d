/*
 * Shows the profile of a user whose activation succeeded, read from the serialized UserInfoBean in
 * the "activate" extra. The right-text action passes that same bean on to ActivatePassUI and then
 * closes this screen.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.melbelia.bean.UserInfoBean;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

public class ActivateSuccessUI extends ActionBarUI {
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.tv_hospital_name)
    TextView tvHospitalName;
    @BindView(R.id.tv_Sub_name)
    TextView tvSubName;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private UserInfoBean info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activate_success);
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, "激活成功");
        showRightText(true, "下一步");

        // The launching intent must carry this bean, because every field read below dereferences
        // it without a null check.
        info = (UserInfoBean) getIntent().getSerializableExtra("activate");

        GlideUtils.loadAvatar(this, info.getAvatar(), ivAvatar);
        tvName.setText(info.getNickname() == null ? "" : info.getNickname());
        // The label prefix is added only for a non-empty number, so a null or empty number leaves
        // the field blank.
        tvNum.setText(TextUtils.isEmpty(info.getSynergyNo()) ? "" : "协同号：" + info.getSynergyNo());
        tvHospitalName.setText(info.getHospitalName() == null ? "" : info.getHospitalName());
        tvSubName.setText(info.getDepartmentName() == null ? "" : info.getDepartmentName());
        tvTitle.setText(info.getTitleName() == null ? "" : info.getTitleName());
    }

    @Override
    public void rightClick(View view) {
        Intent intent = new Intent(this, ActivatePassUI.class);
        intent.putExtra("activate", info);
        startActivity(intent);
        // Finishing here takes this screen off the back stack, so Back from ActivatePassUI does
        // not return to it.
        finish();
    }
}
