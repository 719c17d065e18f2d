/*
 * Binds each post in the list to an item_post_collect row, filling the image, avatar, author line,
 * date, view count, title, intro and two badges chosen from the post's type and status codes.
 * Tapping a row opens PostDetailsUI with that post's title and id. After setAdmin(true), rows
 * bound from then on also react to a long press with a delete confirmation; a successful delete
 * drops the post from the list, posts an event on the EventBus default bus and redraws. The
 * context is cast to BaseUI for the dialog and the request, so it must be a BaseUI.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.PostBean2;
import cn.melbelia.dialog.MessageDialog;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.ui.BaseUI;
import cn.melbelia.ui.PostDetailsUI;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FmBBSNewsAdapter extends CommontAdapter<PostBean2> {

    private MessageDialog dialog;
    private boolean isAdmin;

    public FmBBSNewsAdapter(Context mContext) {
        // Passes a null list to the base adapter, so data must be supplied there before anything
        // shows.
        super(mContext, null, R.layout.item_post_collect);
    }

    /**
     * Does not refresh the list; only rows bound after this call see the new value.
     */
    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }
    @Override
    public void setConvertView(ViewHolder holder, final PostBean2 bean) {
        ImageView iv_image = (ImageView) holder.getView(R.id.iv_image);
        ImageView iv_avatar = (ImageView) holder.getView(R.id.iv_avatar);
        Glide.with(mContext).load(bean.getImage()).into(iv_image);
        GlideUtils.loadAvatar(mContext, bean.getAvatar(), iv_avatar);

        holder.setText(R.id.tv_doc_name, bean.getDoctorName() + "  "
                + bean.getDoctorTitle() + "  " + bean.getHospitalName());
        holder.setText(R.id.tv_time, bean.getCreateDate());
        holder.setText(R.id.tv_count, bean.getViewCount());

        holder.setText(R.id.tv_title, bean.getTitle());
        holder.setText(R.id.tv_desc, bean.getIntro());

        // Shown before the switch because only the default case hides it, so a row for an unlisted
        // type code gets no badge.
        holder.setVisibility(R.id.tv_post_type, View.VISIBLE);
        // Switching on a String throws NullPointerException if the type is null.
        switch (bean.getType()) {
            case "1"://病例
                holder.setText(R.id.tv_post_type, "病例");
                break;
            case "2"://原创
                holder.setText(R.id.tv_post_type, "原创");
                break;
            case "3"://争鸣
                holder.setText(R.id.tv_post_type, "争鸣");
                break;
            case "4"://调查
                holder.setText(R.id.tv_post_type, "调查");
                break;
            case "5"://活动
                holder.setText(R.id.tv_post_type, "活动");
                break;
            case "6"://协同全程
                holder.setText(R.id.tv_post_type, "协同全程");
                break;
            default:
                holder.setVisibility(R.id.tv_post_type, View.GONE);
                break;
        }
        TextView tv_type = (TextView) holder.getView(R.id.tv_type);
        tv_type.setVisibility(View.VISIBLE);
        // Codes "0" and "1" hide the badge; "2" and "3" use the yellow background and "4" the
        // other shape.
        switch (bean.getStatus()) {
            case "1":
                tv_type.setVisibility(View.GONE);
                break;
            case "2"://热门
                tv_type.setText("热门");
                tv_type.setBackground(ContextCompat.getDrawable(mContext, R.drawable.post_type_yellow));
                break;
            case "3"://精华
                tv_type.setText("精华");
                tv_type.setBackground(ContextCompat.getDrawable(mContext, R.drawable.post_type_yellow));
                break;
            case "4"://置顶
                tv_type.setText("置顶");
                tv_type.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_all_cornor_pur));
                break;
            case "0":
                tv_type.setVisibility(View.GONE);
                break;
        }
        // The anonymous listener captures this row's bean, so each bind points the click at the
        // current post.
        holder.setOnClickListener(R.id.item_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入帖子详情
                Intent intent = new Intent(mContext, PostDetailsUI.class);
                intent.putExtra("TITLE_ACTIONBAR", bean.getTitle());
                intent.putExtra("POST_ID", bean.getPostId());
                mContext.startActivity(intent);
            }
        });
        if (isAdmin) {
            holder.setOnLongClickListener(R.id.item_layout, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMessageDialog(bean);
                    // Returning true consumes the long press, so the ordinary click does not also
                    // open the details screen.
                    return true;
                }
            });
        }

    }

    private void showMessageDialog(final PostBean2 postBean) {
        // Built once and reused; the message and confirm listener are replaced on every call, so
        // the dialog always acts on the latest post pressed.
        if (dialog == null) {
            dialog = new MessageDialog((BaseUI) mContext);
        }
        dialog.setMessage("您确定要删除帖子\"" + postBean.getTitle() + "\"么?");
        dialog.setComfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request carries the current user's id as doctorId plus the id of the post to
                // delete.
                Map<String, Object> map = new HashMap<>();
                map.put("doctorId", MyApplication.curUser.getId());
                map.put("postId", postBean.getPostId());
                ((BaseUI) mContext).postDialogRequest(true,
                        "http://bbs.example/xietong/api/bbs/post/delete.json",
                        map,
                        new HttpCallBack() {
                            @Override
                            public void result(boolean isOk, String result) {
                                BaseBean baseBean = JsonUtil.getBean(result, BaseBean.class);
                                // Success needs a transport result, a body that parses into
                                // BaseBean and a passing httpCheck; otherwise the failure toast
                                // gets the raw result, the parsed bean, which may be null, and a
                                // fallback message.
                                if (isOk && baseBean != null && baseBean.httpCheck()) {
                                    // Removal goes through List.remove(Object), so it matches the
                                    // post by equals.
                                    beans.remove(postBean);
                                    EventBus.getDefault().post("EVENT_ADMIN_POST_DEL");
                                    // The list is redrawn only after the removal, so the deleted
                                    // row disappears at once.
                                    FmBBSNewsAdapter.this.notifyDataSetChanged();
                                } else {
                                    ((BaseUI) mContext)
                                            .showFailureTost(result, baseBean, "帖子删除失败");
                                }
                            }
                        });

            }
        });
        dialog.show();

    }
}
