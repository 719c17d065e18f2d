/*
 * Lists group chats by name and forwards a post into one of them. Tapping a row while post is set
 * opens ChatActivity as a group conversation with the group's IM id and the post, then finishes
 * the host screen.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import cn.melbelia.TIM.activity.ChatActivity;
import cn.melbelia.bean.GroupsBean;
import cn.melbelia.bean.PostDetailsBean;
import cn.melbelia.ui.BaseUI;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;
import com.tencent.imsdk.TIMConversationType;

public class TranspondGroupAdapter extends CommontAdapter<GroupsBean.EaseGroup>{
    private final PostDetailsBean.PostInfo post;

    public TranspondGroupAdapter(Context mContext, PostDetailsBean.PostInfo post) {
        // The initial item list passed to the base adapter is null.
        super(mContext, null, R.layout.item_group_list);
        this.post = post;
    }

    @Override
    public void setConvertView(ViewHolder holder, final GroupsBean.EaseGroup bean) {
        holder.setText(R.id.tvName, bean.groupName);
        holder.setOnClickListener(R.id.item_layout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no post to forward, the tap is ignored.
                if(post == null)
                    return;

                if(post != null){
                    Log.d("zhu", "TranspondGroupAdpter setConvertView");
                    Intent intent = new Intent(mContext, ChatActivity.class);

                    intent.putExtra("identify", bean.easemobId);
                    intent.putExtra("type", TIMConversationType.Group);
                    intent.putExtra("POST", post);

                    // Closing the current screen assumes mContext is a BaseUI activity.
                    mContext.startActivity(intent);
                    ((BaseUI)mContext).finish();
                }
            }
        });
    }
}
