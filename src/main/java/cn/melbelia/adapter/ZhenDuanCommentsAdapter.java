/*
 * Binds review rows for a diagnosis. A row whose type is "0" is a system message, shown with the
 * app logo and a fixed name; other rows show the author's avatar and nickname. The content goes
 * through HtmlText with the shared details listener, and attached images fill a nested grid. When
 * setNeedDialog enabled it, tapping the header of another doctor's review that has a mobile number
 * opens a shared ReplyDialog. That dialog offers a reply screen for the diagnosis or a private
 * chat with the author.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbelia.MyApplication;
import cn.melbelia.TIM.activity.ChatActivity;
import cn.melbelia.bean.ZhenDuanReViewsBean;
import cn.melbelia.config.GlideCircleTransform;
import cn.melbelia.dialog.ReplyDialog;
import cn.melbelia.ui.BaseUI;
import cn.melbelia.ui.ReviewsUI;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.HtmlText;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;
import com.bumptech.glide.Glide;
import com.tencent.imsdk.TIMConversationType;

import java.util.List;

public class ZhenDuanCommentsAdapter extends CommontAdapter<ZhenDuanReViewsBean.Reviews> {
    /**
     * Handed to HtmlText for each row, so it must be set before rows are bound to take effect.
     */
    private View.OnClickListener clickListener;
    /**
     * Set together with diagnoseId, which the reply button passes on as "DIAGNOSE_ID".
     */
    private boolean needDialog;
    private String diagnoseId;
    /**
     * Created on the first tap and reused; its button handler is replaced on every tap.
     */
    private ReplyDialog dialog;

    public ZhenDuanCommentsAdapter(Context context, List<ZhenDuanReViewsBean.Reviews> reviews) {
        super(context, reviews, R.layout.item_reviews);
    }

    public void setDetailsClick(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setNeedDialog(boolean needDialog, String diagnoseId) {
        this.needDialog = needDialog;
        this.diagnoseId = diagnoseId;
    }

    @Override
    public void setConvertView(ViewHolder holder, final ZhenDuanReViewsBean.Reviews bean) {
        // Type "0" marks a system message.
        if (!TextUtils.isEmpty(bean.type) && "0".equals(bean.type)) {
            Glide.with(mContext).load("").dontAnimate()
                    .transform(new GlideCircleTransform(mContext))
                    .placeholder(R.mipmap.logo_circle)
                    .into((ImageView) holder.getView(R.id.iv_avatar));
            holder.setText(R.id.tv_name, "系统消息");
        } else {
            GlideUtils.loadAvatar(mContext, bean.avatar, ((ImageView) holder.getView(R.id.iv_avatar)));
            holder.setText(R.id.tv_name, bean.nickname);
        }
        holder.setText(R.id.tv_time, bean.createDate);
        TextView htmlTV = (TextView) holder.getView(R.id.tv_comment_content);
        // HtmlText receives the whole review and the details listener to fill the content view.
        new HtmlText(mContext, htmlTV, bean, clickListener);

        GridView gridView = (GridView) holder.getView(R.id.gridview);

        List<String> imageUrl = bean.images;
        // A null or empty image list hides the grid; otherwise a new GridImageAdapter is bound on
        // every bind.
        if (imageUrl == null || imageUrl.size() == 0) {
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            GridImageAdapter adapter = new GridImageAdapter(mContext, imageUrl);
            gridView.setAdapter(adapter);
        }
        // The current user's id is turned into a string and compared with doctorId, e.g. user 42
        // and doctorId "42" means one's own review gets no dialog.
        if (needDialog && !("" + MyApplication.curUser.getId()).equals(bean.doctorId) && !TextUtils.isEmpty(bean.doctorMobile)) {

            holder.setOnClickListener(R.id.ll_top, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog == null) {
                        dialog = new ReplyDialog((BaseUI) mContext);
                        // Labels: "回复" is reply, "私聊" is private chat.
                        dialog.setBtn1Text("回复");
                        dialog.setBtn2Text("私聊");
                    }
                    // Reassigned on each tap so the buttons act on the review that was tapped, not
                    // the one first bound.
                    dialog.setBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.btn1:
                                    // Reply opens ReviewsUI for the whole diagnosis, not for this
                                    // single review.
                                    Intent intent = new Intent(mContext, ReviewsUI.class);
                                    intent.putExtra("DIAGNOSE_ID", diagnoseId);
                                    mContext.startActivity(intent);
                                    break;
                                case R.id.btn2:
                                    Log.d("zhu", "ZhenDuanCommentsAdapter bean.avatar==" + bean.avatar);
                                    // The commenter's IM id is the chat identity for the one-to-one
                                    // conversation.
                                    ChatActivity.navToChat(mContext, bean.doctorEsemobId, TIMConversationType.C2C, bean.doctorId, bean.avatar, bean.nickname);

                                    break;
                            }

                        }
                    });
                    dialog.show();
                }
            });
        } else {
            // Clears the listener so a recycled row keeps no handler from an earlier review.
            holder.getView(R.id.ll_top).setOnClickListener(null);
        }
    }

}
