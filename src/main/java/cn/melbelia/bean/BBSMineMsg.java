/*
 * Holds the user's own reviews as a count plus a list of PostReViewsBean.Reviews entries.
 */
package cn.melbelia.bean;

import java.util.List;

public class BBSMineMsg extends BaseBean{
    public MyReviews object;

    public class MyReviews{
        public int count;
        public List<PostReViewsBean.Reviews> reviews;
    }

}
