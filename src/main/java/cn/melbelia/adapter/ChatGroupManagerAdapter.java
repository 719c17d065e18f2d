/*
 * Lists contact groups by name for management. A long press on any row flips one shared isDel flag
 * that shows or hides the delete button on every row. Deleting a group posts a request through the
 * hosting BaseUI, which the code casts from the Context. On success it removes the group from the
 * adapter's list, posts the FRIEND_GROUP_DEL string on the default EventBus, and redraws the list.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.view.View;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.ContactsGroupBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.ui.BaseUI;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ChatGroupManagerAdapter extends CommontAdapter<ContactsGroupBean.ContactsGroup> {

    /**
     * Shared by all rows, so delete mode is all or nothing; it starts as false.
     */
    private boolean isDel;

    public ChatGroupManagerAdapter(Context context, List<ContactsGroupBean.ContactsGroup> beans) {
        super(context, beans, R.layout.item_chat_group_manager);
    }

    @Override
    public void setConvertView(ViewHolder holder, final ContactsGroupBean.ContactsGroup bean) {
        holder.setText(R.id.tvGroupName, bean.name);
        View btnDel = holder.getView(R.id.btnDel);
        btnDel.setVisibility(isDel ? View.VISIBLE : View.GONE);
        // Returning true consumes the long press, and the redraw applies the new isDel to every
        // visible row.
        holder.getView(R.id.item_layout).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isDel = !isDel;
                notifyDataSetChanged();
                return true;
            }
        });
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                params.put("doctorId", MyApplication.curUser.getId());
                params.put("groupId", bean.id);
                ((BaseUI) mContext).postDialogRequest(true, "http://api.example/xietong/api/im/group/delete.json", params, new HttpCallBack() {
                    @Override
                    public void result(boolean isSuccess, String json) {
                        BaseBean result = JsonUtil.getBean(json, BaseBean.class);
                        // A transport error, an unparsable reply, and a reply that fails httpCheck
                        // all lead to the failure toast with the fallback text, and the list is
                        // left unchanged.
                        if (isSuccess && result != null && result.httpCheck()) {
                            beans.remove(bean);
                            EventBus.getDefault().post("FRIEND_GROUP_DEL");
                            notifyDataSetChanged();
                        } else ((BaseUI) mContext).showFailureTost(json, result, "删除失败");
                    }
                });
            }
        });
    }
}
