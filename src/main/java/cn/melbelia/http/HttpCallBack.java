package cn.melbelia.http;

/**
 * android.http返回结果接口
 */
public interface HttpCallBack {
    /**
     * http返回结
     * @param success 请求是否成功
     * @param msg 成功时：服务器返回json字符串，失败的时候返回失败描述msg
     */
    void result(boolean success, String msg);
}
