/*
 * Wraps a list of cases, each a full CaseBean record.
 */
package cn.melbelia.bean;

import java.util.List;

public class CaseFinishBean extends BaseBean {
    public List<CaseBean> object;
}
