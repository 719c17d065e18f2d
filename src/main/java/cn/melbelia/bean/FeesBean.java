/*
 * Wraps a list of fees entries, each a fees and withhold string.
 */
package cn.melbelia.bean;

import java.util.List;

public class FeesBean extends BaseBean {

    public List<Fees> object;

    public class Fees {
        public String fees;
        public String withhold;
    }
}
