/*
 * Fills a read-only panel of consultation data from the info object held by the host
 * XietongDetailsUI. When that info is still null at setup, the panel shows the loading view and
 * waits. refresh is public so the host can redraw it once the info is set. The views are bound
 * with ButterKnife in initViews and released in onDestroy.
 */
package cn.melbelia.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.melbelia.ui.XietongDetailsUI;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.HtmlText;
import cn.talvorix.app.doctor.R;

public class XietongDataFm extends LoadingFm {
    View contentView;
    ImageView ivAvatar;
    TextView tvDocName;
    TextView tvDocHospital;
    TextView tvFuzhu;
    TextView tvTime;
    TextView tvZhuanke;
    TextView tvChuzhen;
    private Unbinder unbinder;
    private XietongDetailsUI mContext;

    @Override
    public void initViews() {
        super.initViews();
        unbinder = ButterKnife.bind(this, view);
        // The cast ties this fragment to XietongDetailsUI; any other host throws
        // ClassCastException here.
        mContext = (XietongDetailsUI) context;
        if (mContext.info == null) {
            setContentView(contentView).showLoading();
            return;
        }
        refresh();
    }

    @Override
    public void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    /**
     * Requires mContext.info to be non-null and the views to be bound. When getFirstInfo is null,
     * the avatar, name, hospital and time keep their previous content.
     */
    public void refresh() {
        showContentView();
        if (mContext.info.getFirstInfo() != null) {
            GlideUtils.loadAvatar(
                    mContext, mContext.info.getFirstInfo().avatar, ivAvatar);
            tvDocName.setText(mContext.info.getFirstInfo().nickname);
            tvDocHospital.setText(mContext.info.getFirstInfo().hospital);
            tvTime.setText(mContext.info.getFirstInfo().createDate);
        }

        // The HtmlText instances are not kept; each is created only with the target view and its
        // text.
        new HtmlText(context, tvZhuanke, mContext.info.getDescription());
        new HtmlText(context, tvFuzhu, mContext.info.getExamine());
        new HtmlText(context, tvChuzhen, mContext.info.getHuizhenOpinion());
    }

    @Override
    public int getLayout() {
        return R.layout.fm_xietong_data;
    }
}
