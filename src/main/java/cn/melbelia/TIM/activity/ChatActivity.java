/*
 * Runs one chat screen on top of ChatPresenter. messageList is the adapter's backing list, kept
 * oldest first: single messages are appended at the bottom, and history pages are inserted at the
 * top while oldest tracks where the next page starts. The adapter gets name cards through
 * putMember, for the peer or for each group member. When the extras leave out the peer's details
 * or the group's ids, they are fetched from the server. onResume and onPause switch the
 * presenter's reading flag, so messages are marked read only while the screen is in front.
 */
package cn.melbelia.TIM.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import cn.melbelia.TIM.Presenter.ChatPresenter;
import cn.melbelia.TIM.adapters.ChatAdapter;
import cn.melbelia.TIM.model.CustomMessage;
import cn.melbelia.TIM.model.ImageMessage;
import cn.melbelia.TIM.model.Message;
import cn.melbelia.TIM.model.MessageFactory;
import cn.melbelia.TIM.model.TextMessage;
import cn.melbelia.TIM.model.UserdetailBean;
import cn.melbelia.TIM.model.friendsEvent;
import cn.melbelia.TIM.viewInterface.ChatView;
import cn.melbelia.bean.GroupInfoBean;
import cn.melbelia.bean.GroupUserBean;
import cn.melbelia.bean.PostDetailsBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.ui.ActionBarUI;
import cn.melbelia.ui.ChatGroupDetailsUI;
import cn.melbelia.ui.DoctorDetailsUI;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 聊天界面: a C2C or group chat with text and image messages. Opened with the extras identify
 * (IM id of the peer or group) and type (TIMConversationType); a C2C chat may also get doctorId,
 * head and name, a group chat madmin (admin doctor id) and BBSName (title). With the extra POST
 * (PostDetailsBean.PostInfo) the post is sent at once as a card.
 */
public class ChatActivity extends ActionBarUI implements ChatView {

    /**
     * Request code for the gallery pick; onActivityResult ignores any other code.
     */
    private static final int REQUEST_IMAGE = 100;

    private String identify;
    private TIMConversationType type;
    private String doctorId;
    private String head;
    private String name;
    private String bbsName;
    /**
     * groupId and adminId are filled by loadGroupInfo (adminId may already come from the madmin
     * extra); rightClick needs both before it opens group management.
     */
    private String groupId;
    private String adminId;

    private ChatPresenter presenter;
    private ListView listView;
    private EditText input;
    /**
     * Shared with the adapter, so every change here must be followed by notifyDataSetChanged.
     */
    private final List<Message> messageList = new ArrayList<>();
    private ChatAdapter adapter;
    /** Oldest message loaded so far: the next page is older than it. */
    private TIMMessage oldest;

    /** Opens the chat with identify; doctorId, head and name describe the peer (any may be null). */
    public static void navToChat(Context context, String identify, TIMConversationType type, String doctorId, String head, String name) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("type", type);
        intent.putExtra("doctorId", doctorId);
        intent.putExtra("head", head);
        intent.putExtra("name", name);
        // A context that is not an Activity, such as the application or a service, cannot start an
        // activity without FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chat);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        identify = intent.getStringExtra("identify");
        type = (TIMConversationType) intent.getSerializableExtra("type");
        doctorId = intent.getStringExtra("doctorId");
        head = intent.getStringExtra("head");
        name = intent.getStringExtra("name");
        bbsName = intent.getStringExtra("BBSName");
        adminId = intent.getStringExtra("madmin");
        showBack(true, 0);
        // This check runs before EventBus registration and before the presenter exists, so
        // onResume, onPause and onDestroy guard against a null presenter and an unregistered bus.
        if (TextUtils.isEmpty(identify) || type == null) {
            showToast("会话不存在");
            finish();
            return;
        }
        EventBus.getDefault().register(this);

        listView = (ListView) findViewById(R.id.chat_list);
        input = (EditText) findViewById(R.id.chat_input);
        adapter = new ChatAdapter(this, messageList);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reaching the top loads the page of older messages.
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0 && oldest != null) {
                    presenter.getMessage(oldest);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        findViewById(R.id.chat_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        findViewById(R.id.chat_btn_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendImage();
            }
        });

        // The presenter must exist before the group title is set, since the fallback name is read
        // from its conversation.
        presenter = new ChatPresenter(this, identify, type);
        if (type == TIMConversationType.Group) {
            adapter.setShowSender(true);
            String groupName = presenter.getConversation().getGroupName();
            if (!TextUtils.isEmpty(bbsName)) {
                showTitle(true, bbsName);
            } else {
                showTitle(true, TextUtils.isEmpty(groupName) ? "群聊" : groupName);
            }
            showRightText(true, "群管理");
            loadGroupInfo();
        } else {
            showTitle(true, TextUtils.isEmpty(name) ? identify : name);
            showPeer();
            // The server is asked only when at least one of the three peer details is missing from
            // the extras.
            if (TextUtils.isEmpty(doctorId) || TextUtils.isEmpty(name) || TextUtils.isEmpty(head)) {
                loadUserInfo();
            }
        }

        // This loads the newest page into showMessage(List), which then marks the conversation
        // read.
        presenter.start();

        PostDetailsBean.PostInfo post = (PostDetailsBean.PostInfo) intent.getSerializableExtra("POST");
        // On recreation savedInstanceState is non-null, so the post card is sent only once and not
        // again after a rotation.
        if (post != null && savedInstanceState == null) {
            sendPost(post);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            // Reading is switched on before the catch-up read, so messages arriving from now on
            // are marked read as they come.
            presenter.setReading(true);
            presenter.readMessages();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            // The last read comes before reading is switched off: messages that came while the
            // screen was in front end read, and later ones stay unread.
            presenter.readMessages();
            presenter.setReading(false);
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.stop();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /** Leaving the group on its details screen closes its chat too. */
    @Subscribe
    public void onEventMainThread(String key) {
        // The event is a plain string key; C2C chats ignore it.
        if ("IM_GROUP_EXIT".equals(key) && type == TIMConversationType.Group) {
            finish();
        }
    }

    /** Group: the group's details and members. C2C: the peer's profile. */
    @Override
    public void rightClick(View v) {
        if (type == TIMConversationType.Group) {
            // With either id missing, the info is fetched again and the user must tap once more
            // after it arrives.
            if (groupId == null || adminId == null) {
                showToast("正在获取群信息，请稍后");
                loadGroupInfo();
                return;
            }
            Intent intent = new Intent(this, ChatGroupDetailsUI.class);
            intent.putExtra("easemobId", identify);
            intent.putExtra("groupId", groupId);
            intent.putExtra("adminId", adminId);
            startActivity(intent);
        } else if (!TextUtils.isEmpty(doctorId)) {
            Intent intent = new Intent(this, DoctorDetailsUI.class);
            intent.putExtra("DOCTOR_ID", doctorId);
            intent.putExtra(DoctorDetailsUI.TYPE_KEY, DoctorDetailsUI.TYPE_VALUE_CHAT);
            startActivity(intent);
        }
    }

    /** Shows the peer's name card beside its messages, and the profile button once its doctor id is known. */
    private void showPeer() {
        // The name card is keyed by the peer's IM id, which is how the adapter matches it to that
        // sender's messages.
        friendsEvent peer = new friendsEvent();
        peer.setId(identify);
        peer.setDoctorid(doctorId);
        peer.setAvatar(head);
        peer.setNickname(name);
        adapter.putMember(peer);
        showRightText(!TextUtils.isEmpty(doctorId), "资料");
    }

    private void loadUserInfo() {
        Map<String, Object> param = new HashMap<>();
        param.put("easemobId", identify);
        postHttpRequest("http://api.example/xietong/api/im/chat/user/info.json", param, new HttpCallBack() {
            @Override
            public void result(boolean success, String msg) {
                UserdetailBean bean = JsonUtil.getBean(msg, UserdetailBean.class);
                if (!success || bean == null || !bean.httpCheck() || bean.getObject() == null) {
                    return;
                }
                UserdetailBean.Userdetail user = bean.getObject();
                // Server values fill only the empty fields, so details passed in the extras take
                // precedence; the numeric id becomes a string.
                if (TextUtils.isEmpty(doctorId)) {
                    doctorId = String.valueOf(user.getId());
                }
                if (TextUtils.isEmpty(head)) {
                    head = user.getAvatar();
                }
                if (TextUtils.isEmpty(name)) {
                    name = user.getNickname();
                    if (!TextUtils.isEmpty(name)) {
                        showTitle(true, name);
                    }
                }
                // Called again so the card carries the new details and the profile button appears
                // once doctorId is known.
                showPeer();
            }
        });
    }

    /** Group id, admin and name from the server, then the members' name cards. */
    private void loadGroupInfo() {
        Map<String, Object> param = new HashMap<>();
        param.put("easemobId", identify);
        postHttpRequest("http://api.example/xietong/api/im/chat/group/info.json", param, new HttpCallBack() {
            @Override
            public void result(boolean success, String msg) {
                GroupInfoBean bean = JsonUtil.getBean(msg, GroupInfoBean.class);
                if (!success || bean == null || !bean.httpCheck() || bean.object == null) {
                    return;
                }
                // Both numeric fields are stored as strings for the extras rightClick passes on.
                groupId = String.valueOf(bean.object.groupId);
                adminId = String.valueOf(bean.object.admin);
                if (TextUtils.isEmpty(bbsName) && !TextUtils.isEmpty(bean.object.name)) {
                    showTitle(true, bean.object.name);
                }
                // Members can only be asked for once groupId is known.
                loadGroupMembers();
            }
        });
    }

    private void loadGroupMembers() {
        Map<String, Object> param = new HashMap<>();
        param.put("groupId", groupId);
        postHttpRequest("http://app.example/xietong/api/im/chat/group/members.json", param, new HttpCallBack() {
            @Override
            public void result(boolean success, String msg) {
                GroupUserBean bean = JsonUtil.getBean(msg, GroupUserBean.class);
                if (!success || bean == null || !bean.httpCheck() || bean.object == null) {
                    return;
                }
                for (GroupUserBean.User user : bean.object) {
                    friendsEvent member = new friendsEvent();
                    // Keyed by the member's IM id so that group messages find their sender's card.
                    member.setId(user.easemobId);
                    member.setDoctorid(String.valueOf(user.id));
                    member.setAvatar(user.avatar);
                    member.setNickname(user.nickname);
                    adapter.putMember(member);
                }
            }
        });
    }

    /** Sends post as a card: three custom elements holding its title, content and first image. */
    private void sendPost(PostDetailsBean.PostInfo post) {
        List<String> images = post.getImage();
        // With no images the third element is an empty string, so the card always has exactly
        // three elements: title, content, image.
        String image = images != null && !images.isEmpty() ? images.get(0) : "";
        String[] parts = {post.getTitle(), post.getContent(), image};
        TIMMessage message = new TIMMessage();
        for (String part : parts) {
            String text = part == null ? "" : part;
            TIMCustomElem elem = new TIMCustomElem();
            elem.setDesc(text);
            // Each element carries the same text twice: as its description and as UTF-8 bytes in
            // its data.
            elem.setData(text.getBytes(Charset.forName("UTF-8")));
            message.addElement(elem);
        }
        presenter.sendMessage(message);
    }

    /** The Message showing message, or null when it is not shown (unknown kind, typing notice). */
    private Message toShow(TIMMessage message) {
        Message shown = MessageFactory.getMessage(message);
        // Typing notices are dropped, so neither showMessage overload adds a row for them.
        if (shown instanceof CustomMessage && ((CustomMessage) shown).getType() == CustomMessage.Type.TYPING) {
            return null;
        }
        return shown;
    }

    private boolean isShown(TIMMessage message) {
        for (Message shown : messageList) {
            TIMMessage m = shown.getMessage();
            // Matches on the same object or on the same non-null msgId, so a message reaching the
            // screen both through MessageEvent and in a history page is listed once.
            if (m == message || (m.getMsgId() != null && m.getMsgId().equals(message.getMsgId()))) {
                return true;
            }
        }
        return false;
    }

    private void scrollToBottom() {
        if (adapter.getCount() > 0) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    @Override
    public void showMessage(TIMMessage message) {
        // A null event, or a message already listed, such as a sent one whose status changed, only
        // redraws the rows.
        if (message == null || isShown(message)) {
            adapter.notifyDataSetChanged();
            return;
        }
        Message shown = toShow(message);
        if (shown == null) {
            return;
        }
        // Whether the row shows a time is decided against the message just above it; the first row
        // has none above it and gets null.
        shown.setHasTime(messageList.isEmpty() ? null : messageList.get(messageList.size() - 1).getMessage());
        messageList.add(shown);
        // A sender without a card reloads the whole member list, and this repeats for each such
        // message until the card appears.
        if (type == TIMConversationType.Group && !adapter.hasMember(message.getSender())) {
            loadGroupMembers();
        }
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    /** A page of older messages, newest first, goes on top of the list. */
    @Override
    public void showMessage(List<TIMMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // Pages come newest first, so the last element is the page's oldest message. For a page
        // with timestamps 100 down to 81, oldest becomes the message at 81, and the next scroll to
        // the top asks for messages older than it.
        if (oldest == null || messages.get(messages.size() - 1).timestamp() <= oldest.timestamp()) {
            oldest = messages.get(messages.size() - 1);
        }
        boolean firstPage = messageList.isEmpty();
        List<Message> page = new ArrayList<>();
        // Walking the page backwards builds it oldest first, matching the order of messageList.
        for (int i = messages.size() - 1; i >= 0; i--) {
            TIMMessage message = messages.get(i);
            if (message == null || isShown(message)) {
                continue;
            }
            Message shown = toShow(message);
            if (shown != null) {
                // Inside the page each time flag is set against the page's previous row.
                shown.setHasTime(page.isEmpty() ? null : page.get(page.size() - 1).getMessage());
                page.add(shown);
            }
        }
        if (page.isEmpty()) {
            return;
        }
        messageList.addAll(0, page);
        // The former first row now sits at index page.size() and gets a new time flag against the
        // newest message of the page. With a 3-message page it is at index 3 and compared with
        // page.get(2).
        if (messageList.size() > page.size()) {
            messageList.get(page.size()).setHasTime(page.get(page.size() - 1).getMessage());
        }
        adapter.notifyDataSetChanged();
        // The first page shows the bottom of the chat; later pages keep the row that was on top
        // where it was, by selecting the first row after the inserted ones.
        if (firstPage) {
            scrollToBottom();
        } else {
            listView.setSelection(page.size());
        }
    }

    @Override
    public void sendText() {
        String text = input.getText().toString();
        // Whitespace-only input is not sent; otherwise the text goes out untrimmed.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        presenter.sendMessage(new TextMessage(text).getMessage());
        input.setText("");
    }

    /** There is no camera here: the photo comes from the gallery like any image. */
    @Override
    public void sendPhoto() {
        sendImage();
    }

    /** Picks an image; onActivityResult sends it. */
    @Override
    public void sendImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_IMAGE);
        } catch (ActivityNotFoundException e) {
            showToast("没有可以选择图片的应用");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick or a result without a URI are ignored.
        if (requestCode != REQUEST_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Returns null on any failure, so no message is sent in that case.
        String path = copyImage(data.getData());
        if (path == null) {
            showToast("图片读取失败");
            return;
        }
        presenter.sendMessage(new ImageMessage(path).getMessage());
    }

    /** Copies the picked image into the app's files, which the message then refers to. */
    private String copyImage(Uri uri) {
        File dir = new File(getFilesDir(), "chat_images");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The name comes from the current time in milliseconds, and it always ends in ".jpg"
        // whatever the picked type.
        File out = new File(dir, System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream os = null;
        try {
            in = getContentResolver().openInputStream(uri);
            // ContentResolver.openInputStream may return null, which is treated as a failure.
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "copy image failed", e);
            return null;
        } finally {
            // Both streams are closed here on every path, including the early return and the
            // exception path.
            close(in);
            close(os);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    /** This screen has no file input. */
    @Override
    public void sendFile() {
    }

    /** This screen has no voice input. */
    @Override
    public void startSendVoice() {
    }

    @Override
    public void endSendVoice() {
    }

    @Override
    public void cancelSendVoice() {
    }

    @Override
    public void showToast(String tip) {
        super.showToast(tip);
    }

    @Override
    public void sending() {
        // The outgoing message is already in the list, or about to be added, so the view jumps to
        // the bottom.
        scrollToBottom();
    }

    /** Drafts are not kept. */
    @Override
    public void showDraft(TIMMessageDraft draft) {
    }

    @Override
    public void clearAllMessage() {
        messageList.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showRevokeMessage(TIMMessageLocator locator) {
        // The adapter reads each message's state when it draws, so a revoke only needs a redraw.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSendMessageSuccess(TIMMessage message) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSendMessageFail(int code, String desc, TIMMessage message) {
        adapter.notifyDataSetChanged();
        // The failed message stays listed; desc is the SDK's error text.
        showToast("发送失败：" + desc);
    }
}
