/*
 * Shows discount coupons with name, amount followed by "元", the "满…可用" threshold, a
 * remaining/total counter plus the expiry date, and the remark. When built with needEvent true and
 * discountType "1", tapping a coupon posts that Discount on the default EventBus and finishes the
 * hosting activity. This hands the choice to whichever subscriber is registered.
 */
package cn.melbelia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.melbelia.bean.DiscountBean;
import cn.melbelia.utils.CheckUtil;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyDiscountAdapter extends CommontAdapter<DiscountBean.Discount> {

    private final String discountType;
    private final boolean needEvent;

    public MyDiscountAdapter(Context mContext, List<DiscountBean.Discount> mList, boolean needEvent, String discountType) {
        super(mContext, mList, R.layout.item_discount);
        this.needEvent=needEvent;
        this.discountType=discountType;
    }

    @Override
    public void setConvertView(ViewHolder holder, final DiscountBean.Discount bean) {
        holder.setText(R.id.tvName,bean.name);
        holder.setText(R.id.tvSubtract,bean.amount+"元");
        holder.setText(R.id.tvCondition,"满"+bean.condition+"可用");
        // The two branches differ only in the gap before the expiry text: two spaces on all-screen
        // devices, five otherwise. A null surplusCount or count shows as "0", so null remaining of
        // 10 reads "剩余：0/10  有效期至…".
        if (CheckUtil.isAllScreenDevice(mContext)) {
            holder.setText(R.id.tvSurplus, "剩余：" + (bean.surplusCount == null ? "0" : bean.surplusCount) + "/" + (bean.count != null ? bean.count : "0") + "  有效期至" + bean.effectiveDate);
        }else{
            holder.setText(R.id.tvSurplus, "剩余：" + (bean.surplusCount == null ? "0" : bean.surplusCount) + "/" + (bean.count != null ? bean.count : "0") + "     有效期至" + bean.effectiveDate);
        }
        // Cleared because the expiry date is already part of tvSurplus.
        holder.setText(R.id.tvIndate,"");
        holder.setText(R.id.tvRemark,bean.remark);
        // Only the last row shows the bottom line.
        holder.setVisibility(R.id.bottomLine,holder.getPosition()==getCount()-1?View.VISIBLE:View.GONE);
        if (needEvent && "1".equals(discountType)) {
            // The listener is attached only in picker mode. mContext must be an Activity there, or
            // the cast in onClick throws.
            holder.setOnClickListener(R.id.layout_discount, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(bean);
                    ((Activity)mContext).finish();
                }
            });
        }
    }
}
