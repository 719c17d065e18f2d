/*
 * Renders discount coupons with name, amount, threshold, remaining and total count, expiry and
 * remark. When built with needEvent, tapping a coupon posts it on the default EventBus and closes
 * the hosting Activity, so the coupon is handed back as a selection to whichever subscriber
 * listens.
 */
package cn.melbelia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.melbelia.bean.DiscountBean;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DiscountAdapter extends CommontAdapter<DiscountBean.Discount> {


    /**
     * Fixed per adapter, so every row either gets the tap listener or none do.
     */
    private final boolean needEvent;

    public DiscountAdapter(Context context, List<DiscountBean.Discount> mDatas, boolean needEvent) {
        super(context, mDatas, R.layout.item_discount);
        this.needEvent = needEvent;
    }

    @Override
    public void setConvertView(ViewHolder holder, final DiscountBean.Discount bean) {


        holder.setText(R.id.tvName, bean.name);
        holder.setText(R.id.tvSubtract, bean.amount + "元");
        holder.setText(R.id.tvCondition, "满" + bean.condition + "可用");
        // A null count shows as "0". With surplusCount null and count "10", the text becomes
        // 剩余：0/10.
        holder.setText(R.id.tvSurplus, "剩余：" + (bean.surplusCount == null ? "0" : bean.surplusCount) + "/" + (bean.count == null ? "0" : bean.count));
        holder.setText(R.id.tvIndate, "有效期至" + bean.effectiveDate);
        holder.setText(R.id.tvRemark, bean.remark);

        // Only the last row shows the bottom line.
        holder.setVisibility(R.id.bottomLine, holder.getPosition() == getCount() - 1 ? View.VISIBLE : View.GONE);

        if (needEvent) {
            holder.setOnClickListener(R.id.layout_discount, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The post comes before finish, so the coupon is delivered before the screen
                    // closes. mContext must be an Activity.
                    EventBus.getDefault().post(bean);
                    ((Activity) mContext).finish();
                }
            });
        }
    }
}
