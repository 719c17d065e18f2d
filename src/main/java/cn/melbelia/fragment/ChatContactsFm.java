/*
 * Shows the current doctor's friend groups in a pull-to-refresh list whose header holds a "new
 * friend" entry with a red dot and a group-manager entry. initViews binds views, registers on
 * EventBus, builds the header and footer and shows the loading state. Every onResume reloads the
 * groups, and pulls or EventBus messages start a list refresh that runs refreshListener and so
 * loadData(true). A successful load replaces bean, which is later handed to the group manager
 * screen, posts each group's friends to EventBus and resets the adapter.
 */
package cn.melbelia.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.melbelia.MyApplication;
import cn.melbelia.TIM.model.friendsEvent;
import cn.melbelia.adapter.ChatContactsAdapter;
import cn.melbelia.bean.ContactsGroupBean;
import cn.melbelia.bean.EventFriendInfoChange;
import cn.melbelia.bean.EventPushFriend;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.ui.ChatGroupManagerUI;
import cn.melbelia.ui.ChatNewFriendUI;
import cn.melbelia.utils.JsonUtil;
import cn.melbelia.utils.PreferenceUtils;
import cn.talvorix.app.doctor.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.sns.TIMAddFriendRequest;
import com.tencent.imsdk.ext.sns.TIMFriendResult;
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 联系人列表界面
 */
public class ChatContactsFm extends LoadingFm {
	@BindView(R.id.listview)
	PullToRefreshListView listview;
	private ChatContactsAdapter adapter;
	private ContactsGroupBean bean;
	private Unbinder unBinder;
	private View pointNewFriend;

	@Override
	public void initViews() {
		super.initViews();
		// Must run before listview is touched, since listview is only injected here; the binding
		// is released in onDestroyView.
		unBinder = ButterKnife.bind(this, view);
		// Paired with the unregister in onDestroyView so events stop once the view is gone.
		EventBus.getDefault().register(this);
		// 去掉listView底部的横线
		View footLine = LayoutInflater.from(context).inflate(R.layout.foot_divide, null);
		listview.getRefreshableView().addFooterView(footLine);

		View headContacts = LayoutInflater.from(context).inflate(R.layout.header_chat_contact, null);
		headContacts.findViewById(R.id.btnNewFriend).setOnClickListener(onClickListener);
		headContacts.findViewById(R.id.btnGroupManager).setOnClickListener(onClickListener);
		pointNewFriend = headContacts.findViewById(R.id.pointNewFriend);

		listview.setOnRefreshListener(refreshListener);
		// Header and footer are added before setAdapter, which older ListView versions require;
		// the header shifts adapter rows down by one position.
		listview.getRefreshableView().addHeaderView(headContacts);
		adapter = new ChatContactsAdapter(context);
		listview.setAdapter(adapter);
		// The red dot state survives restarts through this preference and is cleared when the
		// new-friend screen is opened.
		boolean pointFriend = PreferenceUtils.getPrefBoolean(context, "NEW_FRIEND_INVITED", false);
		pointNewFriend.setVisibility(pointFriend ? View.VISIBLE : View.GONE);
		// The loading state stays until the first non-pull load reaches its callback and calls
		// showContentView.
		setContentView(listview).showLoading();
	}

	@Override
	public int getLayout() {
		return R.layout.fm_chat_contacts;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume as a non-pull load, so the loading view is swapped for content even
		// when the request fails.
		loadData(false);
	}

	@Override
	public void onDestroyView() {
		unBinder.unbind();
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Subscribe
	public void onEventMainThread(String action) {
		// Any of these three actions starts a refresh; other strings posted on the bus are
		// ignored.
		if ("FRIEND_ACCEPT".equals(action) || "FRIEND_GROUP_ADD".equals(action)
				|| "FRIEND_GROUP_DEL".equals(action)) {
			listview.setRefreshing(true);
		}
	}

	private Map<String, friendsEvent> friendMember = new HashMap<>();

	/**
	 * 同意添加好友后的简单处理
	 * @param event
	 */
	@Subscribe
	public void onEventMainThread(EventPushFriend event) {
		// Only the view is changed here; the preference is not written, so after the view is
		// rebuilt the stored flag decides again.
		pointNewFriend.setVisibility(View.VISIBLE);
	}

	/**
	 * 修改好友分组信息后的简单处理
	 */
	@Subscribe
	public void onEventMainThread(EventFriendInfoChange event) {
		listview.setRefreshing(true);
	}

	/**
	 * 添加好友并设置分组
	 * @param identifier 好友标识
	 * @param remark 备注
	 * @param group 分组
	 * @param wording 附言
	 */
	public void addFriend(String identifier, String remark, String group, String wording) {
		// The SDK takes a list, so one request is wrapped in a single-element list.
		List<TIMAddFriendRequest> list = new ArrayList<>();
		TIMAddFriendRequest req = new TIMAddFriendRequest(identifier);
		req.setAddWording(wording);
		req.setRemark(remark);
		req.setFriendGroup(group);
		list.add(req);
		// Failures are only logged and success does nothing, so the contact list is not refreshed
		// by this call.
		TIMFriendshipManagerExt.getInstance().addFriend(list, new TIMValueCallBack<List<TIMFriendResult>>() {
			@Override
			public void onError(int code, String desc) {
				Log.e(TAG, "onError code" + code + " msg " + desc);
			}

			@Override
			public void onSuccess(List<TIMFriendResult> result) {
			}
		});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnNewFriend:// 新朋友
					// Opening the new-friend screen clears the dot both on screen and in the
					// stored preference.
					context.openUI(ChatNewFriendUI.class);
					pointNewFriend.setVisibility(View.GONE);
					PreferenceUtils.setPrefBoolean(context, "NEW_FRIEND_INVITED", false);
					break;
				case R.id.btnGroupManager:// 群管理
					Intent intent = new Intent(context, ChatGroupManagerUI.class);
					// bean stays null until a load has succeeded, so the extra is null before
					// that.
					intent.putExtra("GROUP_FRIEND", bean);
					startActivity(intent);
					break;
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			loadData(true);
		}
	};

	private void loadData(final boolean isPull) {
		Map<String, Object> map = new HashMap<>();
		map.put("doctorId", MyApplication.curUser.getId());
		map.put("friends", "1");
		context.postDialogRequest(true, "http://api.example/xietong/api/im/group/list.json", map, new HttpCallBack() {
			@Override
			public void result(boolean success, String result) {
				// Pull refreshes leave the view state alone; resume loads leave the loading state
				// whatever the result.
				if (!isPull) showContentView();
				ContactsGroupBean data = JsonUtil.getBean(result, ContactsGroupBean.class);
				// A result counts only if the request succeeded, the JSON parsed and httpCheck
				// passes.
				if (success && (data != null) && data.httpCheck()) {
					bean = data;
					for (ContactsGroupBean.ContactsGroup object : bean.object) {
						List<ContactsGroupBean.Friends> friends = object.friends;
						// Posts one event per group, each carrying that group's friend list, to
						// any subscriber of that list type.
						EventBus.getDefault().post(friends);
					}


					listview.onRefreshComplete(true);
					adapter.resetNotify(bean.object);
				} else {
					// On failure bean and the adapter keep their previous contents.
					listview.onRefreshComplete(false);
				}
			}
		});
	}
}
