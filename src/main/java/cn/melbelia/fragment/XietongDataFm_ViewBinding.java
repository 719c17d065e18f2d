/*
 * Binds the view fields of XietongDataFm to the views in its layout by id, and clears them again.
 * ButterKnife.bind creates one instance per bind call. After unbind, the fragment's view fields
 * are null, so any use of them after that point fails.
 */
package cn.melbelia.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.talvorix.app.doctor.R;

public class XietongDataFm_ViewBinding implements Unbinder {
    private XietongDataFm target;

    public XietongDataFm_ViewBinding(XietongDataFm target, View source) {
        this.target = target;

        // contentView is only looked up as a View; the other fields are also cast to the declared
        // widget type. A missing id makes the required lookup throw at bind time, and the quoted
        // field name appears in that error.
        target.contentView = Utils.findRequiredView(source, R.id.fm_header_zhenduan_data, "field 'contentView'");
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        target.tvDocName = Utils.findRequiredViewAsType(source, R.id.tv_doc_name, "field 'tvDocName'", TextView.class);
        target.tvDocHospital = Utils.findRequiredViewAsType(source, R.id.tv_doc_hospital, "field 'tvDocHospital'", TextView.class);
        target.tvFuzhu = Utils.findRequiredViewAsType(source, R.id.tv_fuzhu, "field 'tvFuzhu'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvZhuanke = Utils.findRequiredViewAsType(source, R.id.tv_zhuanke, "field 'tvZhuanke'", TextView.class);
        target.tvChuzhen = Utils.findRequiredViewAsType(source, R.id.tv_chuzhen, "field 'tvChuzhen'", TextView.class);
    }

    @Override
    public void unbind() {
        XietongDataFm target = this.target;
        // A binding can be cleared only once; a second unbind throws instead of silently nulling
        // the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target reference is dropped first, so the fragment is no longer held by this
        // binding.
        this.target = null;

        target.contentView = null;
        target.ivAvatar = null;
        target.tvDocName = null;
        target.tvDocHospital = null;
        target.tvFuzhu = null;
        target.tvTime = null;
        target.tvZhuanke = null;
        target.tvChuzhen = null;
    }
}
