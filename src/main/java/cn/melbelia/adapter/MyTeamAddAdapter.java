/*
 * Lists doctors who can be invited into the current user's team; the adapter is built with a null
 * list and the invite type fixed at construction. Each row shows the doctor's details and an add
 * button. For a doctor not yet in the team, a tap posts an invite with the current user's id, the
 * doctor's id and the type. On success the bean is marked inMyteam, the string "TEAM_ADD" is
 * posted on the default EventBus, and the list refreshes so the button becomes a plain added
 * label.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.MyTeamAddBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.ui.BaseUI;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MyTeamAddAdapter extends CommontAdapter<MyTeamAddBean.Team> {

    /**
     * Sent unchanged as the "type" parameter of every invite posted from this adapter.
     */
    private final String type;

    public MyTeamAddAdapter(Context context, String type) {
        super(context, null, R.layout.item_my_team_add);
        this.type = type;
    }

    @Override
    public void setConvertView(ViewHolder viewHolder, final MyTeamAddBean.Team bean) {
        GlideUtils.loadAvatar(mContext, bean.avatar, (ImageView) viewHolder.getView(R.id.iv_avatar));
        viewHolder.setText(R.id.tvName, bean.nickname);
        viewHolder.setText(R.id.tvHospital, bean.hospital);
        viewHolder.setText(R.id.tvDepartment, bean.department);
        viewHolder.setText(R.id.tvType, bean.title);
        final TextView btnAdd = viewHolder.getView(R.id.btnAdd);
        // Both branches set text, colour, background and listener because row views are recycled;
        // the added branch also clears the listener so a reused button cannot send a second
        // invite.
        if (bean.inMyteam) {
            btnAdd.setOnClickListener(null);
            btnAdd.setText("已添加");
            btnAdd.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
            btnAdd.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
        } else {
            btnAdd.setText("添加");
            btnAdd.setTextColor(ContextCompat.getColor(mContext, R.color.grey32));
            btnAdd.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.btn_grey_orange));
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("doctorId", MyApplication.curUser.getId());
                    params.put("targetId", bean.id);
                    params.put("type", type);
                    ((BaseUI) mContext).postDialogRequest(true, "http://app.example/xietong/api/team/invite.json", params,
                            new HttpCallBack() {
                                @Override
                                public void result(boolean isSuccess, String result) {
                                    BaseBean baseBean = JsonUtil.getBean(result, BaseBean.class);
                                    // Success needs a true isSuccess flag, a parsable body and a
                                    // passing httpCheck; anything else goes to showFailureTost
                                    // with a fallback message.
                                    if (isSuccess && baseBean != null && baseBean.httpCheck()) {
                                        // Changing only the bean and calling notifyDataSetChanged
                                        // redraws this row through the added branch above.
                                        bean.inMyteam = true;
                                        EventBus.getDefault().post("TEAM_ADD");
                                        notifyDataSetChanged();
                                        return;
                                    }
                                    ((BaseUI) mContext).showFailureTost(result, baseBean, "添加失败");
                                }
                            });
                }
            });
        }
    }

}
