/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: the share
 * platforms the app names. No client app of any platform is installed here.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    SINA,
    WEIXIN
}
