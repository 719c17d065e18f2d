package cn.melbelia.bean;

/**
 * The doctor's balance (balance/getBalance.json).
 */
public class BalanceBean extends BaseBean {
    public Balance object;

    public static class Balance {
        /** A string, e.g. "100.00": it goes to TextView.setText. */
        private String amount;
        /** 1 when no pay password is set yet. */
        private int isPasswordNull;

        public String getAmount() {
            return amount;
        }

        public int getIsPasswordNull() {
            return isPasswordNull;
        }
    }
}
