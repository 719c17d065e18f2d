/*
 * Wraps one diagnosis record, a ZhenDuanInfo, as the object payload of a BaseBean response.
 * ZhenDuanInfo holds plain string and number fields, several nested people records and doctor
 * lists, and a CottomsBean. Some ZhenDuanInfo accessors pass through to that CottomsBean: its
 * getters return null while it is absent, and its setters create it on first use. CottomsBean
 * stores its values as string lists and can render each list as one comma-joined string, giving
 * null for a null or empty list. The people classes are non-static inner classes with public
 * fields and no accessors, so each instance needs an enclosing ZhenDuanDetailsBean.
 */
package cn.melbelia.bean;

import cn.melbelia.utils.CommonUtil;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * The response bean whose single payload is the diagnosis record below.
 */
public class ZhenDuanDetailsBean extends BaseBean {

    /**
     * Null until setObject is called; getObject hands it back as stored, with no default.
     */
    private ZhenDuanInfo object;


    public ZhenDuanInfo getObject() {
        return object;
    }

    public void setObject(ZhenDuanInfo object) {
        this.object = object;
    }


    /**
     * Static, so it can be created without a ZhenDuanDetailsBean, unlike the inner people classes
     * its fields point to.
     */
    public static class ZhenDuanInfo implements Serializable {

        private String areaName;
        private String avatar;
        private String age;
        private String hospital;
        /**
         * Stays 0 when never set, since it is a primitive.
         */
        private int sex;


        /**
         * Also defaults to 0; note that Doctor keeps its id as a String instead.
         */
        private int id;
        private String zhusu;//病症名称
        private String createDate;
        private String fabingshijian;
        private String description;//病症描述
        private String mobile;
        private String huanyan;
        private String huizhenyaoqiu;//会诊要求
        private String huizhenOpinion;//会诊意见
        private String examine;//检查
        private String newOpinion;
        private String easemobId;
        private String qitabuchong;//其他补充
        private String nickname;//医生昵称
        private String status;//状态
        private String sn;
        private String type;
        private String amount;//金额

        private ZhenDuanDoctor zhuanzhenDoctor;//转诊医生信息


        private FirstInfo firstInfo;//第一次发起人信息
        private ConsInfo consInfo;//发起人信息
        /**
         * Public and with no getter or setter, so it is read and written directly, like opinion
         * below.
         */
        public String checks;

        /**
         * Returns the list as stored, which may be null; it is kept apart from doctors and is not
         * merged with it.
         */
        public List<Doctor> getDoctors2() {
            return doctors2;
        }

        public void setDoctors2(List<Doctor> doctors2) {
            this.doctors2 = doctors2;
        }

        private List<Doctor> doctors;//会诊人
        private List<Doctor> doctors2;

        /**
         * Defaults to false when never set.
         */
        private boolean publishMan;//是不是发布人


        public String opinion;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getHospital() {
            return hospital;
        }

        public void setHospital(String hospital) {
            this.hospital = hospital;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        /**
         * Substitutes an empty string for null so callers can use the text directly; examine,
         * huizhenOpinion and huizhenyaoqiu do the same, while the other string getters can return
         * null.
         */
        public String getDescription() {
            return description == null ? "" : description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getNewOpinion() {
            return newOpinion;
        }

        public void setNewOpinion(String newOpinion) {
            this.newOpinion = newOpinion;
        }

        public String getEasemobId() {
            return easemobId;
        }

        public void setEasemobId(String easemobId) {
            this.easemobId = easemobId;
        }

        public String getExamine() {
            return examine == null ? "" : examine;
        }

        public void setExamine(String examine) {
            this.examine = examine;
        }

        public String getFabingshijian() {
            return fabingshijian;
        }

        public void setFabingshijian(String fabingshijian) {
            this.fabingshijian = fabingshijian;
        }

        public FirstInfo getFirstInfo() {
            return firstInfo;
        }

        public void setFirstInfo(FirstInfo firstInfo) {
            this.firstInfo = firstInfo;
        }

        public String getHuanyan() {
            return huanyan;
        }

        public void setHuanyan(String huanyan) {
            this.huanyan = huanyan;
        }

        public String getHuizhenOpinion() {
            return huizhenOpinion == null ? "" : huizhenOpinion;
        }

        public void setHuizhenOpinion(String huizhenOpinion) {
            this.huizhenOpinion = huizhenOpinion;
        }

        public String getHuizhenyaoqiu() {
            return huizhenyaoqiu == null ? "" : huizhenyaoqiu;
        }

        public void setHuizhenyaoqiu(String huizhenyaoqiu) {
            this.huizhenyaoqiu = huizhenyaoqiu;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public boolean isPublishMan() {
            return publishMan;
        }

        public void setPublishMan(boolean publishMan) {
            this.publishMan = publishMan;
        }

        public String getQitabuchong() {
            return qitabuchong;
        }

        public void setQitabuchong(String qitabuchong) {
            this.qitabuchong = qitabuchong;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public ZhenDuanDoctor getZhuanzhenDoctor() {
            return zhuanzhenDoctor;
        }

        public void setZhuanzhenDoctor(ZhenDuanDoctor zhuanzhenDoctor) {
            this.zhuanzhenDoctor = zhuanzhenDoctor;
        }

        public String getZhusu() {
            return zhusu;
        }

        public void setZhusu(String zhusu) {
            this.zhusu = zhusu;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public ConsInfo getConsInfo() {
            return consInfo;
        }

        public void setConsInfo(ConsInfo consInfo) {
            this.consInfo = consInfo;
        }


        /**
         * Null until setCottoms is called or one of the pass-through setters below creates it.
         */
        public CottomsBean getCottoms() {
            return cottoms;
        }

        public void setCottoms(CottomsBean cottoms) {
            this.cottoms = cottoms;
        }

        /**
         * The backing store for the pass-through accessors below; calling setCottoms replaces it
         * and drops any values set through those setters.
         */
        private CottomsBean cottoms;


        public List<Doctor> getDoctors() {
            return doctors;
        }

        public void setDoctors(List<Doctor> doctors) {
            this.doctors = doctors;
        }


        public List<String> getImages() {
            return images;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }

        private List<String> images;//图片

        /**
         * Null here means either that there is no cottoms or that its field is null; callers
         * cannot tell which.
         */
        public String getShiliQingkA() {
            return cottoms == null ? null : cottoms.getShiliQingkA();
        }

        public String getShiliQingkL() {
            return cottoms == null ? null : cottoms.getShiliQingkL();
        }

        public String getShiliQingkR() {
            return cottoms == null ? null : cottoms.getShiliQingkR();
        }

        /**
         * Returns the CottomsBean's own list, not a copy, so changes to it show up in cottoms.
         */
        public List<String> getCengDebing() {
            return cottoms == null ? null : cottoms.getCengDebing();
        }

        /**
         * Returns the comma-joined text, for example ["a","b"] gives "a,b", and null for an empty
         * list.
         */
        public String getCengDebingStr() {
            return cottoms == null ? null : cottoms.getCengDebingStr();
        }

        /**
         * Unlike CottomsBean.getDeguoJibing, this returns the joined string, not the list.
         */
        public String getDeguoJibing() {
            return cottoms == null ? null : cottoms.getDeguoJibingStr();
        }

        /**
         * Returns the joined string form, with the same null rules as getCengDebingStr.
         */
        public String getSjxjByyxzz() {
            return cottoms == null ? null : cottoms.getSjxjByyxzzStr();
        }

        /**
         * Returns the joined string form, with the same null rules as getCengDebingStr.
         */
        public String getSlxjBszz() {
            return cottoms == null ? null : cottoms.getSlxjBszzStr();
        }

        /**
         * Returns the joined string form, with the same null rules as getCengDebingStr.
         */
        public String getSlxjTedian() {
            return cottoms == null ? null : cottoms.getSlxjTedianStr();
        }

        /**
         * Creates the CottomsBean on demand, so a value can be stored before any cottoms has been
         * set; the other cottoms values must be set on the CottomsBean itself.
         */
        public void setShiliQingkL(String shiliQingkL) {
            if (cottoms == null) {
                cottoms = new CottomsBean();
            }
            cottoms.setShiliQingkL(shiliQingkL);
        }

        /**
         * Same lazy creation as setShiliQingkL, for the right-side value.
         */
        public void setShiliQingkR(String shiliQingkR) {
            if (cottoms == null) {
                cottoms = new CottomsBean();
            }
            cottoms.setShiliQingkR(shiliQingkR);
        }

        /**
         * Stores the string in list form through CommonUtil.getStringList, so what is kept is
         * whatever list that helper returns.
         */
        public void setDeguoJibing(String deguoJibing) {
            if (cottoms == null) {
                cottoms = new CottomsBean();
            }
            cottoms.setDeguoJibingStr(deguoJibing);
        }
    }


    /**
     * Because this is a non-static inner class, each instance holds a reference to an enclosing
     * ZhenDuanDetailsBean.
     */
    public class ZhenDuanDoctor implements Serializable {
        public String nickname;//医生昵称
        public String hospital;//医院
        public String avatar;//头像
        public String date;
    }


    /**
     * Also a non-static inner class, reached through ZhenDuanInfo.getFirstInfo.
     */
    public class FirstInfo implements Serializable {
        //第一次发起人信息

        public String nickname;//医生昵称
        public String hospital;//医院
        public String avatar;//头像
        public String createDate;//新增时间

        public String description;
        public String newOpinion;

    }

    /**
     * Non-static inner class like ZhenDuanDoctor.
     */
    public class ConsInfo implements Serializable {

        /**
         * Reached through ZhenDuanInfo.getConsInfo; the fields below are read directly, with no
         * accessors.
         */
        public String nickname;//医生昵称
        public String hospital;//医院
        public String avatar;//头像
        public String createDate;//新增时间
        public String huizhenOpinion;//会诊意见


        public String description;
        public String examine;//检查

    }


    /**
     * The element type of both doctors lists; its id is a String, unlike ZhenDuanInfo's int id.
     */
    public class Doctor implements Serializable {

        public String id;
        public String nickname;//医生昵称
        public String hospital;//医院
        public String avatar;//头像
        public String title;//职位
        public String department;//科室
        public String audit;
        public String easemobId;

    }


    /**
     * Static, so unlike the people classes it can be created without an outer bean, as
     * ZhenDuanInfo does when it creates one lazily.
     */
    public static class CottomsBean implements Serializable {

        private String shiliQingkA;
        private String shiliQingkL;
        private String shiliQingkR;
        private List<String> cengDebing;
        private List<String> deguoJibing;

        private List<String> sjxjByyxzz;
        private List<String> slxjBszz;
        private List<String> slxjTedian;


        public String getShiliQingkA() {
            return shiliQingkA;
        }

        public void setShiliQingkA(String shiliQingkA) {
            this.shiliQingkA = shiliQingkA;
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

        public List<String> getCengDebing() {
            return cengDebing;
        }

        /**
         * Builds the text by putting a comma before every element and then removing the first
         * character, for example ["a","b"] gives ",a,b" and then "a,b". A null element becomes
         * "null", and a list holding only "" gives "".
         */
        public String getCengDebingStr() {
            if (cengDebing == null) {
                return null;
            }
            // An empty list returns null, the same as a null list, and never an empty string.
            if (cengDebing.size() > 0) {
                String result = "";
                for (String s : cengDebing) {
                    result += "," + s;
                }
                // This is safe only because size > 0 guarantees at least one leading comma to
                // remove.
                return result.substring(1);
            } else {
                return null;
            }
        }

        public void setCengDebing(List<String> cengDebing) {
            this.cengDebing = cengDebing;
        }

        public List<String> getDeguoJibing() {
            return deguoJibing;
        }

        public void setDeguoJibing(List<String> deguoJibing) {
            this.deguoJibing = deguoJibing;
        }

        /**
         * Joins deguoJibing by the same steps and null rules as getCengDebingStr.
         */
        public String getDeguoJibingStr() {
            if (deguoJibing == null) {
                return null;
            }
            if (deguoJibing.size() > 0) {
                String result = "";
                for (String s : deguoJibing) {
                    result += "," + s;
                }
                return result.substring(1);
            } else {
                return null;
            }
        }

        /**
         * Replaces the whole list with the one parsed by CommonUtil.getStringList; earlier entries
         * are not kept.
         */
        public void setDeguoJibingStr(String deguoJibing) {
            this.deguoJibing = CommonUtil.getStringList(deguoJibing);
        }

        public List<String> getSjxjByyxzz() {
            return sjxjByyxzz;
        }

        /**
         * Uses the same join and the same null-for-empty rule as getCengDebingStr.
         */
        public String getSjxjByyxzzStr() {
            if (sjxjByyxzz == null) {
                return null;
            }
            if (sjxjByyxzz.size() > 0) {
                String result = "";
                for (String s : sjxjByyxzz) {
                    result += "," + s;
                }
                return result.substring(1);
            } else {
                return null;
            }
        }

        public void setSjxjByyxzz(List<String> sjxjByyxzz) {
            this.sjxjByyxzz = sjxjByyxzz;
        }

        public List<String> getSlxjBszz() {
            return slxjBszz;
        }

        /**
         * Uses the same join and the same null-for-empty rule as getCengDebingStr.
         */
        public String getSlxjBszzStr() {
            if (slxjBszz == null) {
                return null;
            }
            if (slxjBszz.size() > 0) {
                String result = "";
                for (String s : slxjBszz) {
                    result += "," + s;
                }
                return result.substring(1);
            } else {
                return null;
            }
        }

        public void setSlxjBszz(List<String> slxjBszz) {
            this.slxjBszz = slxjBszz;
        }

        public List<String> getSlxjTedian() {
            return slxjTedian;
        }

        /**
         * Uses the same join and the same null-for-empty rule as getCengDebingStr.
         */
        public String getSlxjTedianStr() {
            if (slxjTedian == null) {
                return null;
            }
            if (slxjTedian.size() > 0) {
                String result = "";
                for (String s : slxjTedian) {
                    result += "," + s;
                }
                return result.substring(1);
            } else {
                return null;
            }
        }

        public void setSlxjTedian(List<String> slxjTedian) {
            this.slxjTedian = slxjTedian;
        }

    }

}
