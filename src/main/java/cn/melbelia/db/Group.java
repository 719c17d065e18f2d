/*
 * Plain holder for one row of the groups table, written by GroupHelper.saveGroup and filled by
 * GroupHelper.getGroup.
 */
package cn.melbelia.db;

public class Group {

    private String groupid;
    /**
     * Stored in the adminid column; the field name and the column name differ.
     */
    private String admin;
    private String easemobId;

    public Group(String groupid, String admin, String easemobId) {
        super();
        this.groupid = groupid;
        this.admin = admin;
        this.easemobId = easemobId;
    }

    public Group() {
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public String getEasemobId() {
        return easemobId;
    }

    public void setEasemobId(String easemobId) {
        this.easemobId = easemobId;
    }

}
