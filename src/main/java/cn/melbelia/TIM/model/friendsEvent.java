package cn.melbelia.TIM.model;

/**
 * Name card of a chat partner, keyed by IM id in the conversation lists: IM id, doctor id,
 * avatar and nickname.
 */
public class friendsEvent {
    private String id;
    private String doctorid;
    private String avatar;
    private String nickname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDoctorid() {
        return doctorid;
    }

    public void setDoctorid(String doctorid) {
        this.doctorid = doctorid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
