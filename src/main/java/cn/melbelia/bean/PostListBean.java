/*
 * Wraps a response whose object is a list of PostBean2 entries, read and written through a getter
 * and setter.
 */
package cn.melbelia.bean;

import java.util.List;

public class PostListBean extends BaseBean {
    private List<PostBean2> object;

    public List<PostBean2> getObject() {
        return object;
    }

    public void setObject(List<PostBean2> object) {
        this.object = object;
    }
}
