/*
 * Builds one list of four collapsible sections: the user's posts, collected posts, comments and
 * chat conversations. Each section is a title row followed, when expanded, by its items. Callers
 * fill the four source lists through the setters and then call notifyDataSetChanged. That call
 * flattens the lists into the parallel values and keys lists that getCount, getItem,
 * getItemViewType and getView read. Tapping a title toggles its entry in chooseKey and rebuilds
 * the lists. Message rows are filled only by the SetHeadListener the caller registers; every other
 * row type is bound here.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbelia.TIM.model.NomalConversation;
import cn.melbelia.bean.PostBean;
import cn.melbelia.bean.PostBean2;
import cn.melbelia.bean.PostReViewsBean;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.HtmlText;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BBSMineAdapter extends BaseAdapter {

    private final Context context;
    private final String TITLE_POST = "我的帖子";
    private final String TITLE_COLLECT = "我的收藏";
    private final String TITLE_COMMENT = "我的评论";
    private final String TITLE_MESSAGE = "聊天消息";
    /**
     * Source lists for the four sections. Each setter swaps one in, but nothing changes on screen
     * until notifyDataSetChanged rebuilds values and keys.
     */
    private List<PostBean> myPost = new ArrayList<>();
    private List<PostBean2> collectPost = new ArrayList<>();
    private List<PostReViewsBean.Reviews> commentList = new ArrayList<>();
    private List<NomalConversation> messages = new ArrayList<>();
    /**
     * Flattened rows: values.get(i) is the row object and keys.get(i) is its view type. Both lists
     * are cleared and refilled together, so they always hold the same number of entries.
     */
    private List<Object> values = new ArrayList<>();
    private List<Integer> keys = new ArrayList<>();
    /**
     * View types returned by getItemViewType. They must stay within 0 to getViewTypeCount() - 1,
     * which is 4 here.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_ITEM_POST = 1;
    public static final int TYPE_ITEM_COLLECT_POST = 2;
    public static final int TYPE_ITEM_NOTICES = 3;
    public static final int TYPE_ITEM_MESSAGE = 4;
    /**
     * Maps a section title to its TitleBean while that section is expanded. Only the presence of a
     * key is ever read, so removing it collapses the section.
     */
    private Map<String, Object> chooseKey = new HashMap<>();

    public BBSMineAdapter(Context context) {
        this.context = context;
    }

    /**
     * Removes the item from the collected list using equals and rebuilds the rows at once. The
     * overloads below do the same for comments and own posts.
     */
    public void removeNotify(PostBean2 reViews) {
        collectPost.remove(reViews);
        notifyDataSetChanged();
    }
    public void removeNotify(PostReViewsBean.Reviews reViews) {
        commentList.remove(reViews);
        notifyDataSetChanged();
    }
    public void removeNotify(PostBean reViews) {
        myPost.remove(reViews);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list that feeds this section; a null argument leaves the previous list emptied.
     * The rows are not rebuilt here, so notifyDataSetChanged must follow. The other three setters
     * work the same way.
     */
    public void setMyPost(List<PostBean> myPost) {
        this.myPost.clear();
        if (myPost != null)
            this.myPost = myPost;
    }

    public void setCollectPost(List<PostBean2> collectPost) {
        this.collectPost.clear();
        if (collectPost != null)
            this.collectPost = collectPost;
    }

    public void setCommentList(List<PostReViewsBean.Reviews> commentList) {
        this.commentList.clear();
        if (commentList != null)
            this.commentList = commentList;
    }

    public void setMessages(List<NomalConversation> messages) {
        this.messages.clear();
        if (messages != null)
            this.messages = messages;
    }

    /**
     * Rebuilds values and keys in a fixed order: posts, collected, comments, messages. Each
     * section gets a title row, plus its items only if expanded. Example: two own posts with that
     * section open and the rest closed give title, post, post, title, title, title, so getCount is
     * 6.
     */
    @Override
    public void notifyDataSetChanged() {
        values.clear();
        keys.clear();
        values.add(new TitleBean(TITLE_POST, R.mipmap.ic_book, myPost));
        keys.add(TYPE_TITLE);
        if (chooseKey.get(TITLE_POST) != null) {
            for (PostBean bean : myPost) {
                values.add(bean);
                keys.add(TYPE_ITEM_POST);
            }
        }

        values.add(new TitleBean(TITLE_COLLECT, R.mipmap.ic_collect, collectPost));
        keys.add(TYPE_TITLE);
        if (chooseKey.get(TITLE_COLLECT) != null) {
            for (PostBean2 bean : collectPost) {
                values.add(bean);
                keys.add(TYPE_ITEM_COLLECT_POST);
            }
        }

        values.add(new TitleBean(TITLE_COMMENT, R.mipmap.icon_pinglun, commentList));
        keys.add(TYPE_TITLE);
        if (chooseKey.get(TITLE_COMMENT) != null) {
            for (PostReViewsBean.Reviews bean : commentList) {
                values.add(bean);
                keys.add(TYPE_ITEM_NOTICES);
            }
        }


        values.add(new TitleBean(TITLE_MESSAGE, R.mipmap.icon_message, messages));
        keys.add(TYPE_TITLE);
        if (chooseKey.get(TITLE_MESSAGE) != null) {
            for (NomalConversation bean : messages) {
                values.add(bean);
                keys.add(TYPE_ITEM_MESSAGE);
            }
        }

        // The base notification runs only after both lists are rebuilt, so the list view reads the
        // new rows.
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Five types, matching the constants 0 to 4.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        return keys.get(position);
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type stored in keys decides both the layout inflated and the cast applied to
        // values.get(position).
        int type = getItemViewType(position);
        ViewHolder viewHolder = null;
        switch (type) {
            case TYPE_TITLE:
                viewHolder = ViewHolder.get(context, convertView, parent, R.layout.item_mymsg_title, position);
                TitleBean bean = (TitleBean) values.get(position);
                // The expanded state is read when the row is bound and captured by the click
                // listener below.
                boolean isVisible = chooseKey.get(bean.title) != null;
                // The message title shows the sum of unread counts across all conversations; for
                // example, counts 3 and 2 give 5. Other titles show the size of their list, even
                // while collapsed.
                if (TITLE_MESSAGE.equals(bean.title)) {
                    int count = 0;
                    for (NomalConversation nomalConversation : (List<NomalConversation>) bean.beans) {
                        count += nomalConversation.getUnreadNum();
                    }

                    viewHolder.setTvCount(R.id.tv_count, count);
                } else {
                    viewHolder.setTvCount(R.id.tv_count, bean.beans.size());
                }


                // The arrow turns 90 degrees while the section is expanded and resets to 0 when
                // collapsed.
                viewHolder.getView(R.id.iv_next).setRotation(isVisible ? 90 : 0);

                viewHolder.setText(R.id.tv_title, bean.title)
                        .setImageRes(R.id.iv_icon, bean.icon)
                        .setOnClickListener(R.id.item_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Toggles the section, then rebuilds so its items are added or
                                // dropped.
                                if (isVisible)
                                    chooseKey.remove(bean.title);
                                else
                                    chooseKey.put(bean.title, bean);
                                notifyDataSetChanged();
                            }
                        });
                break;
            case TYPE_ITEM_POST:
                viewHolder = ViewHolder.get(context, convertView, parent, R.layout.body_post, position);
                PostBean bean1 = (PostBean) values.get(position);

                // Post rows and collect rows share initType for the category label, but they read
                // the code from getPostType and getType respectively.
                initType(bean1.getPostType(), (TextView) viewHolder.getView(R.id.tv_post_type));

                //设置图片
                ImageView iv_image = (ImageView) viewHolder.getView(R.id.iv_image);
                Glide.with(context).load(bean1.getImage()).into(iv_image);
                viewHolder.setText(R.id.tv_title, bean1.getTitle());
                viewHolder.setText(R.id.tv_desc, bean1.getIntro());
                viewHolder.setText(R.id.tv_count, bean1.getHits());

                break;
            case TYPE_ITEM_COLLECT_POST:
                viewHolder = ViewHolder.get(context, convertView, parent, R.layout.item_post_collect, position);

                PostBean2 bean2 = (PostBean2) values.get(position);

                initType(bean2.getType(), (TextView) viewHolder.getView(R.id.tv_post_type));

                //设置图片
                ImageView iv_image2 = (ImageView) viewHolder.getView(R.id.iv_image);
                ImageView iv_avatar2 = (ImageView) viewHolder.getView(R.id.iv_avatar);
                Glide.with(context).load(bean2.getImage()).into(iv_image2);
                GlideUtils.loadAvatar(context, bean2.getAvatar(), iv_avatar2);

                viewHolder.setText(R.id.tv_doc_name, bean2.getDoctorName() + "\t\t" + bean2.getDoctorTitle() + "\t" + bean2.getHospitalName());
                viewHolder.setText(R.id.tv_time, bean2.getCreateDate());
                viewHolder.setText(R.id.tv_count, bean2.getViewCount());
                viewHolder.setText(R.id.tv_title, bean2.getTitle());
                viewHolder.setText(R.id.tv_desc, bean2.getIntro());
                viewHolder.setVisibility(R.id.bottomSpacing, View.GONE);
                break;
            case TYPE_ITEM_MESSAGE:
                viewHolder = ViewHolder.get(context, convertView, parent, R.layout.item_chat_msg, position);
                NomalConversation msg = (NomalConversation) values.get(position);
                initMsg(viewHolder, msg);
                break;
            case TYPE_ITEM_NOTICES:
                viewHolder = ViewHolder.get(context, convertView, parent, R.layout.item_reviews, position);
                PostReViewsBean.Reviews cm = (PostReViewsBean.Reviews) values.get(position);

                initComment(viewHolder, cm);
                break;
            default:
                return convertView;
        }

        return viewHolder.getConvertView();
    }

    /**
     * Maps category codes "1" to "6" to fixed labels and makes the label visible; any other code
     * hides it. Visibility is set first because the same TextView may come from a reused row.
     */
    private void initType(String type, TextView tv_post_type) {
        tv_post_type.setVisibility(View.VISIBLE);
        switch (type) {
            case "1":
                tv_post_type.setText("病例");
                break;
            case "2":
                tv_post_type.setText("原创");
                break;
            case "3":
                tv_post_type.setText("争鸣");
                break;
            case "4":
                tv_post_type.setText("调查");
                break;
            case "5":
                tv_post_type.setText("活动");
                break;
            case "6":
                tv_post_type.setText("协同全程");
                break;

            default:
                tv_post_type.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Binds a comment row: avatar, name with hospital, date, HTML body through HtmlText, and an
     * image grid. The grid is hidden when the image list is null or empty.
     */
    private void initComment(ViewHolder viewHolder, PostReViewsBean.Reviews bean) {

        ImageView iv_avatar = (ImageView) viewHolder.getView(R.id.iv_avatar);
        GlideUtils.loadAvatar(context, bean.getAvatar(), iv_avatar);
        viewHolder.setText(R.id.tv_name, bean.getDoctorName() + "  " + bean.getDoctorHospital());

        viewHolder.setText(R.id.tv_time, bean.getCreateDate());
        //HTML显示
        TextView tv_comment_content = (TextView) viewHolder.getView(R.id.tv_comment_content);
        new HtmlText(context, tv_comment_content, bean);


        GridView grid = (GridView) viewHolder.getView(R.id.gridview);
        List<String> images = bean.getImages();
        if (images == null || images.size() == 0) {
            grid.setVisibility(View.GONE);
        } else {
            grid.setVisibility(View.VISIBLE);
            GridImageAdapter gridAdapter = new GridImageAdapter(context, images);
            grid.setAdapter(gridAdapter);
        }
    }

    /**
     * Message rows are bound only by the registered SetHeadListener. With none set, the row keeps
     * whatever the inflated or reused view already shows.
     */
    private void initMsg(ViewHolder viewHolder, NomalConversation msg) {
        if (msetHeadListener != null) {
            msetHeadListener.sethead(viewHolder, msg);
        }

    }

    /**
     * Callback through which the owner fills a conversation row in the given ViewHolder.
     */
    public interface SetHeadListener {
        void sethead(ViewHolder viewHolder, NomalConversation msg);
    }

    private SetHeadListener msetHeadListener;

    public void setSetHeadListener(SetHeadListener setHeadListener) {
        msetHeadListener = setHeadListener;
    }

    /**
     * Title row data: the title text, an icon resource, and the section's source list, which
     * getView uses for the count.
     */
    private class TitleBean {
        public TitleBean(String title, int icon, List<?> beans) {
            this.title = title;
            this.icon = icon;
            this.beans = beans;
        }

        public String title;
        public List<?> beans;
        public int icon;
    }
}
