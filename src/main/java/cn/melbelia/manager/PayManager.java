package cn.melbelia.manager;

import android.os.Handler;
import android.os.Looper;

import cn.melbelia.bean.OrderBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Payments handed to an outside wallet (WeChat pay). The screen that starts a payment first sets
 * payTag (the class name of the paid kind, e.g. TrainingCollegeBean.College or CaseBean), orderId
 * (its id) and payClassName (the starting activity's class name), then calls payByWechat(...) with
 * the order parameters from the server. Every registered listener hears the outcome on the main
 * thread and reads the three fields to see whether it concerns it.
 */
public class PayManager {

    public enum PayMethod {
        WECHAT
    }

    public interface PayResultListener {
        void payResult(boolean success, PayMethod method, String msg);

        /** The payment has been handed to the wallet; starters close their loading dialog. */
        void paying(String msg);

        void payCancel();
    }

    public static String payTag;
    public static String payClassName;
    public static String orderId;

    private static final List<PayResultListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(PayResultListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** A listener that was never added is ignored. */
    public static void removeListener(PayResultListener listener) {
        listeners.remove(listener);
    }

    /**
     * Hands the order to WeChat pay. WeChat pay is a billing service outside this app and is not
     * reachable here: the hand-over is reported (paying) and the order comes back unpaid
     * (payResult false).
     */
    public static void payByWechat(OrderBean.OrderParams params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (PayResultListener l : listeners) {
                    l.paying("微信支付");
                }
                for (PayResultListener l : listeners) {
                    l.payResult(false, PayMethod.WECHAT, "微信支付未完成");
                }
            }
        });
    }
}
