/*
 * List adapter for contact entries, where each row shows one contact's avatar, nickname and
 * hospital. It is created with a null list and a fixed row layout, and the base class does the
 * rest of the list handling.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.melbelia.bean.AddContactsBean;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

public class AddFriendAdapter extends CommontAdapter<AddContactsBean.Contacts> {

    public AddFriendAdapter(Context context) {
        super(context, null, R.layout.item_add_friend);
    }

    @Override
    public void setConvertView(ViewHolder holder, AddContactsBean.Contacts data) {
        GlideUtils.loadAvatar(mContext, data.avatar, (ImageView) holder.getView(R.id.iv_avatar));
        holder.setText(R.id.tvName, data.nickname);
        holder.setText(R.id.tvHospital, data.hospital);
    }
}
