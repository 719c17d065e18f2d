/*
 * Wraps one bank card record; the static nested BankCard is Serializable and holds three string
 * fields.
 */
package cn.melbelia.bean;

import java.io.Serializable;

public class BankCardBean extends BaseBean {
    public BankCard object;
    public static class BankCard implements Serializable{
        public String bank;
        public String cardId;
        public String numbers;
    }
}
