package cn.melbelia.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.melbelia.bean.ZhenDuanDetailsBean;
import cn.melbelia.ui.ZhenDuanDetailsUI;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.HtmlText;
import cn.talvorix.app.doctor.R;

/**
 * The "详细资料" tab of ZhenDuanDetailsUI: the first doctor's summary and the HTML sections of
 * the detail that the activity holds in info.
 */
public class Fm_ZhenDuan_Data extends LoadingFm {
    @BindView(R.id.sv_zhenduan_data)
    View contentView;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_doc_name)
    TextView tvDocName;
    @BindView(R.id.tv_doc_hospital)
    TextView tvDocHospital;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_zhuanke)
    TextView tvZhuanke;
    @BindView(R.id.tv_fuzhu)
    TextView tvFuzhu;
    @BindView(R.id.tv_chuzhen)
    TextView tvChuzhen;
    private Unbinder unbinder;
    private ZhenDuanDetailsUI mContext;

    @Override
    public int getLayout() {
        return R.layout.fm_zhenduan_data;
    }

    @Override
    public void initViews() {
        super.initViews();
        unbinder = ButterKnife.bind(this, view);
        mContext = (ZhenDuanDetailsUI) context;
        setContentView(contentView);
        // The detail may still be loading; the activity calls refresh() once info is set.
        if (mContext.info == null) {
            showLoading();
            return;
        }
        refresh();
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    /**
     * Called by the activity when its info has loaded. Before the views exist it does nothing;
     * initViews shows the info then.
     */
    public void refresh() {
        if (tvZhuanke == null || mContext == null || mContext.info == null) {
            return;
        }
        showContentView();
        ZhenDuanDetailsBean.ZhenDuanInfo info = mContext.info;
        if (info.getFirstInfo() != null) {
            GlideUtils.loadAvatar(mContext, info.getFirstInfo().avatar, ivAvatar);
            tvDocName.setText(info.getFirstInfo().nickname);
            tvDocHospital.setText(info.getFirstInfo().hospital);
            tvTime.setText(info.getFirstInfo().createDate);
        }
        new HtmlText(context, tvZhuanke, info.getDescription());
        new HtmlText(context, tvFuzhu, info.getExamine());
        new HtmlText(context, tvChuzhen, info.getHuizhenOpinion());
    }
}
