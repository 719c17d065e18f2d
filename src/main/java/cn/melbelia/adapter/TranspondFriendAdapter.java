/*
 * Shows contact groups as collapsible headers, with the friends of each expanded group listed
 * under their header; tapping a friend opens a one-to-one chat that carries the forwarded post.
 * The overridden notifyDataSetChanged flattens beans into two parallel lists, keys holding each
 * row's type and values holding its object. It adds a friend row only for groups whose id is in
 * chooseGroup. getCount, getItem and getItemViewType read only those flattened lists, so rows
 * appear only after resetNotify or another notifyDataSetChanged call. Tapping a header toggles its
 * id in chooseGroup and rebuilds the rows.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.melbelia.TIM.activity.ChatActivity;
import cn.melbelia.bean.ContactsGroupBean;
import cn.melbelia.bean.PostDetailsBean;
import cn.melbelia.ui.BaseUI;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;
import com.tencent.imsdk.TIMConversationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranspondFriendAdapter extends BaseAdapter {
    /**
     * Row type codes stored in keys and returned by getItemViewType.
     */
    private final int TYPE_GROUP = 1;
    private final int TYPE_CONTACTS = 2;
    private final Context context;

    /**
     * Parallel lists: index i of keys and of values describe the same row i; only
     * notifyDataSetChanged refills them.
     */
    private List<Integer> keys = new ArrayList<>();
    private List<Object> values = new ArrayList<>();

    private List<ContactsGroupBean.ContactsGroup> beans;
    /**
     * Expanded groups keyed by group id; having a key, not the stored value, is what marks a group
     * as open.
     */
    private Map<String,ContactsGroupBean.ContactsGroup> chooseGroup = new HashMap<>();

    /**
     * The post being forwarded; it travels to the chat as the "POST" extra, and friend taps do
     * nothing while it is null.
     */
    private final PostDetailsBean.PostInfo post;

    public TranspondFriendAdapter(Context context, PostDetailsBean.PostInfo post) {
        this.context = context;
        this.post = post;
    }

    /**
     * Replaces the group list and rebuilds the rows; a null list leaves the adapter empty.
     */
    public void resetNotify(List<ContactsGroupBean.ContactsGroup> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts flattened rows, e.g. two groups with three friends each and only the first
        // expanded gives 1 + 3 + 1 = 5.
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Type codes must lie below this count, so 3 is needed for the codes 1 and 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return keys.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        keys.clear();
        values.clear();
        if (beans != null) {
            for (final ContactsGroupBean.ContactsGroup group : beans) {
                keys.add(TYPE_GROUP);
                values.add(group);
                if (chooseGroup.get(group.id) != null) {
                    for (final ContactsGroupBean.Friends friends : group.friends) {
                        keys.add(TYPE_CONTACTS);
                        values.add(friends);
                    }
                }
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        switch (getItemViewType(position)) {
            case TYPE_CONTACTS:
                // ViewHolder.get reuses convertView when it can, otherwise inflating the contacts
                // layout.
                holder = ViewHolder.get(context, convertView, parent, R.layout.item_contacts_contacts, position);
                final ContactsGroupBean.Friends friend = (ContactsGroupBean.Friends) values.get(position);
                GlideUtils.loadAvatar(context, friend.avatar, (ImageView) holder.getView(R.id.iv_avatar));
                holder.setText(R.id.tvName, friend.nickname);
                holder.setText(R.id.tvHospital, friend.remark);

                holder.setOnClickListener(R.id.item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(post == null)
                            return;

                        if(post != null){
                            // Opens a C2C conversation with the friend's IM id, plus doctor id,
                            // avatar and name for the chat screen.
                            Intent intent = new Intent(context, ChatActivity.class);
                            Log.d("zhu", "TranspondFriendAdpter TYPE_CONTACTS");
                            intent.putExtra("identify", friend.easemobId);
                            intent.putExtra("type", TIMConversationType.C2C);
                            intent.putExtra("doctorId", friend.doctorId);
                            intent.putExtra("head", friend.avatar);
                            intent.putExtra("name", friend.nickname);
                            intent.putExtra("POST", post);

                            // Finishing the host assumes the context is a BaseUI activity.
                            context.startActivity(intent);
                            ((BaseUI)context).finish();
                        }
                    }
                });
                break;
            case TYPE_GROUP:
                holder = ViewHolder.get(context, convertView, parent, R.layout.item_contacts_group, position);
                final ContactsGroupBean.ContactsGroup group = (ContactsGroupBean.ContactsGroup) values.get(position);
                // The count shows every friend in the group even while it is collapsed, e.g. a
                // group with four friends reads "name(4)".
                holder.setText(R.id.tvTitle, group.name + "(" + group.friends.size() + ")");
                boolean isVisible = chooseGroup.get(group.id) != null;
                // The indicator points down (0) when expanded and is turned -90 degrees when
                // collapsed.
                holder.getView(R.id.ivIndicator).setRotation(isVisible ? 0 : -90);
                holder.setOnClickListener(R.id.item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isVisible is captured when the row is bound; each toggle rebuilds and
                        // rebinds the rows, so the value stays current.
                        if (isVisible) {
                            chooseGroup.remove(group.id);
                        } else {
                            chooseGroup.put(group.id, group);
                        }
                        notifyDataSetChanged();
                    }
                });

                break;
            // Only types 1 and 2 are ever produced, so this branch hands back convertView
            // untouched.
            default:
                return convertView;
        }
        return holder.getConvertView();
    }
}
