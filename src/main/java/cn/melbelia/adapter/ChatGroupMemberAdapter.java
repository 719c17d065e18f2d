/*
 * Shows the members of one chat group as rows with divider lines, avatar, nickname and an optional
 * delete button. setDelEnable turns the button on for each row except the signed-in user's. A tap
 * sends a removal request for that member through the hosting BaseUI. Only a confirmed response
 * removes the member from the backing list and redraws.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.GroupUserBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.ui.BaseUI;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatGroupMemberAdapter extends CommontAdapter<GroupUserBean.User> {

    /**
     * Set once in the constructor and sent as groupId in every removal request.
     */
    private String groupId;
    /**
     * While true, btnDel shows on each row whose member is not the current user.
     */
    private boolean isDel;

    public ChatGroupMemberAdapter(Context context, List<GroupUserBean.User> beans,String groupId) {
        super(context, beans, R.layout.item_group_member);
        this.groupId=groupId;
    }

    //设置是否能被删除
    public void setDelEnable(boolean isDel){
        this.isDel=isDel;
        notifyDataSetChanged();
    }

    public boolean isDel() {
        return isDel;
    }

    @Override
    public void setConvertView(ViewHolder holder, final GroupUserBean.User bean) {

        // The top line appears on the first row only, and the last row swaps the center line for a
        // bottom line. With three members, row 0 shows top and center, row 1 shows center, and row
        // 2 shows bottom.
        holder.setVisibility(R.id.topLine,holder.getPosition()==0?View.VISIBLE:View.GONE);
        if(holder.getPosition()==getCount()-1){
            holder.setVisibility(R.id.centerLine,View.GONE);
            holder.setVisibility(R.id.bottomLine,View.VISIBLE);
        }else{
            holder.setVisibility(R.id.centerLine,View.VISIBLE);
            holder.setVisibility(R.id.bottomLine,View.GONE);
        }
        GlideUtils.loadAvatar(mContext, bean.avatar, (ImageView) holder.getView(R.id.iv_avatar));
        holder.setText(R.id.tvName,bean.nickname);

        View btnDel=holder.getView(R.id.btnDel);
        if(isDel && bean.id!= MyApplication.curUser.getId()){
            btnDel.setVisibility(View.VISIBLE);
            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Map<String, Object> map = new HashMap<>();
                    map.put("doctorId", MyApplication.curUser.getId());
                    map.put("groupId", groupId);
                    map.put("targetIds", bean.id);
                   ((BaseUI)mContext).postDialogRequest(true, "http://server.example/xietong/api/im/chat/group/delete/member.json", map, new HttpCallBack() {
                        @Override
                        public void result(boolean isSuccess, String json) {

                            BaseBean baseBean = JsonUtil.getBean(json, BaseBean.class);
                            // The member is removed only if the request succeeded, the body parsed
                            // and httpCheck passed. Otherwise the failure toast gets the raw json,
                            // the possibly null bean and a fallback text.
                            if (isSuccess && baseBean != null && baseBean.httpCheck()) {
                                // Removes the bean captured when this row was bound, then redraws
                                // so positions and dividers are recomputed.
                                beans.remove(bean);
                                notifyDataSetChanged();
                                return;
                            }
                            ((BaseUI)mContext).showFailureTost(json,baseBean, "删除成员失败");
                        }
                    });
                }
            });
        }else {
            // Rows are recycled, so the button must be hidden here or a reused row could keep a
            // visible one.
            btnDel.setVisibility(View.GONE);
        }
    }
}
