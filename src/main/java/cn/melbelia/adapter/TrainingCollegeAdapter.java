/*
 * Lists training-college articles in one of two layouts, chosen by the college value at
 * construction. A value of 2 uses the teachers layout and shows name plus title and hospital. Any
 * other value uses the chairs layout and shows the name alone. Rows follow the same paywall as
 * TeacherArticleAdapter, and both setPayOk and the admin flag set purchased, which unlocks a row.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbelia.bean.TrainingCollegeBean;
import cn.melbelia.manager.TypeManager;
import cn.melbelia.ui.BaseUI;
import cn.melbelia.ui.TrainingArticleDetailsUI;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

public class TrainingCollegeAdapter extends CommontAdapter<TrainingCollegeBean.College> {
    /**
     * This value is final because the layout it picked in the constructor cannot change later, and
     * binding must match that layout.
     */
    private final int college;

    public TrainingCollegeAdapter(Context context, int college) {
        super(context, null, college == 2 ? R.layout.item_training_college_teachers : R.layout.item_training_college_chairs);
        this.college = college;
    }


    /**
     * Marks only the first item with a matching id as purchased. The list is then redrawn whether
     * or not any item matched.
     */
    public void setPayOk(String id) {
        if (beans != null)
            for (TrainingCollegeBean.College item : beans) {
                if (item.id.equals(id)) {
                    item.purchased = true;
                    break;
                }
            }
        notifyDataSetChanged();
    }

    @Override
    public void setConvertView(ViewHolder holder, final TrainingCollegeBean.College bean) {
        if (college == 2) {
            // The teachers layout joins name and title with two spaces and also fills tvHospital;
            // the chairs branch sets only tvName.
            holder.setText(R.id.tvName, bean.doctorName + "  " + bean.doctorTitle);
            holder.setText(R.id.tvHospital, bean.hospitalName);
        } else {
            holder.setText(R.id.tvName, bean.doctorName);
        }

        // An admin item is written back as purchased before the status and the click handler read
        // it, so admins never get the locked state or the pay dialog. The change stays on the bean
        // for later binds.
        if (bean.admin)
            bean.purchased = true;

        GlideUtils.loadAvatar(mContext, bean.avatar, (ImageView) holder.getView(R.id.ivAvatar));
        GlideUtils.load(mContext, bean.image, R.mipmap.icon_def_image, (ImageView) holder.getView(R.id.ivImage));
        holder.setText(R.id.tvTime, bean.createDate);
        TypeManager.setType(bean.type, (TextView) holder.getView(R.id.tvType));
        TypeManager.setArticleStatus(mContext, bean.status, bean.free && !bean.purchased, (TextView) holder.getView(R.id.tvStatus));
        holder.setText(R.id.tvTitle, bean.title);
        holder.setText(R.id.tvContent, bean.intro);
        holder.setText(R.id.tvCount, bean.viewCount);

        holder.setOnClickListener(R.id.itemLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item counts as unpaid only when free is true and purchased is false. The pay
                // branch needs the Context to be a BaseUI.
                if (bean.free && !bean.purchased)
                    ((BaseUI) mContext).showArticlePayDialog(bean.fees, bean.id);
                else {
                    Intent intent = new Intent(mContext, TrainingArticleDetailsUI.class);
                    intent.putExtra("ARTICLE_ID", bean.id);
                    mContext.startActivity(intent);
                }
            }
        });
    }
}
