/*
 * Abstract base for review entries that shares the list of at-mentioned doctors and two text
 * fields; subclasses decide which text getContent returns.
 */
package cn.melbelia.bean;

import java.util.List;

public abstract class BaseReviewsBean extends BaseBean {
    public List<AtDoctor> ats;
    public String conent;
    public String content;
    public class AtDoctor {
        public String id;
        public String nickname;
    }

    public abstract String getContent();
}
