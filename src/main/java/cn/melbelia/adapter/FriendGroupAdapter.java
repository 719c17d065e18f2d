/*
 * Lists contact groups so the user can move one friend into a chosen group. Each row draws its
 * divider lines by position, and a tap posts the friend, group and current doctor to the server
 * through the host BaseUI. On success it broadcasts the change on EventBus and closes the screen;
 * on failure it shows an error toast.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.view.View;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.ContactsGroupBean;
import cn.melbelia.bean.EventFriendInfoChange;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.ui.BaseUI;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FriendGroupAdapter extends CommontAdapter<ContactsGroupBean.ContactsGroup> {

    /**
     * The friend being moved, fixed for the adapter's lifetime and sent with every group choice.
     */
    private final String friendId;

    public FriendGroupAdapter(Context context, List<ContactsGroupBean.ContactsGroup> beans, String friendId) {
        super(context, beans, R.layout.item_chat_group_manager);
        this.friendId = friendId;
    }

    @Override
    public void setConvertView(ViewHolder holder, final ContactsGroupBean.ContactsGroup bean) {

        // The first row alone shows a top border.
        if (holder.getPosition() == 0) {
            holder.setVisibility(R.id.topLine, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.topLine, View.GONE);
        }

        // The last row swaps its inner separator for a bottom border. With three groups, row 0
        // shows the top border and separator, row 1 only the separator, and row 2 only the bottom
        // border.
        if (holder.getPosition() == getCount() - 1) {
            holder.setVisibility(R.id.bottomLine, View.VISIBLE);
            holder.setVisibility(R.id.line, View.GONE);
        } else {
            holder.setVisibility(R.id.line, View.VISIBLE);
            holder.setVisibility(R.id.bottomLine, View.GONE);
        }

        holder.setText(R.id.tvGroupName, bean.name);
        holder.setOnClickListener(R.id.item_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the adapter's context to be a BaseUI, which supplies the request, toast
                // and finish calls.
                final BaseUI ui = (BaseUI) mContext;
                Map<String, Object> params = new HashMap<String, Object>();
                // The current user is read from MyApplication.curUser, so it must be set before a
                // row is tapped.
                params.put("doctorId", MyApplication.curUser.getId());
                params.put("friendId", friendId);
                params.put("groupId", bean.id);
                ui.postDialogRequest(true, "http://server.example/xietong/api/im/friend/set/group.json", params, new HttpCallBack() {
                    @Override
                    public void result(boolean resultState, String json) {
                        BaseBean baseBean = JsonUtil.getBean(json, BaseBean.class);
                        // The move counts as done only if the request succeeded, the reply parsed
                        // to a BaseBean, and httpCheck accepts it.
                        if (resultState && baseBean != null && baseBean.httpCheck()) {
                            // Other screens learn of the new group through EventBus before this
                            // screen closes.
                            EventBus.getDefault().post(new EventFriendInfoChange(friendId, bean));
                            ui.finish();
                        } else {
                            // The fallback text is passed along with the raw reply and the parsed
                            // bean, which may be null.
                            ui.showFailureTost(json, baseBean, "更换失败");
                        }
                    }
                });
            }
        });
    }
}
