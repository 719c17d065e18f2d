/*
 * Shared string constants: keys for the logged-in account and user, last-visit time keys for
 * forum, post and case lists, event flag keys, and service contact values.
 */
package cn.melbelia.config;

public interface AppConfig {
    String LOGINACOUNT = "LOGINACOUNT";
    String LOGIN_USER = "LOGIN_USER";
    String SERVICES_PHONE = "13000000000";
    String SERVICES_EMAIL = "13000000000@mail.example";


    String BBS_LAST_TIME = "BBS_LAST_TIME";
    String POST_LAST_TIME = "POST_LAST_TIME";
    String CASE_LAST_TIME = "CASE_LAST_TIME";


    String NEW_FRIEND_INVITED = "NEW_FRIEND_INVITED";
    String EASEMOB_EXIT = "EASEMOB_EXIT";
    String UNREADNUM = "UNREADNUM";
}
