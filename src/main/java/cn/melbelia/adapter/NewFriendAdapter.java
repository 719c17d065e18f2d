/*
 * Shows friend requests with the sender's avatar, name and hospital, plus the request title. A
 * request whose status is "0" gets an accept button that posts operate "1" for the current user
 * and the notice id. On a successful reply the status becomes "1", the list redraws, and
 * "FRIEND_ACCEPT" is posted on the default EventBus. Every other status shows a plain added label.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.NewFriendBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.ui.BaseUI;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class NewFriendAdapter extends CommontAdapter<NewFriendBean.Notifycation> {

    public NewFriendAdapter(Context context,
                            List<NewFriendBean.Notifycation> notifycations) {
        super(context, notifycations, R.layout.item_new_friend);
    }

    @Override
    public void setConvertView(ViewHolder viewHolder, final NewFriendBean.Notifycation bean) {
        GlideUtils.loadAvatar(mContext, bean.getContent().avatar, (ImageView) viewHolder.getView(R.id.iv_avatar));
        viewHolder.setText(R.id.tvName, bean.getContent().nickname);
        viewHolder.setText(R.id.tvHospital, bean.getContent().hospital);
        viewHolder.setText(R.id.tvMsg, bean.title);
        final TextView btn = viewHolder.getView(R.id.btn);
        // Only the exact string "0" counts as pending; null or any other value falls into the
        // added branch.
        if ("0".equals(bean.status)) {
            // Colour, text, background and listener are all reset in each branch, so a recycled
            // row never keeps the previous request's look or click handler.
            btn.setTextColor(ContextCompat.getColor(mContext, R.color.grey32));
            btn.setText("接受");
            btn.setBackgroundResource(R.drawable.btn_grey_orange);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("doctorId", MyApplication.curUser.getId());
                    params.put("noticeId", bean.id);
                    // Sent as the string "1", not a number, together with the current user and
                    // notice ids.
                    params.put("operate", "1");
                    ((BaseUI) mContext).postDialogRequest(true, "http://app.example/xietong/api/im/chat" +
                            "/add/friend/feedback.json", params, new HttpCallBack() {
                        @Override
                        public void result(boolean isSuccess, String result) {
                            BaseBean baseBean = JsonUtil.getBean(result, BaseBean.class);
                            if (isSuccess && baseBean != null && baseBean.httpCheck()) {
                                // Setting "1" before notifyDataSetChanged makes the redraw take
                                // the added branch, which removes the click listener.
                                bean.status = "1";
                                notifyDataSetChanged();
                                EventBus.getDefault().post("FRIEND_ACCEPT");
                                return;
                            }
                            ((BaseUI) mContext).showFailureTost(result, baseBean, "接受失败");
                        }
                    });
                }
            });
        } else {
            btn.setTextColor(mContext.getResources().getColor(R.color.blue));
            btn.setText("已添加");
            btn.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            // Clearing the listener stops a recycled button from resending an acceptance for
            // another request.
            btn.setOnClickListener(null);
        }
    }

}
