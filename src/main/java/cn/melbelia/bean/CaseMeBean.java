/*
 * Holds three lists of CaseBean entries, viewCase, myPartake and myCase, plus a lastTime string.
 */
package cn.melbelia.bean;

import java.util.List;

public class CaseMeBean extends BaseBean {
    public CaseMe object;

    public class CaseMe {
        public String lastTime;
        public List<CaseBean> viewCase;
        public List<CaseBean> myPartake;
        public List<CaseBean> myCase;
    }
}
