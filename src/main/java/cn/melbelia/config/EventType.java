package cn.melbelia.config;

/**
 * Event names are matched by their string value, not by the constant name.
 */
public interface EventType {
    String EVENT_POST_CREATE = "EVENT_POST_CREATE";//论坛发帖成功
    String EVENT_POST_DEL = "EVENT_POST_DEL";//论坛删除帖子成功
    String EVENT_ADMIN_POST_DEL = "EVENT_ADMIN_POST_DEL";//论坛管理员删除帖子成功
    String BBS_ATTENTION_CHANGE = "BBS_ATTENTION_CHANGE";//论坛关注/取消关注
    String EVENT_ZONGJIE = "EVENT_ZONGJIE";//协同发起通知列表
    /**
     * The value has no EVENT_ prefix, so senders and receivers must use the constant rather than a
     * spelled-out name.
     */
    String EVENT_ZONGJIE_REFUSE = "ZONGJIE_REFUSE";//协同宗结拒绝
    String EVENT_REVIEW = "EVENT_REVIEW";//回顾
    String EVENT_ZONGJIE_AGREED = "ZONGJIE_AGREED";//协同宗结同意
    /**
     * This holds the same value as EVENT_ZONGJIE, so a receiver cannot tell the two events apart.
     */
    String XIETONG_POST_FINISH = "EVENT_ZONGJIE";//协同结束
    String EVENT_ZHENDUAN_UPDATE = "EVENT_ZHENDUAN_UPDATE";//诊断详情更新
    String TIXIAN_SUCCESS = "TIXIAN_SUCCESS";//提现成功
    String CREATEGROUP = "CREATEGROUP";//创建群组成功
    String BIND_BANKCARD_SUCCESS = "BIND_BANKCARD_SUCCESS"; //绑定银行卡成功

    String TEAM_ADD = "TEAM_ADD";//加入团队或离开团队
    String FRIEND_ADD = "FRIEND_ADD";//添加好友
    String FRIEND_ACCEPT = "FRIEND_ACCEPT";//接受好友
    String FRIEND_GROUP_ADD = "FRIEND_GROUP_ADD";//添加分组
    String FRIEND_GROUP_DEL = "FRIEND_GROUP_DEL";//删除分组

    String IM_GROUP_EXIT = "IM_GROUP_EXIT";//从群中移除
    String IMAGE_CHOOSE_FINISH = "IMAGE_CHOOSE_FINISH";//图片选中完毕
    String INFO_CHANGE = "INFO_CHANGE";//个人详情修改

    String UNREAD = "UNREAD";//未读 事件

    String RefreshSession = "RefreshSession";//刷新会话 事件

}
