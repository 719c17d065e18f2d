/*
 * Lists requests to close a case, one row per request, with the sender's avatar, name, hospital,
 * message and push time, plus either a final status label or a pair of reject and agree buttons.
 * Pressing a button sends an audit request through the hosting BaseUI, using the case id given at
 * construction. On a successful reply the row's applyClose is set to the chosen state and the list
 * is redrawn, so the buttons give way to the status label. The hosting Context must be a BaseUI,
 * because audit casts it and the cast throws otherwise.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.CaseFinishRequestBean;
import cn.melbelia.bean.Notice;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.ui.BaseUI;
import cn.melbelia.utils.CommonUtil;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaseFinishRequestAdapter extends CommontAdapter<CaseFinishRequestBean.CaseFinishRequest> {

    /**
     * Sent as the synergyId parameter of every audit request made from this list; it is the same
     * for all rows.
     */
    private final String synergyId;

    public CaseFinishRequestAdapter(Context context, String synergyId, List<CaseFinishRequestBean.CaseFinishRequest> beans) {
        super(context, beans, R.layout.item_casefinish_request);
        this.synergyId = synergyId;
    }

    @Override
    public void setConvertView(final ViewHolder holder, CaseFinishRequestBean.CaseFinishRequest bean) {
        final Notice notice = bean.getNotice();
        ImageView iv_avatar = holder.getView(R.id.iv_avatar);
        GlideUtils.loadAvatar(mContext, notice.avatar, iv_avatar);
        holder.setText(R.id.tvName, notice.nickname);
        holder.setText(R.id.tvHospital, notice.hospital);
        holder.setText(R.id.tvMsg, notice.message);
        holder.setText(R.id.tvTime, CommonUtil.time(bean.pushDate));

        TextView tvStatus = holder.getView(R.id.tvStatus);
        View btnIgnore = holder.getView(R.id.btnIgnore);
        View btnAgreed = holder.getView(R.id.btnAgreed);
        // applyClose 1 shows the rejected label and 2 the agreed label, and both hide the buttons;
        // any other value, such as 0, leaves the request open with both buttons shown and the
        // label hidden.
        if (bean.applyClose == 1) {
            tvStatus.setText("已拒绝");
            tvStatus.setVisibility(View.VISIBLE);
            btnIgnore.setVisibility(View.GONE);
            btnAgreed.setVisibility(View.GONE);
        } else if (bean.applyClose == 2) {
            tvStatus.setText("已同意");
            tvStatus.setVisibility(View.VISIBLE);
            btnIgnore.setVisibility(View.GONE);
            btnAgreed.setVisibility(View.GONE);
        } else {
            tvStatus.setVisibility(View.GONE);
            btnIgnore.setVisibility(View.VISIBLE);
            btnAgreed.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on every bind because a recycled row would otherwise keep the
        // previous request's notice. The position is read from the holder at click time, not at
        // bind time.
        btnIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audit(notice.fromDoctorId, notice.bbsId, 1, holder.getPosition());
            }
        });

        btnAgreed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audit(notice.fromDoctorId, notice.bbsId, 2, holder.getPosition());
            }
        });
    }

    /**
     * 审核结案申请
     *
     * @param state 1 = 拒绝， 2 = 同意
     */
    private void audit(String fromDoctorId, String bbsId, final int state, final int position) {
        final BaseUI ui = (BaseUI) mContext;
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        params.put("formDoctorId", fromDoctorId);
        params.put("synergyId", synergyId);
        params.put("noticeId", bbsId);
        params.put("state", state);

        // Success needs a successful transport result and a parsed bean that passes httpCheck, so
        // a null or unparsable reply goes to the failure toast with the fallback text.
        ui.postDialogRequest(true, "http://api.example/xietong/api/synergy/audit.json", params, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String json) {
                BaseBean bean = JsonUtil.getBean(json, BaseBean.class);
                if (isSuccess && bean != null && bean.httpCheck()) {
                    ui.showToast(bean.message);
                    // Writing the chosen state back into the item lets the next bind render it as
                    // decided without reloading; for example, agreeing on row 3 sets
                    // beans[3].applyClose to 2, and the row then shows the agreed label.
                    beans.get(position).applyClose = state;
                    notifyDataSetChanged();
                } else ui.showFailureTost(json, bean, "操作失败");
            }
        });
    }
}
