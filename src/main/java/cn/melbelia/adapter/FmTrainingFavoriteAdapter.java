/*
 * Binds a single list of training articles into two row layouts, chosen per article by its
 * articleCategory. getItemViewType turns that category into a type from 0 to 2, and getView picks
 * the teacher layout for type 2 and the chair layout otherwise, then fills the fields both layouts
 * share. A tap either asks the host screen for a pay dialog or opens the article details, and
 * setPayOk flips an article to purchased so the rows redraw as unlocked.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbelia.bean.TrainingCollegeBean;
import cn.melbelia.manager.TypeManager;
import cn.melbelia.ui.BaseUI;
import cn.melbelia.ui.TrainingArticleDetailsUI;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

//培训首页咨询标签适配器
public class FmTrainingFavoriteAdapter extends CommontAdapter<TrainingCollegeBean.College> {

    public FmTrainingFavoriteAdapter(Context mContext) {
        // Starts with a null list and layout 0 because getView builds every row itself.
        super(mContext, null, 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Derives the view type from articleCategory. "2" gives 2. A non-numeric or null value
        // makes parseInt throw, and the catch leaves the default 1. An out-of-range value such as
        // "5" is clamped back to 1.
        int type = 1;
        try {
            type = Integer.parseInt(beans.get(position).articleCategory);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (type < 0 || type > 2) {
            type = 1;
        }
        return type;
    }

    /**
     * Marks the first bean with this id as purchased, then redraws.
     */
    public void setPayOk(String articleId) {
        if (beans != null) {
            for (TrainingCollegeBean.College college : beans) {
                if (college.id.equals(articleId)) {
                    college.purchased = true;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest type, 2, that getItemViewType can return.
        return 3;
    }

    @Override
    public void setConvertView(ViewHolder holder, TrainingCollegeBean.College bean) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final TrainingCollegeBean.College item = getItem(position);
        switch (getItemViewType(position)) {
            // Types 0 and 1 both fall here and use the chair layout; only type 2 gets the teacher
            // layout with the hospital line.
            default:
                holder = ViewHolder.get(mContext, convertView, parent, R.layout.item_training_college_chairs, position);
                holder.setText(R.id.tvName, item.doctorName);
                break;
            case 2:
                holder = ViewHolder.get(mContext, convertView, parent, R.layout.item_training_college_teachers, position);
                holder.setText(R.id.tvName, item.doctorName + "  " + item.doctorTitle);
                holder.setText(R.id.tvHospital, item.hospitalName);
                break;
        }
        // Fields bound after the switch exist in both layouts.
        GlideUtils.loadAvatar(mContext, item.avatar, (ImageView) holder.getView(R.id.ivAvatar));
        GlideUtils.load(mContext, item.image, R.mipmap.icon_def_image, (ImageView) holder.getView(R.id.ivImage));
        holder.setText(R.id.tvTime, item.createDate);
        TypeManager.setType(item.type, (TextView) holder.getView(R.id.tvType));
        TypeManager.setArticleStatus(mContext, item.status, (item.free && !item.purchased), (TextView) holder.getView(R.id.tvStatus));

        holder.setText(R.id.tvCount, item.viewCount);
        holder.setText(R.id.tvTitle, item.title);
        holder.setText(R.id.tvContent, item.intro);
        // With free true and purchased false the tap asks the BaseUI host for a pay dialog;
        // otherwise it opens details by ARTICLE_ID.
        holder.setOnClickListener(R.id.itemLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果收费并且不是管理员或没购买
                if (item.free && !item.purchased) {
                    ((BaseUI) mContext).showArticlePayDialog(item.fees, item.id);
                } else {
                    Intent intent = new Intent(mContext, TrainingArticleDetailsUI.class);
                    intent.putExtra("ARTICLE_ID", item.id);
                    mContext.startActivity(intent);
                }
            }
        });
        return holder.getConvertView();
    }
}
