/*
 * Stand-in only (no such class in the Tencent IM SDK): the store of the in-process IM service that
 * stands in for the Tencent IM SDK, and the hooks the stand-in backend and the tests call.
 * One store per process, shared by all identities: per user its conversations (messages, read
 * mark, draft), and the groups with their members. Thread-safe; listener calls and callbacks go to
 * the main thread.
 *
 * Backend hooks (any thread):
 *   createGroup(groupId, name, owner, members)  (re)defines a group; the owner is a member
 *   addGroupMembers(groupId, members) / removeGroupMembers(groupId, members)
 *   renameGroup(groupId, name) / dismissGroup(groupId)
 *   hasGroup, getGroupName, getGroupOwner, getGroupMembers
 *   sendAs(sender, type, peer, msg)              sends msg as sender (e.g. another doctor)
 *   getMessages(owner, type, peer), getUnreadNum(owner, type, peer)   what a user holds
 *   reset()                                      forgets everything (tests)
 * A logged-in member hears group changes through its TIMUserConfig listeners: the group assistant
 * listener (onGroupAdd / onMemberJoin / onMemberQuit / onGroupUpdate / onGroupDelete) and the
 * group event listener (tips Join, Kick, ModifyGroupInfo).
 */
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public final class TIMStandIn {
    static final Object LOCK = new Object();

    /** One conversation of one user. */
    private static final class Conv {
        final TIMConversationType type;
        final String peer;
        final List<TIMMessage> msgs = new ArrayList<>();
        long readSeq;
        boolean hidden;
        TIMMessageDraft draft;

        Conv(TIMConversationType type, String peer) {
            this.type = type;
            this.peer = peer;
        }

        long lastSeq() {
            return msgs.isEmpty() ? 0 : msgs.get(msgs.size() - 1).seq;
        }
    }

    private static final class Group {
        final String id;
        String name;
        String owner;
        final long createTime = System.currentTimeMillis() / 1000;
        /** member -> join time (seconds), in joining order. */
        final Map<String, Long> members = new LinkedHashMap<>();

        Group(String id) {
            this.id = id;
        }
    }

    /** owner -> (type:peer -> conversation), in creation order. */
    private static final Map<String, Map<String, Conv>> CONVS = new HashMap<>();
    private static final Map<String, Group> GROUPS = new HashMap<>();
    private static long nextSeq;

    private TIMStandIn() {
    }

    // ---------------------------------------------------------------- main thread

    /** Runs r on the main thread, later (never inline). */
    public static void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static String describe(int code) {
        switch (code) {
            case 6014:
                return "not logged in";
            case 6017:
                return "invalid parameters";
            case 10007:
                return "not a member of the group";
            case 10010:
                return "group does not exist or was dismissed";
            case 70003:
                return "invalid userSig (not issued by the stand-in backend)";
            case 6006:
                return "file not found";
            default:
                return "error " + code;
        }
    }

    // ---------------------------------------------------------------- conversations

    private static String key(TIMConversationType type, String peer) {
        return type + ":" + peer;
    }

    private static Conv conv(String owner, TIMConversationType type, String peer, boolean create) {
        if (owner == null || type == null || peer == null) {
            return null;
        }
        Map<String, Conv> mine = CONVS.get(owner);
        if (mine == null) {
            if (!create) {
                return null;
            }
            mine = new LinkedHashMap<>();
            CONVS.put(owner, mine);
        }
        Conv c = mine.get(key(type, peer));
        if (c == null && create) {
            c = new Conv(type, peer);
            c.hidden = true;
            mine.put(key(type, peer), c);
        }
        return c;
    }

    static List<TIMConversation> conversations(String owner) {
        List<Conv> list = new ArrayList<>();
        synchronized (LOCK) {
            Map<String, Conv> mine = CONVS.get(owner);
            if (mine != null) {
                for (Conv c : mine.values()) {
                    if (!c.hidden) {
                        list.add(c);
                    }
                }
            }
            Collections.sort(list, (a, b) -> Long.compare(b.lastSeq(), a.lastSeq()));
        }
        List<TIMConversation> result = new ArrayList<>();
        for (Conv c : list) {
            result.add(new TIMConversation(owner, c.type, c.peer));
        }
        return result;
    }

    static boolean deleteConversation(String owner, TIMConversationType type, String peer, boolean withMessages) {
        synchronized (LOCK) {
            Conv c = conv(owner, type, peer, false);
            if (c == null) {
                return true;
            }
            if (withMessages) {
                CONVS.get(owner).remove(key(type, peer));
            } else {
                c.hidden = true;
                c.readSeq = Math.max(c.readSeq, c.lastSeq());
            }
            return true;
        }
    }

    /** Up to count messages older than last (null: newest), newest first. */
    static List<TIMMessage> history(String owner, TIMConversationType type, String peer, int count, TIMMessage last) {
        List<TIMMessage> result = new ArrayList<>();
        synchronized (LOCK) {
            Conv c = conv(owner, type, peer, false);
            if (c == null) {
                return result;
            }
            long before = last == null || last.seq == 0 ? Long.MAX_VALUE : last.seq;
            for (int i = c.msgs.size() - 1; i >= 0 && result.size() < count; i--) {
                TIMMessage m = c.msgs.get(i);
                if (m.seq < before) {
                    result.add(m);
                }
            }
        }
        return result;
    }

    static void markRead(String owner, TIMConversationType type, String peer, TIMMessage upTo) {
        synchronized (LOCK) {
            Conv c = conv(owner, type, peer, false);
            if (c != null) {
                long seq = upTo == null || upTo.seq == 0 ? c.lastSeq() : upTo.seq;
                c.readSeq = Math.max(c.readSeq, seq);
            }
        }
    }

    static boolean isRead(TIMMessage msg) {
        if (msg.owner == null || msg.conversation == null) {
            return true;
        }
        synchronized (LOCK) {
            Conv c = conv(msg.owner, msg.conversation.getType(), msg.conversation.getPeer(), false);
            return c == null || msg.seq <= c.readSeq;
        }
    }

    static boolean removeMessage(TIMMessage msg) {
        if (msg.owner == null || msg.conversation == null) {
            return false;
        }
        synchronized (LOCK) {
            Conv c = conv(msg.owner, msg.conversation.getType(), msg.conversation.getPeer(), false);
            if (c == null) {
                return false;
            }
            for (int i = 0; i < c.msgs.size(); i++) {
                if (c.msgs.get(i) == msg) {
                    c.msgs.remove(i);
                    msg.status = TIMMessageStatus.HasDeleted;
                    return true;
                }
            }
            return false;
        }
    }

    static void clearMessages(String owner, TIMConversationType type, String peer) {
        synchronized (LOCK) {
            Conv c = conv(owner, type, peer, false);
            if (c != null) {
                c.readSeq = Math.max(c.readSeq, c.lastSeq());
                c.msgs.clear();
            }
        }
    }

    static void setDraft(String owner, TIMConversationType type, String peer, TIMMessageDraft draft) {
        synchronized (LOCK) {
            Conv c = conv(owner, type, peer, draft != null);
            if (c != null) {
                c.draft = draft;
            }
        }
    }

    static TIMMessageDraft getDraft(String owner, TIMConversationType type, String peer) {
        synchronized (LOCK) {
            Conv c = conv(owner, type, peer, false);
            return c == null ? null : c.draft;
        }
    }

    // ---------------------------------------------------------------- sending

    /** Stores msg for every party; returns 0 or an error code (see describe). */
    static int send(String sender, TIMConversationType type, String peer, TIMMessage msg, TIMConversation senderConv) {
        TIMMessage received = null;
        String receiver = null;
        synchronized (LOCK) {
            if (msg == null || msg.getElementCount() == 0 || sender == null || peer == null
                    || (type != TIMConversationType.C2C && type != TIMConversationType.Group)
                    || (msg.seq != 0 && msg.status != TIMMessageStatus.SendFail)) {
                return 6017;
            }
            msg.owner = sender;
            msg.sender = sender;
            msg.conversation = senderConv != null ? senderConv : new TIMConversation(sender, type, peer);
            Set<String> parties = new LinkedHashSet<>();
            parties.add(sender);
            if (type == TIMConversationType.C2C) {
                parties.add(peer);
            } else {
                Group g = GROUPS.get(peer);
                if (g == null) {
                    msg.status = TIMMessageStatus.SendFail;
                    return 10010;
                }
                if (!g.members.containsKey(sender)) {
                    msg.status = TIMMessageStatus.SendFail;
                    return 10007;
                }
                parties.addAll(g.members.keySet());
            }
            msg.seq = ++nextSeq;
            msg.timestamp = System.currentTimeMillis() / 1000;
            msg.status = TIMMessageStatus.SendSucc;
            String me = TIMManager.loginUser;
            for (String party : parties) {
                String convPeer = type == TIMConversationType.C2C && !party.equals(sender) ? sender : peer;
                TIMMessage copy = party.equals(sender) ? msg : msg.copyFor(party, new TIMConversation(party, type, convPeer));
                Conv c = conv(party, type, convPeer, true);
                c.msgs.add(copy);
                c.hidden = false;
                if (party.equals(sender)) {
                    c.readSeq = Math.max(c.readSeq, copy.seq);
                }
                if (party.equals(me) && !party.equals(sender)) {
                    received = copy;
                    receiver = party;
                }
            }
        }
        if (received != null) {
            final TIMMessage m = received;
            final String to = receiver;
            runOnMain(() -> {
                if (to.equals(TIMManager.loginUser)) {
                    TIMManager.notifyNewMessages(Collections.singletonList(m));
                }
            });
        }
        return 0;
    }

    /** Revokes msg (sent by owner): every copy gets HasRevoked. Returns 0 or an error code. */
    static int revoke(String owner, TIMMessage msg) {
        if (owner == null || !owner.equals(TIMManager.loginUser)) {
            return 6014;
        }
        TIMMessage heard = null;
        synchronized (LOCK) {
            if (msg == null || msg.seq == 0 || !owner.equals(msg.sender)) {
                return 6017;
            }
            String me = TIMManager.loginUser;
            for (Map.Entry<String, Map<String, Conv>> e : CONVS.entrySet()) {
                for (Conv c : e.getValue().values()) {
                    for (TIMMessage m : c.msgs) {
                        if (m.msgId.equals(msg.msgId)) {
                            m.status = TIMMessageStatus.HasRevoked;
                            if (e.getKey().equals(me) && !me.equals(m.sender)) {
                                heard = m;
                            }
                        }
                    }
                }
            }
            msg.status = TIMMessageStatus.HasRevoked;
        }
        if (heard != null) {
            final TIMMessage m = heard;
            final TIMMessageLocator locator = new TIMMessageLocator(m.conversation.getType(), m.conversation.getPeer(),
                    m.seq, m.rand, m.timestamp, false);
            notifyUsers(Collections.singleton(m.owner), config -> {
                if (config.messageRevokedListener != null) {
                    config.messageRevokedListener.onMessageRevoked(locator);
                }
            });
        }
        return 0;
    }

    /**
     * Sends msg as sender (any identity, logged in or not) to peer (C2C: an identifier; Group: a
     * group id), as TIMConversation.sendMessage does. Returns 0 or the error code
     * (10010 no such group, 10007 sender not a member, 6017 empty or already sent message).
     */
    public static int sendAs(String sender, TIMConversationType type, String peer, TIMMessage msg) {
        return send(sender, type, peer, msg, null);
    }

    /** What owner holds in its conversation with peer, oldest first (a copy of the list). */
    public static List<TIMMessage> getMessages(String owner, TIMConversationType type, String peer) {
        List<TIMMessage> list = history(owner, type, peer, Integer.MAX_VALUE, null);
        Collections.reverse(list);
        return list;
    }

    /** Messages from others in owner's conversation with peer that owner has not marked read. */
    public static long getUnreadNum(String owner, TIMConversationType type, String peer) {
        synchronized (LOCK) {
            Conv c = conv(owner, type, peer, false);
            if (c == null) {
                return 0;
            }
            long n = 0;
            for (TIMMessage m : c.msgs) {
                if (m.seq > c.readSeq && !owner.equals(m.sender)) {
                    n++;
                }
            }
            return n;
        }
    }

    // ---------------------------------------------------------------- groups

    private static TIMGroupCacheInfo cacheInfo(Group g) {
        return new TIMGroupCacheInfo(new TIMGroupDetailInfo(g.id, g.name, g.owner, g.members.size(), g.createTime));
    }

    /** Calls action with the user config on the main thread if the logged-in user is one of users. */
    private static void notifyUsers(Collection<String> users, final Consumer<TIMUserConfig> action) {
        final Set<String> snapshot = new LinkedHashSet<>(users);
        if (snapshot.isEmpty()) {
            return;
        }
        runOnMain(() -> {
            String me = TIMManager.loginUser;
            TIMUserConfig config = TIMManager.userConfig;
            if (me != null && config != null && snapshot.contains(me)) {
                action.accept(config);
            }
        });
    }

    private static void tips(Collection<String> users, final TIMGroupTipsElem elem) {
        notifyUsers(users, config -> {
            if (config.groupEventListener != null) {
                config.groupEventListener.onGroupTipsEvent(elem);
            }
        });
    }

    /**
     * Creates (or defines anew) group groupId named name, owned by owner, with members (the owner
     * is always one). A logged-in member hears onGroupAdd.
     */
    public static void createGroup(String groupId, String name, String owner, Collection<String> members) {
        final TIMGroupCacheInfo info;
        final List<String> all;
        synchronized (LOCK) {
            Group g = new Group(groupId);
            g.name = name == null ? "" : name;
            g.owner = owner;
            long now = System.currentTimeMillis() / 1000;
            if (owner != null) {
                g.members.put(owner, now);
            }
            if (members != null) {
                for (String m : members) {
                    if (m != null) {
                        g.members.put(m, now);
                    }
                }
            }
            GROUPS.put(groupId, g);
            info = cacheInfo(g);
            all = new ArrayList<>(g.members.keySet());
        }
        notifyUsers(all, config -> {
            if (config.groupAssistantListener != null) {
                config.groupAssistantListener.onGroupAdd(info);
            }
        });
    }

    /**
     * Adds members to the group. Members already in it hear onMemberJoin and a Join tip, new
     * ones onGroupAdd. False when there is no such group.
     */
    public static boolean addGroupMembers(final String groupId, Collection<String> members) {
        final List<String> before;
        final List<String> added = new ArrayList<>();
        final List<TIMGroupMemberInfo> infos = new ArrayList<>();
        final TIMGroupCacheInfo info;
        final String groupName;
        final String owner;
        synchronized (LOCK) {
            Group g = GROUPS.get(groupId);
            if (g == null) {
                return false;
            }
            before = new ArrayList<>(g.members.keySet());
            long now = System.currentTimeMillis() / 1000;
            if (members != null) {
                for (String m : members) {
                    if (m != null && !g.members.containsKey(m)) {
                        g.members.put(m, now);
                        added.add(m);
                        infos.add(new TIMGroupMemberInfo(m, now));
                    }
                }
            }
            info = cacheInfo(g);
            groupName = g.name;
            owner = g.owner;
        }
        if (added.isEmpty()) {
            return true;
        }
        notifyUsers(before, config -> {
            if (config.groupAssistantListener != null) {
                config.groupAssistantListener.onMemberJoin(groupId, new ArrayList<>(infos));
            }
        });
        tips(before, new TIMGroupTipsElem(TIMGroupTipsType.Join, groupId, groupName, owner, added));
        notifyUsers(added, config -> {
            if (config.groupAssistantListener != null) {
                config.groupAssistantListener.onGroupAdd(info);
            }
        });
        return true;
    }

    /**
     * Removes members from the group. Those who stay hear onMemberQuit and a Kick tip, the removed
     * ones onGroupDelete. Their conversations stay. False when there is no such group.
     */
    public static boolean removeGroupMembers(final String groupId, Collection<String> members) {
        final List<String> removed = new ArrayList<>();
        final List<String> staying;
        final String groupName;
        final String owner;
        synchronized (LOCK) {
            Group g = GROUPS.get(groupId);
            if (g == null) {
                return false;
            }
            if (members != null) {
                for (String m : members) {
                    if (m != null && g.members.remove(m) != null) {
                        removed.add(m);
                    }
                }
            }
            staying = new ArrayList<>(g.members.keySet());
            groupName = g.name;
            owner = g.owner;
        }
        if (removed.isEmpty()) {
            return true;
        }
        notifyUsers(staying, config -> {
            if (config.groupAssistantListener != null) {
                config.groupAssistantListener.onMemberQuit(groupId, new ArrayList<>(removed));
            }
        });
        tips(staying, new TIMGroupTipsElem(TIMGroupTipsType.Kick, groupId, groupName, owner, removed));
        notifyUsers(removed, config -> {
            if (config.groupAssistantListener != null) {
                config.groupAssistantListener.onGroupDelete(groupId);
            }
        });
        return true;
    }

    /** Renames the group; members hear onGroupUpdate and a ModifyGroupInfo tip. */
    public static boolean renameGroup(String groupId, String name) {
        final TIMGroupCacheInfo info;
        final List<String> all;
        final String owner;
        synchronized (LOCK) {
            Group g = GROUPS.get(groupId);
            if (g == null) {
                return false;
            }
            g.name = name == null ? "" : name;
            info = cacheInfo(g);
            all = new ArrayList<>(g.members.keySet());
            owner = g.owner;
        }
        notifyUsers(all, config -> {
            if (config.groupAssistantListener != null) {
                config.groupAssistantListener.onGroupUpdate(info);
            }
        });
        tips(all, new TIMGroupTipsElem(TIMGroupTipsType.ModifyGroupInfo, groupId, info.getGroupInfo().getGroupName(),
                owner, Collections.<String>emptyList()));
        return true;
    }

    /** Dismisses the group: members hear onGroupDelete; messages to it fail with 10010. */
    public static boolean dismissGroup(final String groupId) {
        final List<String> all;
        synchronized (LOCK) {
            Group g = GROUPS.remove(groupId);
            if (g == null) {
                return false;
            }
            all = new ArrayList<>(g.members.keySet());
        }
        notifyUsers(all, config -> {
            if (config.groupAssistantListener != null) {
                config.groupAssistantListener.onGroupDelete(groupId);
            }
        });
        return true;
    }

    public static boolean hasGroup(String groupId) {
        synchronized (LOCK) {
            return GROUPS.containsKey(groupId);
        }
    }

    /** The group's name, or null when there is no such group. */
    public static String getGroupName(String groupId) {
        synchronized (LOCK) {
            Group g = GROUPS.get(groupId);
            return g == null ? null : g.name;
        }
    }

    /** The group's owner, or null. */
    public static String getGroupOwner(String groupId) {
        synchronized (LOCK) {
            Group g = GROUPS.get(groupId);
            return g == null ? null : g.owner;
        }
    }

    /** The group's members in joining order (empty when there is no such group). */
    public static List<String> getGroupMembers(String groupId) {
        synchronized (LOCK) {
            Group g = GROUPS.get(groupId);
            return g == null ? new ArrayList<>() : new ArrayList<>(g.members.keySet());
        }
    }

    /** The group's details, or null when there is no such group. */
    public static TIMGroupDetailInfo getGroupDetailInfo(String groupId) {
        synchronized (LOCK) {
            Group g = GROUPS.get(groupId);
            return g == null ? null : cacheInfo(g).getGroupInfo();
        }
    }

    /** Forgets every conversation, group, login and message listener (for tests). */
    public static void reset() {
        synchronized (LOCK) {
            CONVS.clear();
            GROUPS.clear();
            nextSeq = 0;
            TIMManager.loginUser = null;
            TIMManager.userConfig = null;
            TIMManager.MESSAGE_LISTENERS.clear();
        }
    }

    // ---------------------------------------------------------------- files

    /** Copies src to dst, then calls cb on the main thread. */
    static void copyThenCall(String src, String dst, final TIMCallBack cb) {
        int code = 0;
        try {
            File to = new File(dst);
            if (to.getParentFile() != null) {
                to.getParentFile().mkdirs();
            }
            if (!new File(src).getCanonicalPath().equals(to.getCanonicalPath())) {
                Files.copy(new File(src).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            code = 6006;
        }
        if (cb == null) {
            return;
        }
        final int c = code;
        runOnMain(() -> {
            if (c == 0) {
                cb.onSuccess();
            } else {
                cb.onError(c, describe(c));
            }
        });
    }

    /** Reads src, then calls cb with its bytes on the main thread. */
    static void readThenCall(String src, final TIMValueCallBack<byte[]> cb) {
        byte[] data = null;
        try {
            data = Files.readAllBytes(new File(src).toPath());
        } catch (Exception e) {
            data = null;
        }
        if (cb == null) {
            return;
        }
        final byte[] d = data;
        runOnMain(() -> {
            if (d != null) {
                cb.onSuccess(d);
            } else {
                cb.onError(6006, describe(6006));
            }
        });
    }
}
