/*
 * Lists cases in the item_case_me layout through CommontAdapter, starting with no data. Each row
 * shows the author, the state, an image grid, a summary built from the case fields and rendered by
 * HtmlText, and the doctors taking part. A tap either opens CaseDetailsUI or asks the hosting
 * BaseUI to show the pay dialog. setPayOk marks a case as purchased so the next tap on it opens
 * the details.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melbelia.bean.CaseBean;
import cn.melbelia.manager.TypeManager;
import cn.melbelia.ui.BaseUI;
import cn.melbelia.ui.CaseDetailsUI;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.HtmlText;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

public class CaseFinishAdapter extends CommontAdapter<CaseBean> {
    public CaseFinishAdapter(Context context) {
        super(context, null, R.layout.item_case_me);
    }

    /**
     * Marks the first case with this id as purchased and refreshes. With no match, only the
     * refresh happens.
     */
    public void setPayOk(String caseId) {
        if (beans != null)
            for (CaseBean bean : beans)
                if (bean.id.equals(caseId)) {
                    bean.purchased = true;
                    break;
                }

        notifyDataSetChanged();
    }


    @Override
    public void setConvertView(ViewHolder viewHolder, final CaseBean casebean) {

        ImageView iv_avatar = (ImageView) viewHolder.getView(R.id.iv_avatar);
        GlideUtils.loadAvatar(mContext, casebean.avatar, iv_avatar);
        viewHolder.setText(R.id.tv_name, casebean.nickName);
        viewHolder.setText(R.id.tv_hospital, casebean.hospital);
        viewHolder.setText(R.id.tv_time, casebean.createDate);
        viewHolder.setText(R.id.tv_comment_count, casebean.commentCount);
        TypeManager.setCaseStatus(casebean.status, (TextView) viewHolder.getView(R.id.tv_state));
        GridView grid = (GridView) viewHolder.getView(R.id.gridview);
        if (casebean.cottoms.images == null || casebean.cottoms.images.size() <= 0) {
            grid.setVisibility(View.GONE);
        } else {
            grid.setVisibility(View.VISIBLE);
            GridImageAdapter gridAdapter = new GridImageAdapter(mContext, casebean.cottoms.images);
            gridAdapter.setShowEndCount(true);
            gridAdapter.setMaxSize(9);
            // The grid shows at most 9 images plus a count of the rest. Images are viewable when
            // the case is bought, when the user published it, or when viewCaseMember is empty.
            gridAdapter.setCanLook(casebean.purchased || casebean.publishMan || TextUtils.isEmpty(casebean.viewCaseMember));
            grid.setAdapter(gridAdapter);
        }

        // Sex code 0, code 1 and any other value map to three fixed labels.
        String sex = casebean.cottoms.sex == 0 ? "保密" : (casebean.cottoms.sex == 1 ? "男性" : "女性");

        TextView tv_desc = (TextView) viewHolder.getView(R.id.tv_desc);

        String s = sex + "， ";

        s += casebean.cottoms.age + "， ";

        s += ("最佳视力：右眼" + casebean.cottoms.shiliQingkR + "， ");
        s += ("左眼" + casebean.cottoms.shiliQingkL + "。 ");

        s += "患眼：" + casebean.cottoms.huanyan + "。 ";

        s += "病史：" + casebean.cottoms.buchong + "。 ";

        s += "研讨内容：" + casebean.cottoms.yaoqiu + "。 ";
        new HtmlText(mContext, tv_desc, s);
        // The summary is capped at three lines with a trailing ellipsis.
        tv_desc.setMaxLines(3);
        tv_desc.setEllipsize(TextUtils.TruncateAt.END);

        //显示协同医生
        ListView listView = (ListView) viewHolder.getView(R.id.listView);
        if (casebean.doctors == null || casebean.doctors.size() == 0)
            listView.setVisibility(View.GONE);
        else {
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new CasePartakeDoctorAdapter(mContext, casebean.doctors));
        }
        // free is true only when viewCaseMember is non-empty and parses to a number of at most 0.
        // "0" gives free; "5" or an empty value do not. An unparsable value leaves it false
        // because the exception is swallowed.
        boolean free = false;
        try {
            if (!(TextUtils.isEmpty(casebean.viewCaseMember) || Double.parseDouble(casebean.viewCaseMember) > 0)) {
                free = true;
            }
        } catch (Exception e) {
        }
        final boolean finalFree = free;
        viewHolder.setOnClickListener(R.id.itemLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pay dialog is shown only if the case is not bought, not the user's own and
                // not free. This casts mContext, so the adapter must be built with a BaseUI
                // context.
                if (!casebean.purchased && !casebean.publishMan && !finalFree) {
                    try {
                        ((BaseUI) mContext).showCasePayDialog(casebean.viewCaseMember, casebean.id);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i("intentTest", "来自CaseFinishAdapter的跳转" + casebean.id);
                    Intent intent = new Intent(mContext, CaseDetailsUI.class);
                    intent.putExtra("SYNERGY_ID", casebean.id);
                    mContext.startActivity(intent);
                }
            }
        });

    }
}
