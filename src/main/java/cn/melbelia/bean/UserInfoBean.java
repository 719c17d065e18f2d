/*
 * Holds the logged-in doctor's profile as read-only fields: there are no setters, so values come
 * only from how the object was built, such as by a reflective parser. getChildrens is the only
 * getter that does more than return its field.
 */
package cn.melbelia.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in doctor (login / activate answer "object"). Serializable, because the activate
 * screens pass it as the "activate" extra. id, sex and departmentId are numbers; the other
 * fields are the strings of UserBean.User.
 */
public class UserInfoBean implements Serializable {
    /**
     * id, sex and departmentId are primitives, so a field never set reads as 0, which cannot be
     * told apart from a real 0.
     */
    private int id;
    private String token;
    private String phone;
    private String email;
    private String qq;
    private String nickname;
    private String avatar;
    private int sex;
    private String background;
    private String goodat;
    private String easemobId;
    private String areaName;
    private String hospitalName;
    private int departmentId;
    private String departmentName;
    private String titleName;
    /**
     * Serializing this object also serializes this list and its Childrens items, so both must be
     * serializable or writing the object fails.
     */
    private List<Childrens> childrens;
    private String synergyNo;
    private String synergyScore;
    private String inviteCount;
    private String reviewCount;

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getQq() {
        return qq;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * 1 male, 2 female.
     */
    public int getSex() {
        return sex;
    }

    public String getBackground() {
        return background;
    }

    public String getGoodat() {
        return goodat;
    }

    public String getEasemobId() {
        return easemobId;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getTitleName() {
        return titleName;
    }

    /**
     * Never null: an answer without "childrens" gives an empty list.
     */
    public List<Childrens> getChildrens() {
        // The empty list is made anew on each call and not stored in the field, so items added to
        // it are lost and the next call returns another empty list.
        return childrens == null ? new ArrayList<Childrens>() : childrens;
    }

    public String getSynergyNo() {
        return synergyNo;
    }

    public String getSynergyScore() {
        return synergyScore;
    }

    public String getInviteCount() {
        return inviteCount;
    }

    public String getReviewCount() {
        return reviewCount;
    }
}
