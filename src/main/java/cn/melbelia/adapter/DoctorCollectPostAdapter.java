/*
 * Shows the current doctor's favorite posts, SIZE per page, in a pull-to-refresh list on a
 * DoctorBbsUI. visible(true) loads page 1 until a non-pull load succeeds. pullRefresh reloads page
 * 1 and replaces the list, and upLoadMore fetches currentPage and appends it. Each success sets
 * the mode to BOTH while pages remain, or PULL_FROM_START otherwise, and advances currentPage.
 * initListView then ends the refresh or switches layouts and redraws. One PostLongDialog is
 * created on demand and reused.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.PostBean2;
import cn.melbelia.bean.PostListBean;
import cn.melbelia.dialog.PostLongDialog;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.inter.PullListStatus;
import cn.melbelia.ui.DoctorBbsUI;
import cn.melbelia.ui.PostDetailsUI;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class DoctorCollectPostAdapter extends CommontAdapter<PostBean2> implements PullListStatus {

    private final PullToRefreshListView listView;
    private DoctorBbsUI ui;
    private boolean isVisible;
    private PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.DISABLED;
    private Call currentCall;
    /**
     * Sent as pageSize.
     */
    private final int SIZE = 10;//每页多少条数据
    /**
     * The page that upLoadMore asks for next. It advances only when the server reports more pages.
     */
    private int currentPage = 1;
    /**
     * Stays true until a non-pull load succeeds. While true, each visible(true) reloads page 1.
     */
    private boolean isLoadFailure = true;
    /**
     * Created on the first showDialog and reused afterwards.
     */
    private PostLongDialog dialog;


    public DoctorCollectPostAdapter(Context context, PullToRefreshListView listView) {
        super(context, null, R.layout.item_post_collect);

        // The constructor throws ClassCastException unless the context is a DoctorBbsUI.
        this.ui = (DoctorBbsUI) context;
        this.listView = listView;
    }

    public void showDialog(PostLongDialog.BtnListener listener) {
        // Each call reuses the same dialog and only supplies a new listener.
        if (dialog == null) {
            dialog = new PostLongDialog(ui);
        }
        dialog.show(listener);
    }

    @Override
    public void setConvertView(ViewHolder holder, final PostBean2 bean) {

        ImageView iv_image = (ImageView) holder.getView(R.id.iv_image);
        ImageView avatar_image = (ImageView) holder.getView(R.id.iv_avatar);

        GlideUtils.loadAvatar(ui, bean.getAvatar(), avatar_image);
        Glide.with(ui).load(bean.getImage()).into(iv_image);
        holder.setText(R.id.tv_doc_name, bean.getDoctorName() + "  " + bean.getDoctorTitle() + "  " + bean.getHospitalName());
        holder.setText(R.id.tv_time, bean.getCreateDate());
        holder.setText(R.id.tv_count, bean.getViewCount());
        holder.setText(R.id.tv_title, bean.getTitle());
        holder.setText(R.id.tv_desc, bean.getIntro());

        // 复用的条目可能之前被隐藏
        holder.setVisibility(R.id.tv_post_type, View.VISIBLE);
        // Codes "1" to "6" pick a label, and any other code hides the label view.
        switch (bean.getType()) {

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
            public void onClick(View v) {

                Intent intent = new Intent(ui, PostDetailsUI.class);
                intent.putExtra("TITLE_ACTIONBAR", bean.getTitle());
                // The title goes into the extras for the detail screen's action bar, along with
                // the post id.
                intent.putExtra("POST_ID", bean.getPostId());
                ui.startActivity(intent);

            }
        });
    }

    @Override
    public void pullRefresh() {
        // Page 1 with refresh set, so the result replaces the list.
        loadData(true, true, 1);
    }

    @Override
    public void upLoadMore() {
        // Appends the next page. With totalPage 3, after page 1 currentPage is 2, and loading page
        // 2 moves it to 3. After page 3 the mode drops to PULL_FROM_START, which stops further
        // load-more.
        loadData(true, false, currentPage);
    }


    @Override
    public void visible(boolean isVisible) {

        this.isVisible = isVisible;

        if (!isVisible) {
            if (currentCall != null) {
                ui.cancelHttp(currentCall.hashCode());
                currentCall = null;
            }
        } else {
            listView.setMode(mode);

            if (isLoadFailure) {

                ui.showLoadingLayout(View.VISIBLE);
                // The first load counts as a refresh, so it replaces whatever list is held.
                loadData(false, true, 1);


            } else {

                if (getCount() == 0) {
                    ui.showHintLayout("暂无数据");
                } else {
                    ui.showLoadingLayout(View.GONE);
                }
            }
        }

    }

    private void initListView(boolean isPull, boolean refresh, boolean isSuccess, String errorMsg) {

        // Only a non-pull success clears the failure flag, so failed pulls do not change the retry
        // behaviour.
        if (!isPull && isSuccess) {
            isLoadFailure = false;
        }


        // While hidden this returns before touching views or redrawing. The mode is kept for
        // visible(true).
        if (!isVisible) {
            return;
        }

        listView.setMode(mode);
        if (isPull) {

            if (refresh) {
                // A refresh passes its outcome, and load-more ends with the plain call.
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

                ui.showHintLayout(errorMsg);
            }

        }
        notifyDataSetChanged();
    }


    private void loadData(final boolean isPull, final boolean isRefresh, final int page) {

        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("pageSize", SIZE);
        map.put("pageNumber", page);
        // Stored so visible(false) can cancel it by its hashCode.
        currentCall = ui.postHttpRequest("http://server.example/xietong/api/bbs/my/favorite/post.json", map, new HttpCallBack() {

            @Override
            public void result(boolean isSuccess, String json) {
                PostListBean bean = JsonUtil.getBean(json, PostListBean.class);
                if (isSuccess && bean != null && bean.httpCheck()) {

                    if (isRefresh) {
                        // A refresh replaces the list, and load-more adds the new page to the end
                        // of it.
                        beans = bean.getObject();
                    } else {
                        beans.addAll(bean.getObject());
                    }
                    // Hides the loading layout as soon as a visible page has rows.
                    if (!(beans == null || beans.size() <= 0)) {
                        if (isVisible) {
                            ui.showLoadingLayout(View.GONE);
                        }

                    }
                    // For example, page 2 of 5 sets currentPage to 3 and allows pulling from both
                    // ends.
                    if (page < bean.totalPage) {
                        currentPage = page + 1;
                        mode = PullToRefreshBase.Mode.BOTH;
                    } else {
                        mode = PullToRefreshBase.Mode.PULL_FROM_START;
                    }

                    initListView(isPull, isRefresh, true, null);
                    return;
                }

                // After a failure only pull from start stays enabled, so a retry goes through
                // refresh.
                mode = PullToRefreshBase.Mode.PULL_FROM_START;

                // The server message is used if the body parsed, otherwise getErrorMsg with the
                // fallback text.
                String errorMsg = bean == null ? ui.getErrorMsg(json, "加载失败") : bean.message;

                initListView(isPull, isRefresh, false, errorMsg);
            }
        });
    }

}
