/*
 * Shows a sectioned list of the current user's cases from a CaseMe bean: up to three sections,
 * each a title row followed by one row per case. notifyDataSetChanged flattens the bean into the
 * parallel keys and values lists, which getCount, getItemViewType and getView then read by
 * position. Because of this, setCase must be followed by notifyDataSetChanged before new data
 * appears. Title rows open that section's full list in CaseTypeListUI, and case rows show status,
 * author, images, a summary and the participating doctors, opening CaseDetailsUI on click.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melbelia.bean.CaseBean;
import cn.melbelia.bean.CaseMeBean;
import cn.melbelia.manager.TypeManager;
import cn.melbelia.ui.CaseDetailsUI;
import cn.melbelia.ui.CaseTypeListUI;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.HtmlText;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CaseMeAdapter extends CommontAdapter<CaseBean> {

    /**
     * Source of all rows; if it is null, the next refresh leaves the list empty.
     */
    private CaseMeBean.CaseMe caseMe;
    /**
     * values and keys are parallel by index: keys holds each row's view type, and values holds
     * either a section title String or a CaseBean for that row.
     */
    private List<Object> values = new ArrayList<>();
    private List<Integer> keys = new ArrayList<>();

    /**
     * The four type constants run from 0 to 3, which matches getViewTypeCount returning 4 and the
     * range of view types a ListView accepts.
     */
    private final int HEADER_MY_CASE = 0;
    private final int HEADER_READ_CASE = 1;
    private final int HEADER_PARTAKE_CASE = 2;
    private final int ITEM_CASE = 3;

    /**
     * Rows are built from caseMe in notifyDataSetChanged, not from the list given to the
     * superclass.
     */
    public CaseMeAdapter(Context context) {
        super(context, null, 0);
    }

    public void setCase(CaseMeBean.CaseMe caseMe) {
        this.caseMe = caseMe;
    }

    /**
     * Rebuilds the flattened rows on every call. Null or empty sections are skipped entirely,
     * header included. Sections always appear in the order my cases, partaken cases, viewed cases,
     * whatever the type numbers. For example, a myCase of 2, an empty myPartake and a viewCase of
     * 1 give keys [0, 3, 3, 1, 3] and a count of 5.
     */
    @Override
    public void notifyDataSetChanged() {
        values.clear();
        keys.clear();
        // Clearing before this check means a null caseMe empties the list rather than keeping
        // stale rows.
        if (caseMe == null) {
            super.notifyDataSetChanged();
            return;
        }
        if (caseMe.myCase != null && caseMe.myCase.size() > 0) {
            keys.add(HEADER_MY_CASE);
            values.add("我的病例");
            for (CaseBean bean : caseMe.myCase) {
                keys.add(ITEM_CASE);
                values.add(bean);
            }
        }
        if (caseMe.myPartake != null && caseMe.myPartake.size() > 0) {
            keys.add(HEADER_PARTAKE_CASE);
            values.add("参与研讨的病例");
            for (CaseBean bean : caseMe.myPartake) {
                keys.add(ITEM_CASE);
                values.add(bean);
            }
        }
        if (caseMe.viewCase != null && caseMe.viewCase.size() > 0) {
            keys.add(HEADER_READ_CASE);
            values.add("查阅的病例");
            for (CaseBean bean : caseMe.viewCase) {
                keys.add(ITEM_CASE);
                values.add(bean);
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public void setConvertView(ViewHolder holder, CaseBean bean) {
    }

    @Override
    public int getItemViewType(int position) {
        return keys.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        switch (getItemViewType(position)) {
            // The three header branches differ only in the title extra and in the CASE_TYPE code
            // passed to CaseTypeListUI.
            case HEADER_MY_CASE: {
                final ViewHolder holder = ViewHolder.get(mContext, view, parent, R.layout.header_case_me_fm, position);
                holder.setText(R.id.tvTitle, (String) values.get(position));
                holder.setOnClickListener(R.id.itemLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, CaseTypeListUI.class);
                        intent.putExtra("TITLE_ACTIONBAR", "我的病例");
                        intent.putExtra(CaseTypeListUI.CASE_TYPE, "1"); //1 = 我的病例， 2 = 参与， 3= 查看
                        mContext.startActivity(intent);
                    }
                });
                view = holder.getConvertView();
                break;
            }

            case HEADER_READ_CASE: {
                final ViewHolder holder = ViewHolder.get(mContext, view, parent, R.layout.header_case_me_fm, position);
                holder.setText(R.id.tvTitle, (String) values.get(position));
                holder.setOnClickListener(R.id.itemLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, CaseTypeListUI.class);
                        intent.putExtra("TITLE_ACTIONBAR", "查阅的病例");
                        intent.putExtra(CaseTypeListUI.CASE_TYPE, "3"); //1 = 我的病例， 2 = 参与， 3= 查看
                        mContext.startActivity(intent);
                    }
                });
                view = holder.getConvertView();
                break;
            }

            case HEADER_PARTAKE_CASE: {
                final ViewHolder holder = ViewHolder.get(mContext, view, parent, R.layout.header_case_me_fm, position);
                holder.setText(R.id.tvTitle, (String) values.get(position));
                holder.setOnClickListener(R.id.itemLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, CaseTypeListUI.class);
                        intent.putExtra("TITLE_ACTIONBAR", "参与研讨的病例");
                        intent.putExtra(CaseTypeListUI.CASE_TYPE, "2"); //1 = 我的病例， 2 = 参与， 3= 查看
                        mContext.startActivity(intent);
                    }
                });
                view = holder.getConvertView();
                break;
            }

            case ITEM_CASE: {
                // values holds a CaseBean at every ITEM_CASE position, so this cast matches the
                // way notifyDataSetChanged fills the two lists.
                final CaseBean casebean = (CaseBean) values.get(position);
                final ViewHolder holder = ViewHolder.get(mContext, view, parent, R.layout.item_case_me, position);
                TextView tvStatus = holder.getView(R.id.tv_state);
                TypeManager.setCaseStatus(casebean.status, tvStatus);
                ImageView iv_avatar = holder.getView(R.id.iv_avatar);
                GlideUtils.loadAvatar(mContext, casebean.avatar, iv_avatar);
                holder.setText(R.id.tv_name, casebean.nickName);
                holder.setText(R.id.tv_hospital, casebean.hospital);
                holder.setText(R.id.tv_time, casebean.createDate);
                holder.setText(R.id.tv_comment_count, casebean.commentCount);
                GridView gridview = holder.getView(R.id.gridview);
                // cottoms is dereferenced without a check, so it must be non-null. Images are
                // viewable only when the case was purchased, the user published it, or
                // viewCaseMember is empty; a null or empty image list hides the grid.
                if (casebean.cottoms.images != null && casebean.cottoms.images.size() > 0) {
                    gridview.setVisibility(View.VISIBLE);
                    GridImageAdapter imageAdapter = new GridImageAdapter(mContext, casebean.cottoms.images);
                    imageAdapter.setMaxSize(9);
                    imageAdapter.setShowEndCount(true);
                    imageAdapter.setCanLook(casebean.purchased || casebean.publishMan || TextUtils.isEmpty(casebean.viewCaseMember));
                    gridview.setAdapter(imageAdapter);
                } else gridview.setVisibility(View.GONE);
                // Builds the summary: sex code 0 and 1 get their own labels, and every other value
                // falls through to the female label. Age and the cottoms fields then follow, each
                // with its label and separator, and the whole string is passed to HtmlText with
                // the description view.
                String sex = null;
                if (casebean.cottoms.sex == 0)
                    sex = "保密";
                else if (casebean.cottoms.sex == 1)
                    sex = "男性";
                else sex = "女性";
                sex += "， ";
                sex += casebean.cottoms.age + "， ";
                sex += "最佳视力：右眼" + casebean.cottoms.shiliQingkR + "， ";
                sex += "左眼" + casebean.cottoms.shiliQingkL + "。 ";

                sex += "患眼：" + casebean.cottoms.huanyan + "。 ";
                sex += "病史：" + casebean.cottoms.buchong + "。 ";
                sex += "研讨内容：" + casebean.cottoms.yaoqiu + "。 ";
                new HtmlText(mContext, (TextView) holder.getView(R.id.tv_desc), sex);
                ListView listView = holder.getView(R.id.listView);
                // The doctor list is hidden when doctors is null or empty; otherwise a new
                // CasePartakeDoctorAdapter is set on each bind.
                if (casebean.doctors == null || casebean.doctors.size() == 0)
                    listView.setVisibility(View.GONE);
                else {
                    listView.setVisibility(View.VISIBLE);
                    CasePartakeDoctorAdapter adapter = new CasePartakeDoctorAdapter(mContext, casebean.doctors);
                    listView.setAdapter(adapter);
                }
                holder.setOnClickListener(R.id.itemLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("intentTest","来自CaseMeAdapter的跳转"+casebean.id);
                        Intent intent = new Intent(mContext, CaseDetailsUI.class);
                        // CaseDetailsUI receives the case id under the SYNERGY_ID key.
                        intent.putExtra("SYNERGY_ID", casebean.id);
                        mContext.startActivity(intent);
                    }
                });
                view = holder.getConvertView();
                break;
            }
        }
        return view;
    }
}
