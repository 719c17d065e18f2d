/*
 * Lists a teacher's training articles and gates the paid ones. A row whose free flag is true and
 * purchased flag is false counts as unpaid, and that is passed to TypeManager for the status
 * label. Tapping an unpaid row opens the hosting BaseUI's pay dialog, and tapping any other row
 * opens TrainingArticleDetailsUI. After a payment, setPayOk marks the article bought so the next
 * redraw unlocks it.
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

public class TeacherArticleAdapter extends CommontAdapter<TrainingCollegeBean.College> {
    public TeacherArticleAdapter(Context context) {
        super(context, null, R.layout.item_teacher_article);
    }

    /**
     * Marks only the first item with a matching id as purchased, then stops scanning. The list is
     * redrawn even when nothing matched or the data is null.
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
        GlideUtils.load(mContext, bean.image, R.mipmap.icon_def_image, (ImageView) holder.getView(R.id.ivImage));
        TypeManager.setType(bean.type, (TextView) holder.getView(R.id.tvType));
        TypeManager.setArticleStatus(mContext, bean.status, bean.free && !bean.purchased, (TextView) holder.getView(R.id.tvStatus));
        holder.setText(R.id.tvTitle, bean.title);
        holder.setText(R.id.tvContent, bean.intro);
        holder.setText(R.id.tvCount, bean.viewCount);

        holder.setOnClickListener(R.id.itemLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
