package cn.melbelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.EventPostChange;
import cn.melbelia.bean.HomeDataBean;
import cn.melbelia.bean.HomeDataBean.Notices;
import cn.melbelia.bean.HomeDataBean.ZhenDuan;
import cn.melbelia.bean.HomePostBean;
import cn.melbelia.db.NoticeHelper;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.manager.TypeManager;
import cn.melbelia.ui.BaseUI;
import cn.melbelia.ui.CaseDetailsUI;
import cn.melbelia.ui.PostDetailsUI;
import cn.melbelia.ui.TrainingArticleDetailsUI;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.HtmlText;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 首页的Adapter
 */

public class FmHomeAdapter extends BaseAdapter {

    /**
     * Used for inflating rows, loading images and starting activities; readCase and the article
     * click handlers cast it to BaseUI, so it must be a BaseUI whenever those paths run.
     */
    private final Context context;
    /**
     * Source model for every row; null produces an empty list after notifyDataSetChanged.
     */
    private HomeDataBean.HomeData data;
    /**
     * Row types 0 to 5, stored in keys and returned by getItemViewType; getViewTypeCount returns
     * 6, so any new type must also raise that count.
     */
    private final int ZHENDUAN_TITLE = 0, ZHENDUAN_ITEM = 1, TIEZI_TITLE = 2, TIEZI_ITEM = 3, COLLEGE_ITEM = 4, TEACHER_ITEM = 5;


    /**
     * keys.get(i) is the row type of position i and values.get(i) is the object shown there. For
     * example, if myCase is expanded with 2 notices, myPartake is collapsed and there are 3 plain
     * posts, keys is [0,1,1,0,2,3,3,3] and getCount is 8.
     */
    private List<Integer> keys = new ArrayList<>();
    private List<Object> values = new ArrayList<>();
    /**
     * 已被选择的诊断分类
     */
    private Map<String, HomeDataBean.ZhenDuan> chooseZhenDuan = new HashMap<>();

    public FmHomeAdapter(Context context) {
        this.context = context;
    }

    /**
     * The opening expansion happens only when the adapter had no data before, so a later refresh
     * keeps the user's expand and collapse choices.
     */
    public void setData(HomeDataBean.HomeData data) {
        // "我的病例" starts expanded on the first load; later taps decide.
        if (this.data == null && data != null && data.getMyCase() != null) {
            chooseZhenDuan.put(data.getMyCase().name, data.getMyCase());
        }
        this.data = data;
        // Clearing sourceDoctor on myCase notices leaves the tvWhoCase label empty for them;
        // myPartake notices keep theirs.
        if (data != null && data.getMyCase() != null && data.getMyCase().notices != null) {
            for (HomeDataBean.Notices n : data.getMyCase().notices) {
                if (n.getNotice() != null) {
                    n.getNotice().sourceDoctor = "";
                }
            }
        }
    }

    /**
     * Finds the post whose id matches postId, bumps one counter and rebuilds; nothing happens if
     * no post matches.
     */
    public void postChange(EventPostChange eventPostChange) {
        if (data == null || data.getPosts() == null) {
            return;
        }
        for (HomePostBean bean : data.getPosts()) {
            if (bean.id.equals(eventPostChange.postId)) {
                if (EventPostChange.READ == eventPostChange.changeType) {
                    // The counters are stored as strings, so each bump parses and reformats, e.g.
                    // "41" becomes "42"; a non-numeric string throws NumberFormatException.
                    bean.hits = String.valueOf(Integer.parseInt(bean.hits) + 1);

                } else if (EventPostChange.REVIEW == eventPostChange.changeType) {
                    bean.reviews = String.valueOf(Integer.parseInt(bean.reviews) + 1);
                } else {
                    bean.ups = String.valueOf(Integer.parseInt(bean.ups) + 1);
                }
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Removes every notice tied to caseId from both sections and sets each section's count to its
     * remaining notice count, e.g. 5 notices with 2 matching leaves count 2 + 1 = 3.
     */
    public void caseFinish(String caseId) {
        if (data == null) {
            return;
        }
        Log.d("home", "结束病例的时候，应删除对应的病例评论信息");
        ZhenDuan myCase = data.getMyCase();
        ZhenDuan myPartake = data.getMyPartake();
        if (myCase != null && myCase.notices != null) {
            // Removal goes through the Iterator because removing from the list inside a for-each
            // loop would throw ConcurrentModificationException.
            Iterator<Notices> iterator = myCase.notices.iterator();
            while (iterator.hasNext()) {
                Notices next = iterator.next();
                if (next.notice != null && !TextUtils.isEmpty(next.notice.postId) && next.notice.postId.equals(caseId)) {
                    iterator.remove();
                }
            }
            myCase.count = myCase.notices.size();
        }
        if (myPartake != null && myPartake.notices != null) {
            Iterator<Notices> iterator = myPartake.notices.iterator();
            while (iterator.hasNext()) {
                Notices next = iterator.next();
                if (next.notice != null && !TextUtils.isEmpty(next.notice.postId) && next.notice.postId.equals(caseId)) {
                    iterator.remove();
                }
            }
            myPartake.count = myPartake.notices.size();
        }
        notifyDataSetChanged();
    }

    /**
     * Runs after a successful read request; only the first matching notice in each section is
     * adjusted.
     */
    private void caseRead(String caseId) {
        Log.d("home", "阅读病例消息");
        if (data == null) {
            return;
        }
        ZhenDuan myCase = data.getMyCase();
        ZhenDuan myPartake = data.getMyPartake();
        if (myCase != null && myCase.notices != null) {
            for (Notices next : myCase.notices) {
                if (next.notice != null && !TextUtils.isEmpty(next.notice.postId) && next.notice.postId.equals(caseId)) {
                    // The section count drops by the unread messages cleared. For example, with
                    // sumNotice 5, newNum 2 and count 10, disNum is 3, so count becomes 7 and
                    // sumNotice becomes 2.
                    int newNum = NoticeHelper.getInstance().getCaseFinishRequestCount(caseId);
                    int disNum = next.sumNotice - newNum;
                    myCase.count = myCase.count - disNum;
                    next.sumNotice = newNum;
                    break;
                }
            }
        }
        if (myPartake != null && myPartake.notices != null) {
            for (Notices next : myPartake.notices) {
                if (next.notice != null && !TextUtils.isEmpty(next.notice.postId) && next.notice.postId.equals(caseId)) {
                    // In the partake section the notice's whole unread total is cleared, e.g.
                    // count 6 and sumNotice 4 become count 2 and sumNotice 0.
                    myPartake.count = myPartake.count - next.sumNotice;
                    next.sumNotice = 0;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The title row is added for every non-null section. Its notice rows are added only while
     * the section name is in chooseZhenDuan, which means expanded.
     */
    private void setZhengDuan(ZhenDuan zhenDuan) {
        // Called twice per rebuild, once for myCase and once for myPartake; a null section adds no
        // rows.
        Log.d("home", "setZhengDuan");
        if (zhenDuan == null) {
            return;
        }
        keys.add(ZHENDUAN_TITLE);
        values.add(zhenDuan);
        if (chooseZhenDuan.get(zhenDuan.name) != null && zhenDuan.notices != null) {
            for (Notices notices : zhenDuan.notices) {
                keys.add(ZHENDUAN_ITEM);
                values.add(notices);
            }
        }
    }

    /**
     * The title row is always added, even when posts is null, and its value is the list itself.
     * articleCategory "1" maps to COLLEGE_ITEM, "2" to TEACHER_ITEM, and anything else, null
     * included, to TIEZI_ITEM.
     */
    private void setTieZi(List<HomePostBean> posts) {
        Log.d("home", "setTieZi");
        keys.add(TIEZI_TITLE);
        values.add(posts);
        if (posts != null) {
            for (HomePostBean homePostBean : posts) {
                if ("1".equals(homePostBean.articleCategory)) {
                    keys.add(COLLEGE_ITEM);
                } else if ("2".equals(homePostBean.articleCategory)) {
                    keys.add(TEACHER_ITEM);
                } else {
                    keys.add(TIEZI_ITEM);
                }
                values.add(homePostBean);
            }
        }
    }

    /**
     * Walks back from the row above pos to the nearest section title and returns its name. With
     * keys [0,1,1,0], position 2 returns myCase's name, and position 0 returns null. Post rows
     * resolve to the last section title above them, because the posts title holds a List, not a
     * ZhenDuan.
     */
    public String getZhenDuanType(int pos) {
        for (int i = pos - 1; i >= 0; i--) {
            if (values.get(i) instanceof ZhenDuan) {
                ZhenDuan zhenDuan = (ZhenDuan) values.get(i);
                return zhenDuan.name;
            }
        }
        return null;
    }

    /**
     * Marks the first post with a matching id as purchased, so its next click opens the article
     * instead of the pay dialog; the list is rebuilt even when nothing matched.
     */
    public void setPayOk(String postId) {
        if (data != null && data.getPosts() != null) {
            for (HomePostBean homePostBean : data.getPosts()) {
                if (homePostBean.id.equals(postId)) {
                    homePostBean.purchased = true;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Every refresh goes through here, including the title-click toggle. The section order of
     * myCase, then myPartake, then posts fixes both row positions and what getZhenDuanType finds.
     */
    @Override
    public void notifyDataSetChanged() {
        // Both lists are cleared together so index i in keys and values always refers to the same
        // row.
        keys.clear();
        values.clear();
        if (data != null) {
            setZhengDuan(data.getMyCase());
            setZhengDuan(data.getMyPartake());
            setTieZi(data.getPosts());
        }
        // The parent call comes last, so the ListView reads the rebuilt lists.
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return keys.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    /**
     * Returns null for every position, so callers that need a row's object must read the values
     * list instead.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Each case casts values.get(position) to the class its row type was built with. A type
     * outside 0 to 5 returns convertView unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        final ViewHolder holder;
        switch (type) {
            case ZHENDUAN_ITEM: {
                holder = ViewHolder.get(context, convertView, parent, R.layout.item_home_zhenduan_info, position);
                final Notices notice = (Notices) values.get(position);
                TextView msgView = holder.getView(R.id.tv_msg);
                holder.setText(R.id.tv_time, notice.date);
                String msg = notice.getContent();
                String who = "";
                if (notice.notice != null) {
                    // This overwrites the model's title, so the row keeps showing the
                    // system-message title on later rebuilds; for any other title the sender's
                    // nickname is prefixed to the message.
                    if ("15".equals(notice.notice.noticeType)) {
                        notice.title = "系统消息";
                    }
                    if (!"系统消息".equals(notice.title)) {
                        msg = String.format("%s：%s", notice.notice.nickname, msg);
                    }
                    if (!TextUtils.isEmpty(notice.notice.sourceDoctor)) {
                        who = notice.notice.sourceDoctor;
                    }
                }
                holder.setText(R.id.tv_type_info, notice.title);
                holder.setText(R.id.tvWhoCase, who);
                // HtmlText is given the message view and text and renders the content into it.
                new HtmlText(context, msgView, msg);
                TextView countView = holder.getView(R.id.tv_count);
                if (notice.sumNotice <= 0) {
                    countView.setVisibility(View.GONE);
                } else {
                    // The badge caps at "99+", e.g. 150 shows "99+" and 7 shows "7"; 0 or a
                    // negative value hides it.
                    countView.setText(notice.sumNotice > 99 ? "99+" : "" + notice.sumNotice);
                    countView.setVisibility(View.VISIBLE);
                }
                msgView.setMaxLines(1);
                msgView.setEllipsize(TextUtils.TruncateAt.END);
                holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (notice.notice == null) {
                            return;
                        }
                        // Notices without a notice object do nothing on click, because readCase
                        // needs its postId as the case id.
                        readCase(notice.bizzId, notice.notice.postId);
                    }
                });
            }
            break;
            case ZHENDUAN_TITLE: {
                holder = ViewHolder.get(context, convertView, parent, R.layout.item_home_zhenduan_title, position);
                final ZhenDuan zhenduan = (ZhenDuan) values.get(position);
                holder.setText(R.id.tv_title, zhenduan.name);
                Log.d("home", "--------");
                Log.d("home", "zhenduan.name=" + zhenduan.name);
                holder.setText(R.id.tv_count, "" + zhenduan.count);
                Log.d("home", "zhenduan.count=" + zhenduan.count);
                holder.setVisibility(R.id.tv_count, zhenduan.count == 0 ? View.GONE : View.VISIBLE);
                // True means the section is collapsed, so the arrow keeps rotation 0 and a tap
                // expands it; an expanded section shows -90 and a tap collapses it. The name is
                // the map key, so two sections with the same name toggle together.
                boolean isVisible = chooseZhenDuan.get(zhenduan.name) == null;
                holder.getView(R.id.iv_more).setRotation(isVisible ? 0 : -90);
                Log.d("home", "pos=" + position);
                holder.setOnClickListener(R.id.rl_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isVisible) {
                            chooseZhenDuan.put(zhenduan.name, zhenduan);
                        } else {
                            chooseZhenDuan.remove(zhenduan.name);
                        }
                        // The call is qualified with FmHomeAdapter.this so the anonymous listener
                        // reaches this adapter and the rows are rebuilt with the new expansion
                        // state.
                        FmHomeAdapter.this.notifyDataSetChanged();
                    }
                });
            }
            break;
            case TIEZI_TITLE: {
                holder = ViewHolder.get(context, convertView, parent, R.layout.item_home_post_title, position);
                // The post block title is fixed text and does not depend on the list it holds.
                holder.setText(R.id.tv_title, "热门");
            }
            break;
            case TIEZI_ITEM: {
                final HomePostBean postBean = (HomePostBean) values.get(position);
                holder = ViewHolder.get(context, convertView, parent, R.layout.body_post_home, position);
                ImageView imageView = holder.getView(R.id.iv_image);
                GlideUtils.load(context, postBean.image, R.mipmap.icon_def_image, imageView);
                TextView type_text = holder.getView(R.id.tv_type);
                // Plain posts label their type through setPostType and show hits as the count,
                // while the college and teacher rows use setType and viewCount.
                TypeManager.setPostType(postBean.type, (TextView) holder.getView(R.id.tv_post_type));
                type_text.setVisibility(View.GONE);
                holder.setText(R.id.tv_title, postBean.title);
                holder.setText(R.id.tv_desc, postBean.intro);
                holder.setText(R.id.tvReviews, postBean.reviews);
                holder.setText(R.id.tvUps, postBean.ups);
                holder.setText(R.id.tv_count, postBean.hits);
                holder.setOnClickListener(R.id.layout_body, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The post title goes to the detail screen as the action-bar title, with
                        // the id as the key to load.
                        Intent intent = new Intent(context, PostDetailsUI.class);
                        intent.putExtra("TITLE_ACTIONBAR", postBean.title);
                        intent.putExtra("POST_ID", postBean.id);
                        context.startActivity(intent);

                    }
                });
            }
            break;
            case COLLEGE_ITEM: {
                final HomePostBean postBean = (HomePostBean) values.get(position);
                holder = ViewHolder.get(context, convertView, parent, R.layout.body_post_home, position);
                TextView type_text = holder.getView(R.id.tv_type);
                ImageView imageView = holder.getView(R.id.iv_image);
                GlideUtils.load(context, postBean.image, R.mipmap.icon_def_image, imageView);
                TypeManager.setType(postBean.type, (TextView) holder.getView(R.id.tv_post_type));
                type_text.setVisibility(View.GONE);
                holder.setText(R.id.tv_title, postBean.title);
                holder.setText(R.id.tv_desc, postBean.intro);
                holder.setText(R.id.tvReviews, postBean.reviews);
                holder.setText(R.id.tvUps, postBean.ups);
                holder.setText(R.id.tv_count, postBean.viewCount);
                holder.setOnClickListener(R.id.layout_body, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When free is set and purchased is not, the pay dialog opens with fees
                        // and id; otherwise the article detail screen opens.
                        if (postBean.free && !postBean.purchased) {
                            ((BaseUI) context).showArticlePayDialog(postBean.fees, postBean.id);
                        } else {
                            Intent intent = new Intent(context, TrainingArticleDetailsUI.class);
                            intent.putExtra("ARTICLE_ID", postBean.id);
                            context.startActivity(intent);
                        }
                    }
                });
            }
            break;
            case TEACHER_ITEM: {
                final HomePostBean postBean = (HomePostBean) values.get(position);
                holder = ViewHolder.get(context, convertView, parent, R.layout.body_post_home, position);
                TextView type_text = holder.getView(R.id.tv_type);
                ImageView imageView = holder.getView(R.id.iv_image);
                GlideUtils.load(context, postBean.image, R.mipmap.icon_def_image, imageView);
                TypeManager.setType(postBean.type, (TextView) holder.getView(R.id.tv_post_type));
                type_text.setVisibility(View.GONE);
                holder.setText(R.id.tv_title, postBean.title);
                holder.setText(R.id.tv_desc, postBean.intro);
                holder.setText(R.id.tvReviews, postBean.reviews);
                holder.setText(R.id.tvUps, postBean.ups);
                holder.setText(R.id.tv_count, postBean.viewCount);
                holder.setOnClickListener(R.id.layout_body, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same branch as the college row: the pay dialog while free is set and
                        // purchased is not, otherwise the article detail screen.
                        if (postBean.free && !postBean.purchased) {
                            ((BaseUI) context).showArticlePayDialog(postBean.fees, postBean.id);
                        } else {
                            Intent intent = new Intent(context, TrainingArticleDetailsUI.class);
                            intent.putExtra("ARTICLE_ID", postBean.id);
                            context.startActivity(intent);
                        }
                    }
                });
            }
            break;
            default:
                return convertView;
        }
        return holder.getConvertView();
    }

    /**
     * Sends a read notice for bizzId on behalf of the current user, with fixed type "4" and status
     * "1", through the BaseUI dialog request.
     */
    private void readCase(String bizzId, final String caseId) {
        Map<String, Object> data = new HashMap<>();
        data.put("doctorId", MyApplication.curUser.getId());
        data.put("type", "4");
        data.put("status", "1");
        data.put("bizzId", bizzId);

        ((BaseUI) context).postDialogRequest(true, "http://server.example/xietong/api/notice/read.json", data, new HttpCallBack() {
            @Override
            public void result(boolean b, String toString) {
                BaseBean bean = JsonUtil.getBean(toString, BaseBean.class);
                // Success requires the callback flag, a parsed bean and its httpCheck; otherwise
                // the failure toast receives the raw response and the parsed bean.
                if (b && bean != null && bean.httpCheck()) {
                    Log.i("intentTest", "来自FmHomeAdapter的跳转" + caseId);
                    Intent intent = new Intent(context, CaseDetailsUI.class);
                    intent.putExtra("SYNERGY_ID", caseId);
                    context.startActivity(intent);
                    // The local messages are deleted before caseRead runs, so the count caseRead
                    // reads from NoticeHelper is taken after that delete.
                    NoticeHelper.getInstance().deleteCaseMsg(caseId);
                    caseRead(caseId);
                } else {
                    ((BaseUI) context).showFailureTost(toString, bean, "获取数据失败,请稍后再试!");
                }
            }
        });

    }


}
