/*
 * Shows a paged list of posts by the current doctor and reacts to the PullListStatus callbacks:
 * pullRefresh, upLoadMore and visible. loadData fetches a page through the ui and then either
 * replaces or appends to beans. initListView then settles the list's pull mode and the loading or
 * hint layout, doing the UI part only while visible. currentPage, mode, isLoadFailure and
 * currentCall carry state between requests. Each row opens the post's details, and its action
 * button opens a shared dialog to view or delete the post.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.DoctorPostBean;
import cn.melbelia.bean.PostBean;
import cn.melbelia.dialog.ReplyDialog;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.inter.PullListStatus;
import cn.melbelia.ui.DoctorBbsUI;
import cn.melbelia.ui.PostDetailsUI;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class DoctorMyPostAdapter extends CommontAdapter<PostBean> implements PullListStatus {
	private DoctorBbsUI ui;
	private final PullToRefreshListView listView;
	private PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.DISABLED;
	/**
	 * Page size sent with each request.
	 */
	private final int SIZE = 10;
	/**
	 * The next page for upLoadMore. It advances only when the server reports more pages.
	 */
	private int currentPage = 1;
	private boolean isVisible;
	/**
	 * Starts true, so the first visible(true) runs a full-screen load. Only a successful load not
	 * started by a pull gesture clears it.
	 */
	private boolean isLoadFailure = true;
	/**
	 * Built once and reused. Its listener is replaced on each show, so the buttons act on the row
	 * that was last tapped.
	 */
	private ReplyDialog dialog;
	private Call currentCall;

	public DoctorMyPostAdapter(Context context, PullToRefreshListView list) {
		// Starts with no rows; beans is filled by loadData.
		super(context, null, R.layout.item_post_me);
		ui = (DoctorBbsUI) context;
		listView = list;
	}

	public void showDialog(View.OnClickListener btnListener) {
		if (dialog == null) {
			dialog = new ReplyDialog(ui);
			dialog.setBtn1Text("查看");
			dialog.setBtn2Text("删除");
		}

		dialog.setBtnClick(btnListener);
		dialog.show();
	}

	@Override
	public void setConvertView(ViewHolder holder, final PostBean bean) {
		holder.setText(R.id.tv_forum_name, bean.getBbsName());
		holder.setText(R.id.tv_title, bean.getTitle());
		holder.setText(R.id.tv_desc, bean.getIntro());
		holder.setVisibility(R.id.tv_count, View.GONE);
		ImageView image = (ImageView) holder.getView(R.id.iv_image);
		Glide.with(ui).load(bean.getImage()).into(image);
		holder.setVisibility(R.id.tv_post_type, View.VISIBLE);
		// Codes "1" to "6" get a label, and any other value hides the label.
		switch (bean.getPostType()) {
			case "1":
				holder.setText(R.id.tv_post_type, "病例");
				break;
			case "2":
				holder.setText(R.id.tv_post_type, "原创");
				break;
			case "3":
				holder.setText(R.id.tv_post_type, "争鸣");
				break;
			case "4":
				holder.setText(R.id.tv_post_type, "调查");
				break;
			case "5":
				holder.setText(R.id.tv_post_type, "活动");
				break;
			case "6":
				holder.setText(R.id.tv_post_type, "协同全程");
				break;
			default:
				holder.setVisibility(R.id.tv_post_type, View.GONE);
				break;
		}

		holder.setOnClickListener(R.id.item_layout, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ui, PostDetailsUI.class);
				intent.putExtra("TITLE_ACTIONBAR", bean.getTitle());
				intent.putExtra("POST_ID", bean.getPostId());
				ui.startActivity(intent);

			}
		});
		holder.setOnClickListener(R.id.ib_action, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDialog(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
							case R.id.btn1:
								Intent intent = new Intent(ui, PostDetailsUI.class);
								intent.putExtra("TITLE_ACTIONBAR", bean.getTitle());
								intent.putExtra("POST_ID", bean.getPostId());
								ui.startActivity(intent);
								break;
							case R.id.btn2:
								deletePost(bean);
								break;
						}
					}
				});
			}
		});
	}

	private void deletePost(final PostBean postBean) {
		Map<String, Object> params = new HashMap<>();
		params.put("doctorId", MyApplication.curUser.getId());
		params.put("postId", postBean.getPostId());
		// On success the post is removed from beans locally without reloading. On failure the
		// toast shows the server message, or a derived error text when the reply could not be
		// parsed.
		ui.postDialogRequest(true, "http://service.example/xietong/api/bbs/post/delete.json", params, new HttpCallBack() {
			@Override
			public void result(boolean isOk, String json) {
				BaseBean bean = JsonUtil.getBean(json, BaseBean.class);
				if (isOk && bean != null && bean.httpCheck()) {
					beans.remove(postBean);
					notifyDataSetChanged();
				} else {
					ui.showToast(bean == null ? ui.getErrorMsg(json, "帖子删除失败") : bean.message);
				}
			}
		});
	}

	@Override
	public void pullRefresh() {
		// This call comes from a pull gesture and replaces the list from page 1.
		loadData(true, true, 1);
	}

	@Override
	public void upLoadMore() {
		// This call comes from a pull gesture and appends the page stored in currentPage.
		loadData(true, false, currentPage);
	}

	@Override
	public void visible(boolean isVisible) {
		this.isVisible = isVisible;
		// When hidden, only the most recent request is cancelled, looked up by its hash code, and
		// no UI is touched.
		if (!isVisible) {
			if (currentCall != null) {
				ui.cancelHttp(currentCall.hashCode());
				currentCall = null;
			}
			return;
		}
		// Re-applies the last pull mode, then either retries the first load or shows the empty
		// hint or the existing rows.
		listView.setMode(mode);
		if (isLoadFailure) {
			ui.showLoadingLayout(View.VISIBLE);
			loadData(false, true, 1);
		} else {
			if (getCount() == 0) {
				ui.showHintLayout("暂无数据");
			} else {
				ui.showLoadingLayout(View.GONE);
			}

		}
	}

	/**
	 * isPull means a pull gesture started the request, and isPullUp means the list was replaced
	 * rather than appended. A failed gesture refresh leaves isLoadFailure unchanged. The flag is
	 * updated even while hidden, before the UI work is skipped.
	 */
	private void initListView(boolean isPull, boolean isPullUp, boolean isSuccess, String failureHint) {
		if (!isPull) {
			if (isSuccess) {
				isLoadFailure = false;
			}
		}

		if (!isVisible) {
			return;
		}
		listView.setMode(mode);
		if (isPull) {
			if (isPullUp) {
				// A refresh gesture completes with its success flag, while load-more completes
				// plainly.
				listView.onRefreshComplete(isSuccess);
			} else {
				listView.onRefreshComplete();
			}
		} else {
			if (isSuccess) {
				if (getCount() == 0) {
					ui.showHintLayout("暂无数据");
				} else {
					ui.showLoadingLayout(View.GONE);
				}
			} else {
				ui.showHintLayout(failureHint);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * isAPullToRefreshBase marks a gesture-driven call, and isPull chooses replace (true) or
	 * append (false). currentCall keeps only the latest request.
	 */
	private void loadData(final boolean isAPullToRefreshBase, final boolean isPull, final int pageNo) {
		Map<String, Object> params = new HashMap<>();
		params.put("doctorId", MyApplication.curUser.getId());
		params.put("pageSize", SIZE);
		params.put("pageNumber", pageNo);
		currentCall = ui.postHttpRequest("http://service.example/xietong/api/bbs/my/post.json", params, new HttpCallBack() {
			@Override
			public void result(boolean isOk, String json) {
				DoctorPostBean bean = JsonUtil.getBean(json, DoctorPostBean.class);
				if (!isOk || bean == null || !bean.httpCheck()) {
					// After a failure only pull-from-start stays enabled, so load-more is off
					// until a load succeeds.
					mode = PullToRefreshBase.Mode.PULL_FROM_START;
					initListView(isAPullToRefreshBase, isPull, false, bean == null ? ui.getErrorMsg(json, "加载失败") : bean.message);
				} else {
					if (isPull) {
						beans = bean.getObject();
					} else {
						beans.addAll(bean.getObject());
					}

					// Example: with totalPage 3, page 1 sets currentPage to 2 with mode BOTH. Page
					// 3 leaves currentPage alone and allows only pull-from-start.
					if (pageNo < bean.totalPage) {
						currentPage = pageNo + 1;
						mode = PullToRefreshBase.Mode.BOTH;
					} else {
						mode = PullToRefreshBase.Mode.PULL_FROM_START;
					}
					initListView(isAPullToRefreshBase, isPull, true, null);
				}
			}
		});
	}
}
