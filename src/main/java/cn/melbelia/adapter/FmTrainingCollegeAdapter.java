/*
 * Builds a two-section list from two separately supplied lists of training articles, each section
 * led by a header row, and binds each row by hand in getView. setChairs and setTeacherColumn only
 * store their lists; the flat keys/values lists that getCount, getItemViewType and getView read
 * are rebuilt only inside notifyDataSetChanged. Callers must therefore call notifyDataSetChanged
 * after setting the lists, or the adapter reports no rows. Tapping an article either opens its
 * detail screen or asks the host screen to show a pay dialog, and setPayOk marks a bought article
 * so the next rebuild shows it as unlocked.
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
import cn.melbelia.ui.CollegeListUI;
import cn.melbelia.ui.TrainingArticleDetailsUI;
import cn.melbelia.ui.TrainingUI;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//培训学院的适配器
public class FmTrainingCollegeAdapter extends CommontAdapter<TrainingCollegeBean.College> {

    /**
     * Source list for the first section; it is read only when init runs, so later changes need a
     * notifyDataSetChanged.
     */
    private List<TrainingCollegeBean.College> chairs;//资讯讲座
    private List<TrainingCollegeBean.College> teacherColumn;//专家专栏

    /**
     * Marks the article with this id as purchased in each source list, stopping at the first match
     * in each list. An id present in both lists is marked in both. The rows are then rebuilt and
     * redrawn.
     */
    public void setPayOk(String articleId) {
        if (chairs != null) {
            for (TrainingCollegeBean.College college : chairs) {
                if (college.id.equals(articleId)) {
                    college.purchased = true;
                    break;
                }
            }
        }
        if (teacherColumn != null) {
            for (TrainingCollegeBean.College college : teacherColumn) {
                if (college.id.equals(articleId)) {
                    college.purchased = true;
                    break;
                }
            }
        }
        // Goes through the override below, so the flat lists are rebuilt before the view refresh.
        notifyDataSetChanged();
    }

    /**
     * Only stores the list; nothing is shown until notifyDataSetChanged rebuilds the rows.
     */
    public void setChairs(List<TrainingCollegeBean.College> chairs) {
        this.chairs = chairs;
    }

    public void setTeacherColumn(List<TrainingCollegeBean.College> teacherColumn) {
        this.teacherColumn = teacherColumn;
    }

    /**
     * View type ids, which are also the values stored in keys; they must stay within 0..3 to match
     * getViewTypeCount.
     */
    private final int HEADER_CHAIR = 0;
    private final int HEADER_TEACHER = 1;
    private final int ITEM_CHAIR = 2;
    private final int ITEM_TEACHER = 3;

    /**
     * Parallel lists, one entry per row: keys holds the view type and values holds either the
     * header title string or the article bean at the same index.
     */
    private List<Integer> keys;
    private List<Object> values;

    public FmTrainingCollegeAdapter(Context mContext) {
        // Passes a null list and a 0 layout because rows come from keys/values and getView builds
        // every row itself.
        super(mContext, null, 0);
        keys = new ArrayList<>();
        values = new ArrayList<>();
    }

    /**
     * Flattens the two source lists into rows, skipping a section whose list is null or empty. For
     * example, two chairs and one teacher give keys [0,2,2,1,3] and values [title, c1, c2, title,
     * t1], so getCount returns 5.
     */
    private void init() {//数据分类处理
        values.clear();
        keys.clear();
        if (chairs != null && chairs.size() > 0) {
            keys.add(HEADER_CHAIR);
            values.add("资讯讲座");
            for (TrainingCollegeBean.College chair : chairs) {
                keys.add(ITEM_CHAIR);
                values.add(chair);
            }
        }
        if (teacherColumn != null && teacherColumn.size() > 0) {
            keys.add(HEADER_TEACHER);
            values.add("专家专栏");
            for (TrainingCollegeBean.College teacher : teacherColumn) {
                keys.add(ITEM_TEACHER);
                values.add(teacher);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the type recorded by init, so position must be below keys.size().
        return keys.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // The ListView recycles views per type and needs every type id below this count; the four
        // ids run from 0 to 3.
        return 4;
    }

    @Override
    public int getCount() {
        // Counts the flattened rows, not the superclass bean list, which stays null.
        return values.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds keys/values before the base refresh, so the ListView never reads counts from
        // stale lists.
        init();
        super.notifyDataSetChanged();
    }

    /**
     * Left empty because getView binds every row itself.
     */
    @Override
    public void setConvertView(ViewHolder holder, TrainingCollegeBean.College bean) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int viewType = getItemViewType(position);
        switch (viewType) {
            case HEADER_CHAIR:
                holder = ViewHolder.get(mContext, convertView, parent, R.layout.header_training_college, position);
                // The header's top spacer is hidden for both sections.
                holder.setVisibility(R.id.marginTop, View.GONE);
                holder.setText(R.id.tvTitle, "资讯讲座");
                // This header opens the list screen through BaseUI.openUI with no extra, whereas
                // the other header passes COLLEGE = 2.
                holder.setOnClickListener(R.id.itemLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseUI) mContext).openUI(CollegeListUI.class);
                    }
                });
                break;
            case HEADER_TEACHER:
                holder = ViewHolder.get(mContext, convertView, parent, R.layout.header_training_college, position);
                holder.setVisibility(R.id.marginTop, View.GONE);
                holder.setText(R.id.tvTitle, "专家专栏");
                holder.setOnClickListener(R.id.itemLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, CollegeListUI.class);
                        intent.putExtra("COLLEGE", 2);
                        mContext.startActivity(intent);
                    }
                });
                break;
            case ITEM_CHAIR:
                final TrainingCollegeBean.College chair = (TrainingCollegeBean.College) values.get(position);
                // An admin's bean is marked purchased in place, so the flag stays on the shared
                // bean and later rebinds and setPayOk see it as bought.
                if (chair.admin) {//如果是管理者
                    chair.purchased = true;
                }
                holder = ViewHolder.get(mContext, convertView, parent, R.layout.item_training_college_chairs, position);
                GlideUtils.loadAvatar(mContext, chair.avatar, (ImageView) holder.getView(R.id.ivAvatar));
                GlideUtils.load(mContext, chair.image, R.mipmap.icon_def_image, (ImageView) holder.getView(R.id.ivImage));
                holder.setText(R.id.tvName, chair.doctorName);
                holder.setText(R.id.tvTime, chair.createDate);
                TypeManager.setType(chair.type, (TextView) holder.getView(R.id.tvType));
                // The status label gets a locked flag that is true only when free is true and
                // purchased is false, the same test the click handler uses.
                TypeManager.setArticleStatus(mContext, chair.status, (chair.free && !chair.purchased), (TextView) holder.getView(R.id.tvStatus));
                holder.setText(R.id.tvTitle, chair.title);
                holder.setText(R.id.tvContent, chair.intro);
                holder.setText(R.id.tvCount, chair.viewCount);
                // With free true and purchased false the tap asks the host, cast to BaseUI, for a
                // pay dialog with the fee and id; otherwise it opens the article details by
                // ARTICLE_ID.
                holder.setOnClickListener(R.id.itemLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //如果收费并且不是管理员或没购买
                        if (chair.free && !chair.purchased) {
                            ((BaseUI) mContext).showArticlePayDialog(chair.fees, chair.id);
                        } else {
                            Intent intent = new Intent(mContext, TrainingArticleDetailsUI.class);
                            intent.putExtra("ARTICLE_ID", chair.id);
                            mContext.startActivity(intent);
                        }
                    }
                });
                break;
            case ITEM_TEACHER:
                final TrainingCollegeBean.College teacher = (TrainingCollegeBean.College) values.get(position);
                if (teacher.admin) {//如果是管理者
                    teacher.purchased = true;
                }
                holder = ViewHolder.get(mContext, convertView, parent, R.layout.item_training_college_teachers, position);
                GlideUtils.loadAvatar(mContext, teacher.avatar, (ImageView) holder.getView(R.id.ivAvatar));
                GlideUtils.load(mContext, teacher.image, R.mipmap.icon_def_image, (ImageView) holder.getView(R.id.ivImage));
                // The teacher layout shows name and title joined by two spaces, plus a hospital
                // line that the chair layout lacks.
                holder.setText(R.id.tvName, teacher.doctorName + "  " + teacher.doctorTitle);
                holder.setText(R.id.tvHospital, teacher.hospitalName);
                holder.setText(R.id.tvTime, teacher.createDate);
                TypeManager.setType(teacher.type, (TextView) holder.getView(R.id.tvType));
                TypeManager.setArticleStatus(mContext, teacher.status, (teacher.free && !teacher.purchased), (TextView) holder.getView(R.id.tvStatus));
                holder.setText(R.id.tvTitle, teacher.title);
                holder.setText(R.id.tvContent, teacher.intro);
                holder.setText(R.id.tvCount, teacher.viewCount);
                // Same pay-or-open rule as the chair rows, but the pay path casts the context to
                // TrainingUI, so it requires that screen as host.
                holder.setOnClickListener(R.id.itemLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //如果收费并且不是管理员或没购买
                        if (teacher.free && !teacher.purchased) {
                            ((TrainingUI) mContext).showArticlePayDialog(teacher.fees, teacher.id);
                        } else {
                            Intent intent = new Intent(mContext, TrainingArticleDetailsUI.class);
                            intent.putExtra("ARTICLE_ID", teacher.id);
                            mContext.startActivity(intent);
                        }
                    }
                });
                break;
            default:
                // Not reached while keys only holds the four ids added by init.
                return convertView;
        }
        return holder.getConvertView();
    }
}
