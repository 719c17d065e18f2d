/*
 * Adapter for a forum's administrator list. Each row shows an avatar and name, with divider lines
 * chosen by the row's position, and a chat button. The button passes the admin's easemobId, the
 * C2C conversation type, doctorId, avatar and name to ChatActivity.navToChat.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.melbelia.TIM.activity.ChatActivity;
import cn.melbelia.bean.BBSDetailsBean;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;
import com.tencent.imsdk.TIMConversationType;

import java.util.List;

public class BBSAdminAdapter extends CommontAdapter<BBSDetailsBean.Admin> {

	/**
	 * Holds the constructor's context; within this class it hides the base class's mContext field.
	 */
	private Context mContext;

	public BBSAdminAdapter(Context mContext, List<BBSDetailsBean.Admin> data) {
		super(mContext, data, R.layout.item_bbs_admin);
		this.mContext = mContext;
	}

	@Override
	public void setConvertView(ViewHolder holder, final BBSDetailsBean.Admin bean) {

		// Only the first row draws the top divider.
		if (holder.getPosition() == 0){
			holder.setVisibility(R.id.topLine,View.VISIBLE);
		}else {
			holder.setVisibility(R.id.topLine,View.GONE);
		}

		// The last row swaps the center divider for a bottom one. For example, with 3 admins,
		// position 2 shows bottomLine while positions 0 and 1 show centerLine, and a single admin
		// shows both topLine and bottomLine.
		if (holder.getPosition() == getCount() - 1) {
			holder.setVisibility(R.id.centerLine, View.GONE);
			holder.setVisibility(R.id.bottomLine,View.VISIBLE);
		} else {
			holder.setVisibility(R.id.centerLine, View.VISIBLE);
			holder.setVisibility(R.id.bottomLine,View.GONE);
		}

		GlideUtils.loadAvatar(mContext, bean.avatar, (ImageView) holder.getView(R.id.iv_avatar));
		holder.setText(R.id.tvName, bean.name);

		holder.setOnClickListener(R.id.btnToChat, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//拿到管理员的头像和id,跳转聊天界面
				String avatar = bean.avatar;
				String doctorId = bean.doctorId;
				String name = bean.name;
				String easemobId = bean.easemobId;
				Log.d("devtag","BBSAdminAdapter avatar=="+avatar);
				// easemobId is passed as the chat peer id, and the admin's display data goes along
				// with it.
				ChatActivity.navToChat(mContext,easemobId,TIMConversationType.C2C,doctorId,avatar,name);
			}
		});
	}
}
