/*
 * Backs a pull-to-refresh list of forums on a DoctorBbsUI screen. visible(true) starts the first
 * load while isLoadFailure is set, and pullRefresh reloads. Each response replaces the whole list
 * and passes through initListView, which sets the pull mode, ends the refresh or switches the
 * loading and hint layouts, then redraws. Every redraw first recomputes each forum's unread count
 * from NoticeHelper, so the red point follows locally stored notices. Row taps open the forum and
 * clear its notices, and the follow button toggles attention on the server.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.DoctorBBSBean;
import cn.melbelia.bean.EventPost;
import cn.melbelia.db.NoticeHelper;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.inter.PullListStatus;
import cn.melbelia.ui.BBSDetailsUI;
import cn.melbelia.ui.DoctorBbsUI;
import cn.melbelia.utils.JsonUtil;
import cn.melbelia.utils.PreferenceUtils;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class DoctorBBSAdapter extends CommontAdapter<DoctorBBSBean.BBS> implements PullListStatus {
    /**
     * The list whose pull mode and refresh state this adapter drives.
     */
    private final PullToRefreshListView listView;
    /**
     * Taken from the context, so the constructor throws ClassCastException unless it is a
     * DoctorBbsUI.
     */
    private DoctorBbsUI ui;
    /**
     * While false, results update the fields but leave the views alone.
     */
    private boolean isVisible;
    /**
     * Starts DISABLED so no pulling is possible before data exists. It switches to PULL_FROM_START
     * on the first successful load.
     */
    private PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.DISABLED;
    /**
     * Latest list request, kept so that hiding the page can cancel it.
     */
    private Call currentCall;
    /**
     * Stays true until a non-pull load succeeds. While true, each visible(true) starts a fresh
     * load.
     */
    private boolean isLoadFailure = true;

    public DoctorBBSAdapter(Context context, PullToRefreshListView listView) {
        // Starts with no list. init returns early on null, so the call below does nothing yet.
        super(context, null, R.layout.item_bbs_doctor);
        init();
        this.listView = listView;
        ui = (DoctorBbsUI) mContext;

    }

    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public void notifyDataSetChanged() {
        // Runs on every redraw, including the ones after loading and after a follow toggle, so
        // unread counts stay current.
        init();
        super.notifyDataSetChanged();
    }

    private void init() {


        if (beans == null) {
            return;
        }
        for (DoctorBBSBean.BBS bbs : beans) {

            // Stored as text because the row compares it with "0". A count of 3 becomes "3" and
            // shows the point.
            bbs.newPostCount = NoticeHelper.getInstance().getNewPostCount(bbs.getId()) + "";
        }
    }

    @Override
    public void setConvertView(ViewHolder holder, final DoctorBBSBean.BBS bean) {

        ImageView iv_image = (ImageView) holder.getView(R.id.iv_image);
        holder.setVisibility(R.id.point, "0".equals(bean.newPostCount) ? View.GONE : View.VISIBLE);
        holder.setText(R.id.tv_title, bean.getTitle());
        holder.setText(R.id.tv_follower_count, bean.getAttentionCount());
        holder.setText(R.id.tv_post_count, bean.getPostCount());
        holder.setText(R.id.btn_follow, bean.isAttention() ? "取消" : "关注");
        holder.setOnClickListener(R.id.item_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(ui, BBSDetailsUI.class);
                intent.putExtra("BBS_ID", bean.getId());
                intent.putExtra("guanzhu", bean.isAttention());
                ui.startActivity(intent);

                // Drops this forum's stored notices under type "14", then posts DELETE_NOTICE so
                // other listeners refresh their counts.
                NoticeHelper.getInstance().delete(bean.getId(), "14");
                EventBus.getDefault().post(new EventPost(EventPost.Type.DELETE_NOTICE));
            }
        });

        holder.setOnClickListener(R.id.btn_follow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 关注 or 取消
                String url = bean.isAttention() ? "http://server.example/xietong/api/bbs/unattention.json" : "http://server.example/xietong/api/bbs/attention.json";
                Map<String, Object> map = new HashMap<>();
                map.put("doctorId", MyApplication.curUser.getId());
                map.put("bbsId", bean.getId());

                ui.postDialogRequest(true, url, map, new HttpCallBack() {

                    @Override
                    public void result(boolean isSuccess, String json) {


                        BaseBean baseBean = JsonUtil.getBean(json, BaseBean.class);
                        if (isSuccess && baseBean != null && baseBean.httpCheck()) {

                            // The flag flips only after the server confirms. The redraw then
                            // relabels the button.
                            bean.setAttention(!bean.isAttention());
                            notifyDataSetChanged();
                            return;
                        }

                        // The flag is unchanged on failure, so the message matches the attempted
                        // action. The server message is shown if the body parsed, otherwise
                        // getErrorMsg with the fallback.
                        String msg = bean.isAttention() ? "取消关注失败" : "关注失败";
                        ui.showToast(baseBean == null ? ui.getErrorMsg(json, msg) : baseBean.message);

                    }
                });
            }
        });

        Glide.with(ui).load(bean.getImage()).placeholder(R.mipmap.icon_def_image).into(iv_image);
    }

    @Override
    public void pullRefresh() {

        // A pull refresh ends the pull animation instead of switching the loading and hint
        // layouts.
        loadData(true, true);

    }

    private void loadData(final boolean isPull, final boolean refresh) {

        Map<String, Object> map = new HashMap<>();

        // Read from the BBS_LAST_TIME preference and sent only when it is non-empty.
        String lastTime = PreferenceUtils.getPrefString(mContext, "BBS_LAST_TIME", null);
        map.put("doctorId", MyApplication.curUser.getId());
        if (!TextUtils.isEmpty(lastTime)) {
            map.put("lastTime", lastTime);
        }
        currentCall = ui.postHttpRequest("http://server.example/xietong/api/bbs/list.json", map, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String json) {

                DoctorBBSBean bean = JsonUtil.getBean(json, DoctorBBSBean.class);
                if (isSuccess && bean != null && bean.httpCheck()) {

                    // Replaces the whole list. This endpoint has no paging.
                    beans = bean.getObject();
                    initListView(isPull, refresh, true, null);

                } else {
                    String errorMsg = bean == null ? "加载失败" : bean.message;
                    initListView(isPull, refresh, false, errorMsg);
                }
            }
        });
    }

    private void initListView(boolean isPull, boolean refresh, boolean isSuccess, String errorMsg) {

        // Only a non-pull success clears the failure flag, so a failed first load is retried on
        // the next visible(true).
        if (!isPull && isSuccess) {
            isLoadFailure = false;
        }

        // The mode is stored even while hidden so visible(true) can apply it later.
        if (isSuccess) {
            mode = PullToRefreshBase.Mode.PULL_FROM_START;
        }

        // While hidden this returns before any view change or redraw.
        if (!isVisible) {
            return;
        }

        listView.setMode(mode);

        // A refresh passes its outcome to onRefreshComplete, and other pulls use the plain call.
        // Non-pull loads instead show the empty hint, hide the loading layout or show the error.
        if (isPull) {
            if (refresh) {
                listView.onRefreshComplete(isSuccess);
            } else {
                listView.onRefreshComplete();
            }
        } else if (isSuccess) {

            if (getCount() == 0) {
                ui.showHintLayout("暂无数据");
            } else {
                ui.showLoadingLayout(View.GONE);
            }
        } else {
            ui.showHintLayout(errorMsg);
        }

        notifyDataSetChanged();
    }

    @Override
    public void upLoadMore() {
    }

    @Override
    public void visible(boolean isVisible) {
        this.isVisible = isVisible;

        // Hiding cancels the pending request through the screen, keyed by the call's hashCode, and
        // forgets it.
        if (!isVisible) {
            if (currentCall != null) {
                ui.cancelHttp(currentCall.hashCode());
                currentCall = null;
            }
        } else {

            // Reapplies the mode, which may have changed while the page was hidden.
            listView.setMode(mode);

            if (isLoadFailure) {
                ui.showLoadingLayout(View.VISIBLE);
                loadData(false, false);

            } else {

                // Data is already loaded, so the current state is shown without a new request.
                if (getCount() == 0) {
                    ui.showHintLayout("暂无数据");
                } else {
                    ui.showLoadingLayout(View.GONE);
                }
            }


        }


    }
}
