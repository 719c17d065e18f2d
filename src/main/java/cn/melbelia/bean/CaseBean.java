/*
 * Describes one case both as a response envelope and as a record: the top-level fields identify
 * the case and who published it, cottoms carries the case's form details and doctors lists the
 * doctors attached. CaseCreateCache holds the same form fields as Cottoms but behind getters and
 * setters. All three nested types are static and Serializable, while CaseBean itself does not
 * implement Serializable.
 */
package cn.melbelia.bean;

import java.io.Serializable;
import java.util.List;

public class CaseBean extends BaseBean {
    public String id;
    public String avatar;
    /**
     * publishMan and purchased are primitive flags, so they cannot be null, unlike the surrounding
     * strings.
     */
    public boolean publishMan;
    public boolean purchased;
    public String nickName;
    public Cottoms cottoms;
    public String createDate;
    public String hospital;
    public String sn;
    public String status;
    public String titleName;
    /**
     * commentCount is a string; parse it before comparing or adding.
     */
    public String commentCount;
    public List<Doctor> doctors;
    public String viewCaseMember;
    /**
     * Static nested class, so a Cottoms holds no reference to a CaseBean.
     */
    public static class Cottoms implements Serializable {
        public String age;
        public String buchong;
        public String departmentId;
        public String departmentName;
        public String huanyan;
        public List<String> images;
        public String parentSynergyId;
        /**
         * sex is an int in both Cottoms and CaseCreateCache, so copying between them needs no
         * conversion; in a newly built object it is 0.
         */
        public int sex;
        public String shiliQingkL;
        public String shiliQingkR;
        public String yaoqiu;
    }

    /**
     * Also a static nested class, not tied to a CaseBean instance.
     */
    public static class Doctor implements Serializable {
        public String audit;
        public String consDoctor;
        /**
         * consFreeDoctor is the only boolean here; the other Doctor fields are strings.
         */
        public boolean consFreeDoctor;
        public String easemobId;
        public String hospital;
        public String id;
        public String department;
        public String title;
        public String avatar;
        public String nickname;
    }

    /**
     * Same form fields as Cottoms, in a different order and with accessors; the fields stay
     * public, so direct access and the setters change the same state.
     */
    public static class CaseCreateCache implements Serializable {
        public String age;
        public String buchong;
        public String departmentId;
        public String departmentName;
        public String parentSynergyId;
        public String huanyan;
        public int sex;
        public String shiliQingkL;
        public String shiliQingkR;
        public String yaoqiu;
        public List<String> images;

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getBuchong() {
            return buchong;
        }

        public void setBuchong(String buchong) {
            this.buchong = buchong;
        }

        public String getDepartmentId() {
            return departmentId;
        }

        public void setDepartmentId(String departmentId) {
            this.departmentId = departmentId;
        }

        public String getDepartmentName() {
            return departmentName;
        }

        public void setDepartmentName(String departmentName) {
            this.departmentName = departmentName;
        }

        public String getParentSynergyId() {
            return parentSynergyId;
        }

        public void setParentSynergyId(String parentSynergyId) {
            this.parentSynergyId = parentSynergyId;
        }

        public String getHuanyan() {
            return huanyan;
        }

        public void setHuanyan(String huanyan) {
            this.huanyan = huanyan;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getShiliQingkL() {
            return shiliQingkL;
        }

        public void setShiliQingkL(String shiliQingkL) {
            this.shiliQingkL = shiliQingkL;
        }

        public String getShiliQingkR() {
            return shiliQingkR;
        }

        public void setShiliQingkR(String shiliQingkR) {
            this.shiliQingkR = shiliQingkR;
        }

        public String getYaoqiu() {
            return yaoqiu;
        }

        public void setYaoqiu(String yaoqiu) {
            this.yaoqiu = yaoqiu;
        }

        /**
         * Returns the stored list itself, so a caller that adds or removes images changes this
         * cache's contents.
         */
        public List<String> getImages() {
            return images;
        }

        /**
         * Keeps the given list reference rather than a copy, so later changes to that list show up
         * here.
         */
        public void setImages(List<String> images) {
            this.images = images;
        }
    }
}
