/*
 * Declares what a profile entry exposes: name, identifier, avatar URL or resource, and
 * description, plus a click handler given a Context.
 */
package cn.melbelia.TIM.model;

import android.content.Context;

/**
 * 好友基本信息接口，用于实现不同的属性针对不同情况取不同的值
 */
public interface ProfileSummary {

    String getName(); //自己好友的昵称
    String getIdentify();  //标识
    String getAvatarUrl();  //头像的路径
    int getAvatarRes();
    String getDescription();

    void onClick(Context context); //点击事件的处理
}
