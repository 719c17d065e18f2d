/*
 * Wraps a list of discounts; every Discount field, counts and amount included, is a string, so
 * numeric use needs parsing first.
 */
package cn.melbelia.bean;

import java.util.List;

public class DiscountBean extends BaseBean {
    public List<Discount> object;

    public static class Discount {
        public String count;
        public String id;
        public String name;
        public String condition;
        public String surplusCount;
        public String effectiveDate;
        public String amount;
        public String remark;
    }
}
