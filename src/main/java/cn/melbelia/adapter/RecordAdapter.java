/*
 * Fills wallet-history rows from MoneyRecordBean.Record with a type label, the date, a description
 * line and a signed amount. Withdrawals (type "4") show the record content as the description with
 * an empty tvOn. Refunds (type "8") use the refund template, and every other type uses the
 * income-breakdown template; both of these put content in tvOn.
 */
package cn.melbelia.adapter;

import android.content.Context;

import cn.melbelia.bean.MoneyRecordBean;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

public class RecordAdapter extends CommontAdapter<MoneyRecordBean.Record> {
    /**
     * Takes amount, runningCosts and withhold in that order. For example, 100, 5 and 3 give
     * 收入100元，支付平台管理费5元，代扣税3元，实收, and the net figure is shown separately in tv_price.
     */
    private String msg = "收入%s元，支付平台管理费%s元，代扣税%s元，实收";
    private String msg2 = "退款金额%s元";

    public RecordAdapter(Context context) {
        super(context, null, R.layout.item_wallet_record);
    }

    @Override
    public void setConvertView(ViewHolder holder, MoneyRecordBean.Record record) {
        // Types "6" and "7" share one label. There is no default branch, so a type outside "1" to
        // "9" leaves tv_type as it was.
        switch (record.type) {
            case "1":
                holder.setText(R.id.tv_type, "患者会诊");
                break;
            case "2":
                holder.setText(R.id.tv_type, "医生会诊");
                break;
            case "3":
                holder.setText(R.id.tv_type, "发布协同");
                break;
            case "4":
                holder.setText(R.id.tv_type, "提现");
                break;
            case "5":
                holder.setText(R.id.tv_type, "病例研讨");
                break;
            case "6":
                holder.setText(R.id.tv_type, "专栏文章");
                break;
            case "7":
                holder.setText(R.id.tv_type, "专栏文章");
                break;
            case "8":
                holder.setText(R.id.tv_type, "病例研讨退款");
                break;
            case "9":
                holder.setText(R.id.tv_type, "查看病例");
                break;

        }
        holder.setText(R.id.tv_time, record.date);
        if ("4".equals(record.type)) {
            holder.setText(R.id.tvMsg, record.content);
            holder.setText(R.id.tvOn, "");
        } else if ("8".equals(record.type)) {
            holder.setText(R.id.tvMsg, String.format(msg2, record.amount));
            holder.setText(R.id.tvOn, record.content);
        } else {
            holder.setText(R.id.tvMsg, String.format(msg, record.amount, record.runningCosts, record.withhold));
            holder.setText(R.id.tvOn, record.content);
        }
        // The sign test looks for a minus anywhere in fact, not only at the start. So "-20" is
        // shown unchanged, while "20" becomes "+20".
        if (record.fact.contains("-"))
            holder.setText(R.id.tv_price, record.fact);
        else
            holder.setText(R.id.tv_price, "+" + record.fact);
    }
}
