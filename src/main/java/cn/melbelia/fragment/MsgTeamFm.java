/*
 * Shows the team notices passed to setData in a plain ListView, with a fixed hint that the list
 * shows whenever it has no adapter or no rows.
 */
package cn.melbelia.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melbelia.adapter.MyMsgTeamAdapter;
import cn.melbelia.bean.MsgBean.TeamNotices;
import cn.talvorix.app.doctor.R;

import java.util.List;

public class MsgTeamFm extends BaseFm {
	private List<TeamNotices> msg;

	public MsgTeamFm setData(List<TeamNotices> msg){
		this.msg = msg;
		return this;
	}
	ListView listview;
	@Override
	public void initViews() {
		listview = (ListView) getView(R.id.listview);
		View view = LayoutInflater.from(context).inflate(R.layout.layout_hint,listview,false);
		TextView hintText = (TextView) view.findViewById(R.id.hintText);
		hintText.setText("还没有收到过团队消息呢!");
		((ViewGroup) listview.getParent()).addView(view);
		// The hint was added to the list's parent just above, because an empty view only shows
		// when it is in the layout.
		listview.setEmptyView(view);
		// setData must come before initViews. With a null list no adapter is set, so the empty
		// hint stays visible.
		if (msg != null) {
			MyMsgTeamAdapter adapter = new MyMsgTeamAdapter(context,msg);
			listview.setAdapter(adapter);
		}
	}
	@Override
	public int getLayout() {
		return R.layout.fm_my_msg;
	}
}
