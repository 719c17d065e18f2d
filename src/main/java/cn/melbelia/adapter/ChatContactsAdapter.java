/*
 * Shows contact groups as collapsible sections: each group is a header row, and its friends are
 * listed beneath it only while the group is expanded. notifyDataSetChanged flattens the groups
 * into the parallel keys and values lists, treating the chooseGroup map as the set of expanded
 * group ids, and getView reads those lists by position. Tapping a header toggles its id in
 * chooseGroup and rebuilds the rows. Tapping a friend opens DoctorDetailsUI for that doctor.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.melbelia.bean.ContactsGroupBean;
import cn.melbelia.ui.DoctorDetailsUI;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatContactsAdapter extends BaseAdapter {
    private List<ContactsGroupBean.ContactsGroup> beans;

    /**
     * The type values are 1 and 2, which stay within the range 0 to 2 allowed by getViewTypeCount
     * returning 3; 0 is never produced.
     */
    private final int TYPE_GROUP = 1;
    private final int TYPE_CONTACTS = 1 + 1;

    private List<Integer> keys = new ArrayList<>();
    private List<Object> values = new ArrayList<>();
    private final Context context;
    //选中的组
    private Map<String, ContactsGroupBean.ContactsGroup> chooseGroup = new HashMap<>();

    public ChatContactsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the group list and rebuilds the rows; until this is first called, beans is null and
     * the list is empty. Expansion state in chooseGroup is kept across calls and keyed by group
     * id, so a group with the same id stays expanded.
     */
    public void resetNotify(List<ContactsGroupBean.ContactsGroup> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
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
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return keys.get(position);
    }

    /**
     * Example: group A with 3 friends (expanded) and group B with 2 friends (collapsed) give keys
     * [1, 2, 2, 2, 1], values [A, f1, f2, f3, B] and a count of 5. The friends list of an expanded
     * group must be non-null, or the loop throws.
     */
    @Override
    public void notifyDataSetChanged() {
        keys.clear();
        values.clear();
        if (beans != null) {
            for (ContactsGroupBean.ContactsGroup bean : beans) {
                keys.add(TYPE_GROUP);
                values.add(bean);
                if (chooseGroup.get(bean.id) != null) {
                    for (ContactsGroupBean.Friends item : bean.friends) {
                        keys.add(TYPE_CONTACTS);
                        values.add(item);
                    }
                }
            }
        }
        super.notifyDataSetChanged();
    }

    private String getGroupName(int position) {
        for (int i = position; i >= 0; i--) {
            if (values.get(i) instanceof ContactsGroupBean.ContactsGroup) {
                return ((ContactsGroupBean.ContactsGroup) values.get(i)).name;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        switch (getItemViewType(position)) {
            case TYPE_GROUP: {
                final ViewHolder holder = ViewHolder.get(context, view, parent, R.layout.item_contacts_group, position);
                final ContactsGroupBean.ContactsGroup group = (ContactsGroupBean.ContactsGroup) values.get(position);
                // The number in brackets is the group's full friend count and is shown even while
                // the group is collapsed.
                holder.setText(R.id.tvTitle, group.name + "(" + group.friends.size() + ")");
                // The indicator sits at 0 degrees when expanded and -90 when collapsed. The click
                // acts on this captured value, and each toggle rebuilds and rebinds the header
                // with the new state.
                final boolean isVisible = chooseGroup.get(group.id) != null;
                holder.getView(R.id.ivIndicator).setRotation(isVisible ? 0 : -90);
                holder.setOnClickListener(R.id.item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isVisible) chooseGroup.remove(group.id);
                        else chooseGroup.put(group.id, group);
                        // Rebuilding inserts or removes this group's friend rows directly after
                        // its header.
                        ChatContactsAdapter.this.notifyDataSetChanged();
                    }
                });
                view = holder.getConvertView();
                break;
            }

            case TYPE_CONTACTS: {
                final ViewHolder holder = ViewHolder.get(context, view, parent, R.layout.item_contacts_contacts, position);
                final ContactsGroupBean.Friends friend = (ContactsGroupBean.Friends) values.get(position);
                ImageView ivAvatar = holder.getView(R.id.iv_avatar);
                GlideUtils.loadAvatar(context, friend.avatar, ivAvatar);
                holder.setText(R.id.tvName, friend.nickname);
                holder.setText(R.id.tvHospital, friend.remark);
                holder.setOnClickListener(R.id.item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DoctorDetailsUI.class);
                        // DoctorDetailsUI gets the friend's two ids and a fixed TYPE_KEY marker.
                        intent.putExtra("EASEMOB_ID", friend.easemobId);
                        intent.putExtra("DOCTOR_ID", friend.doctorId);
                        intent.putExtra("TYPE_KEY", "TYPE_VALUE_MESSAGE");
                        context.startActivity(intent);
                    }
                });
                view = holder.getConvertView();
                break;
            }

            default:
                break;
        }
        return view;
    }
}
