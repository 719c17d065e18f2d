/*
 * Plain key and value holder with three string constants for keys; its fields are set directly, as
 * there is no constructor.
 */
package cn.melbelia.bean;

public class EventReviewDiagnose {

    public static final String FUZHU = "FUZHU";

    public static final String ZHILIAO = "ZHILIAO";

    public static final String JIANCHA = "JIANCHA";

    public String key;
    public String value;
}
