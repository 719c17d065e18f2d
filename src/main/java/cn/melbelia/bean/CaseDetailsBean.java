/*
 * Wraps a single case; the nested CaseBean carries its own code and message fields as well.
 */
package cn.melbelia.bean;

public class CaseDetailsBean extends BaseBean {
    public CaseBean object;
}
