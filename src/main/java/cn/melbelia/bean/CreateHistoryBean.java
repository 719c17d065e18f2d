/*
 * Wraps a single result that holds one diagnoseId string.
 */
package cn.melbelia.bean;

public class CreateHistoryBean extends BaseBean {
    public Result object;

    public class Result {
        public String diagnoseId;
    }
}
