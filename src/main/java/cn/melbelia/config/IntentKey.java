/*
 * String keys that callers use to pass values between screens, such as post, forum, synergy,
 * diagnosis, doctor, article and group ids, flow-type selectors and a custom title. The constants
 * only name the slots; the writer and the reader must agree on each value's type.
 */
package cn.melbelia.config;

public interface IntentKey {
    String DOCTORS = "DOCTORS";//转诊的医生列表

    String POST_ID = "POST_ID";//帖子id
    String BBS_ID = "BBS_ID";//论坛id
    String SYNERGY_ID = "SYNERGY_ID";//协同任务的id
    String DIAGNOSE_ID = "DIAGNOSE_ID";
    String DOCTOR_ID = "DOCTOR_ID";//医生个人id
    String PHONE = "PHONE";//手机号
    String EASEMOB_ID = "EASEMOB_ID";
    String ARTICLE_ID = "ARTICLE_ID";
    String GROUP_ID = "GROUP_ID";

    /**
     * The value differs from the constant's name, so readers must match on the constant and never
     * on the literal name.
     */
    String ZHENDUAN_SYNERGY = "ZHENDUAN_XIETONG";//判断是发起or申请协同
    String ZHENDUAN_DIAGNOSE = "ZHENDUAN_DIAGNOSE";//判断是发起or申请转诊
    String ZHENDUAN_TYPE = "ZHENDUAN_TYPE";//诊断的类型
    String ZHENDUAN_DETAILS = "ZHENDUAN_DETAILS";//Details中的信息
    String API = "API";


    String REVIEW_TYPE = "REVIEW_TYPE";//获取咨询评级的类型
    String REVIEW_SYNERGY = "REVIEW_SYNERGY";//协同回顾
    String REVIEW_DIAGNOSE = "REVIEW_DIAGNOSE";//转诊回顾
    String REVIEW_POST = "REVIEW_POST";
    String HUIZHEN_TYPE = "HUIZHEN_TYPE";//会诊申请类型

    String TITLE_ACTIONBAR = "TITLE_ACTIONBAR";//自定义actionbar标题
    String AT_ID = "AT_ID";
    String AT_NAME = "AT_NAME";
}
