package cn.melbelia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbelia.TIM.model.NomalConversation;
import cn.melbelia.bean.BBSMsgBean;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.HtmlText;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows three collapsible sections in one flat list. Each section has a title row, followed by its
 * items only while that section is expanded.
 */
public class PostMsgAdapter extends BaseAdapter {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_ITEM_AT = 1;
    public static final int TYPE_ITEM_NOTICES = 2;
    public static final int TYPE_ITEM_MESSAGE = 3;

    private final String TITLE_AT = "@我的";
    private final String TITLE_COMMENT = "评论";
    private final String TITLE_MESSAGE = "聊天消息";

    private final Context context;
    /**
     * The list passed to a setter is kept as given, not copied. Rows change only when
     * notifyDataSetChanged rebuilds them.
     */
    private List<BBSMsgBean.Notices> atList = new ArrayList<>();
    private List<BBSMsgBean.Notices> commentList = new ArrayList<>();
    private List<NomalConversation> messages = new ArrayList<>();

    /**
     * values and keys are parallel lists: index i in keys holds the view type of the object at
     * index i in values. Both are rebuilt together in notifyDataSetChanged.
     */
    private List<Object> values = new ArrayList<>();
    private List<Integer> keys = new ArrayList<>();
    /**
     * A section is expanded when its title is present as a key here. Only presence is checked; the
     * stored value is never read.
     */
    private Map<String, Object> chooseKey = new HashMap<>();


    public PostMsgAdapter(Context context) {
        this.context = context;
    }

    public void setAtList(List<BBSMsgBean.Notices> atList) {
        this.atList.clear();
        if (atList != null) this.atList = atList;
    }

    public void setCommentList(List<BBSMsgBean.Notices> commentList) {
        this.commentList.clear();
        if (commentList != null) this.commentList = commentList;
    }

    public void setMessages(List<NomalConversation> messages) {
        this.messages.clear();
        if (messages != null) this.messages = messages;
    }


    /**
     * Rebuilds the flat rows before notifying. The three title rows are always added, even for
     * empty lists, so the count is never below 3.
     */
    @Override
    public void notifyDataSetChanged() {
        values.clear();
        keys.clear();

        values.add(new TitleBean(TITLE_AT, R.mipmap.ic_at, atList));
        keys.add(TYPE_TITLE);
        if (chooseKey.get(TITLE_AT) != null) {
            for (BBSMsgBean.Notices item : atList) {
                values.add(item);
                keys.add(TYPE_ITEM_AT);
            }
        }

        values.add(new TitleBean(TITLE_COMMENT, R.mipmap.icon_pinglun, commentList));
        keys.add(TYPE_TITLE);
        if (chooseKey.get(TITLE_COMMENT) != null) {
            for (BBSMsgBean.Notices item : commentList) {
                values.add(item);
                keys.add(TYPE_ITEM_NOTICES);
            }
        }

        values.add(new TitleBean(TITLE_MESSAGE, R.mipmap.icon_message, messages));
        keys.add(TYPE_TITLE);
        if (chooseKey.get(TITLE_MESSAGE) != null) {
            for (NomalConversation item : messages) {
                values.add(item);
                keys.add(TYPE_ITEM_MESSAGE);
            }
        }


        // Called last so the views read the rebuilt lists.
        super.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every TYPE_ constant (0 to 3), because getItemViewType returns values from
        // keys.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return keys.get(position);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_TITLE:
                holder = ViewHolder.get(context, convertView, parent, R.layout.item_mymsg_title, position);
                final TitleBean title = (TitleBean) values.get(position);
                // Captured at bind time. The click toggles from this state and then rebuilds,
                // which rebinds the row with the new state.
                final boolean isVisible = chooseKey.get(title.title) != null;
                if (TITLE_MESSAGE.equals(title.title)) {
                    // The chat section shows the total unread count, e.g. conversations with 2 and
                    // 3 unread give 5. The other sections show their item count.
                    int count = 0;
                    for (Object bean : title.beans) {
                        count += ((NomalConversation) bean).getUnreadNum();
                    }
                    holder.setTvCount(R.id.tv_count, count);
                } else {
                    holder.setTvCount(R.id.tv_count, title.beans.size());
                }
                // The arrow is turned 90 degrees while the section is expanded.
                holder.getView(R.id.iv_next).setRotation(isVisible ? 90f : 0f);
                holder.setText(R.id.tv_title, title.title)
                        .setImageRes(R.id.iv_icon, title.icon)
                        .setOnClickListener(R.id.item_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isVisible)
                                    chooseKey.remove(title.title);
                                else
                                    chooseKey.put(title.title, title);
                                // Calls this class's override, so the rows are rebuilt before the
                                // list refreshes.
                                notifyDataSetChanged();
                            }
                        });
                break;

            case TYPE_ITEM_AT:
            case TYPE_ITEM_NOTICES:
                holder = ViewHolder.get(context, convertView, parent, R.layout.item_mine_msg_at, position);
                BBSMsgBean.Notices mBean = (BBSMsgBean.Notices) values.get(position);
                initComment(holder, mBean);
                break;


            case TYPE_ITEM_MESSAGE:
                holder = ViewHolder.get(context, convertView, parent, R.layout.item_chat_msg, position);
                NomalConversation conversation = (NomalConversation) values.get(position);
                initMsg(holder, conversation);
                break;

            // keys only ever holds the four TYPE_ values, so this branch is not reached for rows
            // built here.
            default:
                return convertView;
        }


        return holder.getConvertView();
    }


    /**
     * Maps type codes "1" to "6" to labels. Any other code hides the label.
     */
    private void initType(String type, TextView tv_type) {
        tv_type.setVisibility(View.VISIBLE);
        switch (type) {
            case "1":
                tv_type.setText("病例");
                break;
            case "2":
                tv_type.setText("原创");
                break;
            case "3":
                tv_type.setText("争鸣");
                break;
            case "4":
                tv_type.setText("调查");
                break;
            case "5":
                tv_type.setText("活动");
                break;
            case "6":
                tv_type.setText("协同全程");
                break;
            default:
                tv_type.setVisibility(View.GONE);
        }
    }


    private void initComment(ViewHolder holder, BBSMsgBean.Notices notices) {
        TextView tv_type = (TextView) holder.getView(R.id.tv_type);
        initType(notices.getNoticeType(), tv_type);
        holder.setText(R.id.tv_time, notices.getDate());
        holder.setText(R.id.tv_docName, notices.getNickname());
        holder.setText(R.id.tv_title, notices.getContentTitle());
        GlideUtils.loadAvatar(context,notices.getAvatar(), (ImageView) holder.getView(R.id.iv_avatar));
        TextView tv_context = (TextView) holder.getView(R.id.tv_content);

        new HtmlText(context, tv_context, notices.getMessage());
    }

    /**
     * The unread badge is hidden at zero. The avatar and other header fields are filled only when
     * a listener is set.
     */
    private void initMsg(ViewHolder holder, NomalConversation conversation) {
        TextView tvCount = (TextView) holder.getView(R.id.tvCount);
        if (conversation.getUnreadNum() == 0) {
            tvCount.setVisibility(View.GONE);
        } else {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText(String.format("%s", conversation.getUnreadNum()));
        }

        if (mSetdataListener != null) {
            mSetdataListener.sethead(holder, conversation);
        }
    }

    public void setdataListener(SetdataListener setdataListener) {
        this.mSetdataListener = setdataListener;
    }

    private SetdataListener mSetdataListener;

    //给聊天消息头像赋值接口
    public interface SetdataListener {
        public void sethead(ViewHolder holder, NomalConversation conversation);
    }


    /**
     * beans is the section's own list reference, so title counts follow that list.
     */
    private class TitleBean {
        public String title;
        public int icon;
        public List<?> beans;

        public TitleBean(String title, int icon, List<?> beans) {
            this.title = title;
            this.icon = icon;
            this.beans = beans;
        }
    }
}
