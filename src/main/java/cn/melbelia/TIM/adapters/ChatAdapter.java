/*
 * Adapts the chat screen's List<Message> to list rows, recycling each row with a ViewHolder stored
 * in its tag. getView sets the parts common to all kinds (time line, avatar, sender name) and then
 * hands the holder to Message.showMessage, which picks the row's side and fills the bubble. Name
 * cards added through putMember are kept by IM id and looked up by each received message's sender.
 * The list is used as given, so the caller changes it and then calls notifyDataSetChanged.
 */
package cn.melbelia.TIM.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melbelia.MyApplication;
import cn.melbelia.TIM.model.Message;
import cn.melbelia.TIM.model.friendsEvent;
import cn.melbelia.TIM.utils.TimeUtil;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Message rows of the chat screen: received messages on the left with the sender's avatar (and
 * name in a group), own messages on the right with their send state. Each Message draws its own
 * content into the row's bubble.
 */
public class ChatAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Not copied, so the rows follow the caller's list; getCount treats a null list as empty.
     */
    private final List<Message> data;
    /**
     * Keyed by IM id; a later card with the same id replaces the earlier one.
     */
    private final Map<String, friendsEvent> members = new HashMap<>();
    /**
     * False until set, so by default no sender name is shown.
     */
    private boolean showSender;

    public ChatAdapter(Context context, List<Message> data) {
        this.context = context;
        this.data = data;
    }

    /** Name card (avatar, nickname) shown beside the messages of the sender with this IM id. */
    public void putMember(friendsEvent member) {
        if (member != null && member.getId() != null) {
            members.put(member.getId(), member);
            // Redraws so that rows already on screen pick up the new avatar and name.
            notifyDataSetChanged();
        }
    }

    /** Whether the name card of the sender with this IM id is known. */
    public boolean hasMember(String id) {
        return members.containsKey(id);
    }

    /** Whether received messages show the sender's name (group chats). */
    public void setShowSender(boolean showSender) {
        // Does not redraw by itself; it takes effect the next time rows are drawn.
        this.showSender = showSender;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Message getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when messages are inserted before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is none to recycle; the tag keeps the holder so the
        // findViewById lookups run once per row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_message, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Message message = getItem(position);

        if (message.hasTime()) {
            holder.systemMessage.setVisibility(View.VISIBLE);
            holder.systemMessage.setText(TimeUtil.getTimeStr(message.getMessage().timestamp()));
        } else {
            holder.systemMessage.setVisibility(View.GONE);
        }

        // Only one side's avatar is set; showMessage hides the other panel, so an old image left
        // there by a recycled row stays out of sight.
        if (message.isSelf()) {
            // With no current user a null URL goes to loadAvatars.
            String avatar = MyApplication.curUser == null ? null : MyApplication.curUser.getAvatar();
            GlideUtils.loadAvatars(context, avatar, holder.rightAvatar);
        } else {
            // Without a card the avatar URL is null and the name falls back to the IM id: a sender
            // "u1" with no card shows "u1".
            friendsEvent member = members.get(message.getSender());
            GlideUtils.loadAvatars(context, member == null ? null : member.getAvatar(), holder.leftAvatar);
            if (showSender) {
                holder.sender.setVisibility(View.VISIBLE);
                String name = member == null ? null : member.getNickname();
                holder.sender.setText(TextUtils.isEmpty(name) ? message.getSender() : name);
            } else {
                holder.sender.setVisibility(View.GONE);
            }
        }
        // Called last because it clears the recycled bubble and sets which panel is visible.
        message.showMessage(holder, context);
        return convertView;
    }

    /** The views of one row. */
    public static class ViewHolder {
        public final View leftPanel;
        public final View rightPanel;
        public final ViewGroup leftMessage;
        public final ViewGroup rightMessage;
        public final ImageView leftAvatar;
        public final ImageView rightAvatar;
        public final TextView sender;
        public final TextView systemMessage;
        public final ProgressBar sending;
        public final ImageView error;

        /**
         * The view types must match the item_chat_message layout, or the casts throw.
         */
        ViewHolder(View view) {
            leftPanel = view.findViewById(R.id.chat_left_panel);
            rightPanel = view.findViewById(R.id.chat_right_panel);
            leftMessage = (ViewGroup) view.findViewById(R.id.chat_left_message);
            rightMessage = (ViewGroup) view.findViewById(R.id.chat_right_message);
            leftAvatar = (ImageView) view.findViewById(R.id.chat_left_avatar);
            rightAvatar = (ImageView) view.findViewById(R.id.chat_right_avatar);
            sender = (TextView) view.findViewById(R.id.chat_sender);
            systemMessage = (TextView) view.findViewById(R.id.chat_time);
            sending = (ProgressBar) view.findViewById(R.id.chat_sending);
            error = (ImageView) view.findViewById(R.id.chat_error);
        }
    }
}
