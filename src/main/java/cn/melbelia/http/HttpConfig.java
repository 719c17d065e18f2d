package cn.melbelia.http;

/**
 *  接口定义接口
 */
public interface HttpConfig {
    String BASE_URL = "http://api.example/xietong/api/";

    String ACTIVATE="http://api.example/xietong/api/activate.json";//激活设备
    String PUSH_BIND="http://api.example/xietong/api/device/bind.json";//绑定设备
    String GET_CODE=BASE_URL+"common/msg.json";
    String ACTIVATE_PASS="http://api.example/xietong/api/activate/password.json";
    String RESETPASS=BASE_URL+"reset/password.json";
    String REGISTER=BASE_URL+"register.json";
    String LOGIN=BASE_URL+"login.json";
    String UPLOAD=BASE_URL+"common/upload.json";
    String TITLES_LIST=BASE_URL+"titles.json";
    String HOSPITAL_LIST=BASE_URL+"hospitals.json";
    String DEPARTMENTS_LIST=BASE_URL+"departments.json";
    String INFO_UPDATE=BASE_URL+"personal/update.json";
    String INFO_COMPLETE=BASE_URL+"info/complete.json";
    String READ=BASE_URL+"notice/read.json";
    String FEES_ARTICLE=BASE_URL+"training/fees.json";
    String FEES_CASE=BASE_URL+"synergy/fees.json";
    //我的钱包
    String PASSWORD_VERIFY=BASE_URL+"balance/passwordVerify.json";//验证-支付密码
    String SET_PASSWORD_VERIFY=BASE_URL+"balance/setPasswordVerify.json";//判断是否设置支付密码
    String SET_PASSWORD=BASE_URL+"balance/setPassword.json";//设置支付密码
    String GET_BALANCE=BASE_URL+"balance/getBalance.json";//获取余额
    String RECHARGE=BASE_URL+"balance/recharge.json";//充值-生成结果
    String GET_PAY_SIGNATURE=BASE_URL+"recharge/getPaySignature.json";//充值成功返回-获取签名

    String MY_WALLET_TOTAL=BASE_URL+"wallet/total.json";//钱包-顶部统计
    String MY_BANK_CARD_BIND=BASE_URL+"wallet/bind/card.json";//绑定银行卡
    String MY_TIXIAN=BASE_URL+"wallet/withdrawal.json";//提现
    String MY_WALLET_CARD=BASE_URL+"wallet/card.json";//查询绑定银行卡
    String MY_WALLET_RECORD=BASE_URL+"wallet/list.json";//分页查询交易记录 currentPage
    String MY_DISCOUNT_TOTAL=BASE_URL+"coupon/total.json";//我的优惠劵-顶部
    String MY_DISCOUNT=BASE_URL+"coupon/list.json";//我的优惠券-列表 不传数字查询全部
    //我的团队
    String MY_TEAM=BASE_URL+"team/list.json";
    String MY_TEAM_AGREED=BASE_URL+"team/invite/operate.json";
    String MY_TEAM_ADD=BASE_URL+"team/invite.json";
    String MY_TEAM_ADD_LIST=BASE_URL+"team/invites.json";

    String HOME_BANNER=BASE_URL+"common/advertise.json";
    String HOME_DATA=BASE_URL+"home/datas.json";
    String HOME_XIETONG=BASE_URL+"synergy/list.json";
    String XIETONG_DOCTORS_RESET=BASE_URL+"synergy/toInvite.json";
    String CASE_CLOSE_LIST=BASE_URL+"notice/applyclose.json";
    String MY_MSG=BASE_URL+"notice/system_and_team.json";//系统和团队消息
    String TRAINING_MSG=BASE_URL+"notice/training.json";//人才培训消息
    String CHAT_NEW_FRIEND=BASE_URL+"notice/add_friend.json";//聊天好友动态新朋友
    //BANNER  首页  轮播 0首页，1人才培训，2病例会诊，3论坛
    //HOME_DATA  首页 参数 type 0首页，1人才培训，2病例会诊，3论坛
    //HOME_XIETONG   首页  参数 tag 1人才培训，2病例会诊
    //返回值-code-1成功 -2登入异常 -3请求服务器异常

    String DOCTOR_LIST=BASE_URL+"doctor/list.json";
    String DOCTOR_INFO=BASE_URL+"personal/info.json";//自己信息 参数无
    String TRAINING_TEACHER=BASE_URL+"training/famousteacher/list.json";//名师讲堂
    String TEACHER_INFO=BASE_URL+"doctor/details.json";//获取老师信息
    String TEACHER_ARTICLE_LIST=BASE_URL+"training/columnList.json";//老师专栏列表
    String TRAINING_COLLEGE=BASE_URL+"training/list.json";//人才院学院列表
    String TRAINING_DETAILS=BASE_URL+"training/detail.json";//详情
    String TRAINING_ATTENTION=BASE_URL+"doctor/attention.json";//关注
    String TRAINING_UNATTENTION=BASE_URL+"doctor/unattention.json";//取消关注
    String TRAINING_REVIEWS_LIST=BASE_URL+"training/review/list.json";//评论列表
    String TRAINING_SEARCH=BASE_URL+"training/search.json";//跟据规则查询名师精课
    //课程购买
    String TRAINING_FAVORITE=BASE_URL+"training/my/favorite/list.json";//课程我的收藏-分页列表 参数currentPage ，type 1文章2精品课 其它获取全部
    //文章
    String TRAINING_ARTICLE_FAVORITE=BASE_URL+"training/favorite.json";//课程收藏
    String TRAINING_ARTICLE_UNFAVORITE=BASE_URL+"training/unfavorite.json";//课程取消收藏
    String TRAINING_ARTICLE_REVIEW=BASE_URL+"training/review.json";//文章评论
    String TRAINING_ARTICLE_UP=BASE_URL+"training/up.json";//文章点赞
    String TRAINING_ARTICLE_POST=BASE_URL+"training/publish.json";//文章发表
    //病例会诊
    String  CASE_LIST=BASE_URL+"synergy/list.json"; //病例列表 入参 currentPage 当前页码
    String  CASE_FINISH=BASE_URL+"synergy/cottoms/list.json"; //获取所有我已完成的病例 入参 currentPage 当前页码
    String  CASE_ME=BASE_URL+"home/synergy/datas.json"; //获取我的病例数据 参数无
    String  CASE_SEARCH=BASE_URL+"synergy/search.json"; //按条件搜索病例 参数 title name date
    String  CASE_UPDATE=BASE_URL+"synergy/updateStatus.json"; //修改会诊状态 参数 type1申请结束2取消会诊
    String  CASE_CLOSE=BASE_URL+"synergy/close.json"; //修改会诊状态 参数 type1同意2拒绝
    String  CASE_AUDIT=BASE_URL+"synergy/audit.json"; //修改会诊状态 参数 coupon 1使用0不使用
    String  CASE_DISCOUNT=BASE_URL+"synergy/read/coupons.json"; //只读状态获取会诊 使用的优惠券

    String  HISTORY_CREATE=BASE_URL+"synergy/cottoms/save.json";//会诊-标记病例为历史  入参 id 病例id
    //会诊包含用户信息 sex性别 1男2女3不详 isMember医生是否是vip ，isFree 是否是免费 扣费
    String  ZHENDUAN_INFO=BASE_URL+"diagnose/detail.json";//用户信息 充值余额  医生加入id  暂停
    String  ZHENDUAN_ACCEPT=BASE_URL+"diagnose/accept.json";//接诊 coupon  使用0  1不是0   status 1接诊 -1拒诊
    String  ZHENDUAN_REFUSE=BASE_URL+"diagnose/refuse.json";//拒诊
    String  ZHENGDUAN_ZHUANZHEN=BASE_URL+"diagnose/change.json";//转诊
    String  ZHENGDUAN_TUIJIAN=BASE_URL+"diagnose/consultation/submit.json";//推荐
    String  XIETONG_POST=BASE_URL+"synergy/publish.json";//发表协同
    String  HUIZHEN_XIETONG_SUBMIT=BASE_URL+"synergy/summary.json";//发表协同 项1-7审核
    String  HUIZHEN_ZONGJIE_AGREE=BASE_URL+"diagnose/consultation/summary/operate.json";//同意总结
    String  HUIZHEN_SUMMARY_SUBMIT=BASE_URL+"diagnose/consultation/summary.json";//上传总结 项 summary 会诊总结
    String  ZHENGDUAN_REVIEW=BASE_URL+"diagnose/review.json";//诊断评论
    String  XIETONG_REVIEW=BASE_URL+"synergy/review.json";//会诊评论
    String  XIETONG_REVIEWS=BASE_URL+"synergy/reviews.json";//会诊评论列表
    String  ZHENGDUAN_REVIEWS=BASE_URL+"diagnose/reviews.json";//诊断评论列表

    String  ZHENGDUAN_UPDATE_BINGLI=BASE_URL+"diagnose/cottoms/update.json";//修改病历-项inspectResult性别  复查结果 evenId 病例id
    String  ZHENGDUAN_UPDATE_MIAOSHU=BASE_URL+"diagnose/update.json";//修改会诊申请描述-项type申请查询疾病 1诊断 2 治疗 3复诊 evenId 申请id
    String  XIETONG_DETAILS=BASE_URL+"synergy/detail.json";//协同详情 参数  key
    String  XIETONG_AGREED=BASE_URL+"synergy/summary/operate.json";//同意或不同意 参数  key,type 1 通过   0 不通过 3 申请
    String  SYNERGY_DISCOUNT=BASE_URL+"synergy/coupons.json";//调用此接口可获取我的优惠券，用在心外协同支付时使用，注意：有类型为”心外协同限“和”报告解读限“两种优惠券
    //列表  参数  currentPage 0 发起，1参与，2协助 ，key预约号
    //key 预约号病例

    String  LIST_JIANCHA=BASE_URL+"diagnose/inspections.json";//会诊-诊断查询检查化验  入参 id 病例id
    String  LIST_ZHILIAO=BASE_URL+"diagnose/treats.json";//会诊-诊断查询治疗  入参 id 病例id
    String  LIST_FUZHU=BASE_URL+"diagnose/diagnosis.json";//会诊-诊断查询辅助检查  入参 id 病例id

    String PATIEND_LIST=BASE_URL+"diagnose/list.json";//会诊-我的患者申请列表 参数 type1已同意2待审核 coupon 1已使用 0未使用
    String PATIEND_COUNTS=BASE_URL+"diagnose/counts.json";//会诊-我的患者申请数量 参数 type1已同意2待审核

    String ARTICLE_ORDER_PARAMS=BASE_URL+"training/pay_by_wechat.json";//文章微信支付参数 传参id文章id
    String XIETONG_ORDER_PARAMS=BASE_URL+"synergy/pay_by_wechat.json";//协同微信支付参数 传参 key
    String ARTICLE_DISCOUNT=BASE_URL+"training/coupons.json";//优惠劵 传参 id文章id

    String MY_FREE_DOCTOR=BASE_URL+"personal/service/setting/friends.json";//已经购买过垂直服务的医生列表 参数 无
    String MY_SETTING=BASE_URL+"personal/service/setting/get.json";//查询医生首页推荐或免费服务设置信息:参数无
    String MY_SETTING_SET=BASE_URL+"personal/service/setting.json";//医生首页推荐或免费服务设置:参数key freeDoctor,key recommend[key*10]
    //圈子
    String BBS_POST_NEWS=BASE_URL+"bbs/post/new.json";//最新 currentPage
    String BBS_POST_HOT=BASE_URL+"bbs/post/hot.json";//最热 currentPage
    String BBS_DOCTOR_LIST=BASE_URL+"bbs/list.json";//查询关注的医生 currentPage
    String BBS_POST_SEARCH=BASE_URL+"bbs/search.json";//关注帖子查詢 参数 title currentPage
    String BBS_DOCTOR_ATTENTION=BASE_URL+"bbs/attention.json";//关注医生
    String BBS_DOCTOR_UNATTENTION=BASE_URL+"bbs/unattention.json";//取消关注
    String BBS_DOCTOR_POST=BASE_URL+"bbs/my/post.json";//查询此医生已关注帖子 参数 key医生用户id
    String BBS_POST_DELETE=BASE_URL+"bbs/post/delete.json";//删除帖子 参数key
    String BBS_POST_SEDN=BASE_URL+"bbs/publish.json";//发帖子
    String BBS_POST_MINE=BASE_URL+"bbs/post/my.json";//查询我的帖子 参数currentPage
    String BBS_POST_READ=BASE_URL+"bbs/post/view.json";//更新帖子查阅數
    String POST_DETAILS=BASE_URL+"bbs/post/detail.json";//获取帖子详情
    String POST_COLLECT_DEL=BASE_URL+"bbs/post/unfavorite.json";//取消收藏
    String BBS_POST_COLLECT=BASE_URL+"bbs/post/favorite.json";//收藏
    String BBS_POST_COLLECTS=BASE_URL+"bbs/my/favorite/post.json";//收藏列表
    String BBS_POST_REVIEW=BASE_URL+"bbs/post/review.json";//评论帖子
    String BBS_POST_UPS=BASE_URL+"bbs/post/up.json";//点赞帖子
    String BBS_REVIEWS=BASE_URL+"bbs/post/review/list.json";//评论列表
    String BBS_BANNER=BASE_URL+"bbs/banner.json";//论坛轮播
    String BBS_DETAILS=BASE_URL+"bbs/detail.json";//圈子详情
    String BBS_MY_MSG=BASE_URL+"bbs/myreview.json";//圈子消息
    String BBS_MY_MSG_DEL=BASE_URL+"bbs/delreview.json";//删除圈子消息
    //我的消息BBS
    String BBS_MSG=BASE_URL+"notice/bbs.json";//圈子人才培训消息
    String FEEDBACK=BASE_URL+"common/feedback.json";

    String VERSION=BASE_URL+"common/version.json";

    String Userig=BASE_URL+"im/getUserSig.json";//获取Usersig
    String CHAT_ACCEPT=BASE_URL+"im/chat/add/friend/feedback.json";//接受或拒绝好友申请
    String CHAT_GROUP_CREATE=BASE_URL+"im/chat/group/create.json";//执行创建群聊
    String CHAT_FRIEND_ADD=BASE_URL+"im/chat/friend/add.json";//添加好友
    String CHAT_FRIEND_INFO=BASE_URL+"im/chat/user/info.json";//好友信息
    String  CHAT_SEARCH_CONTACTS=BASE_URL+"im/chat/search/doctors.json"; //搜索联系人

    String  CHAT_GROUPS_INFO=BASE_URL+"im/chat/group/info.json"; //查询群信息
    String CHAT_GROUPS_LIST=BASE_URL+"im/chat/groups.json";//获取群列表;

    String CHAT_GROUPS_MEMBERS=BASE_URL+"im/chat/group/members.json";//获取群所有群成员信息

    String CHAT_GROUPS_ADD=BASE_URL+"im/group/add.json";//保存群成员

    String CHAT_GROUPS_DEL=BASE_URL+"im/group/delete.json";//删除群成员

    String   GROUP_FILES=BASE_URL+"im/chat/group/files.json";//群共享列表

    String   IM_ADD_RROUP_MEMBER=BASE_URL+"im/chat/group/add/member.json";//新增群成员

    String IM_REMOVE_RROUP_MEMBER=BASE_URL+"im/chat/group/delete/member.json";//删除群成员

    String IM_GROUP_EXIT=BASE_URL+"im/chat/group/exit.json";//退群

    String IM_REMARK =BASE_URL+"im/friend/set/remark.json";//设置好友备注

    String IM_FRIEND_AT_GROUP =BASE_URL+"im/friend/set/group.json";//移动好友分组

    String SHARE_URL="https://a.app.qq.com/o/simple.jsp?pkgname=cn.talvorix.app.doctor&from=singlemessage&isappinstalled=0";

    String DOWNLOAD_URL="http://app.qq.com/#id=detail&appid=YOUR_APP_ID";
}
