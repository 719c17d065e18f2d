/*
 * Common response envelope: a status code, a message and a page count, which subclasses extend
 * with their own object field.
 */
package cn.melbelia.bean;

public class BaseBean {
    public String code;//1 成功
    public String message;
    public int totalPage;

    /**
     * A null code gives false, because the literal is the receiver of equals.
     */
    public boolean httpCheck() {
        return "1".equals(code);
    }

    /**
     * True while page is below totalPage, e.g. page 2 of 3 is true and page 3 of 3 is false.
     */
    public boolean hasNext(int page) {
        return page < totalPage;
    }
}
