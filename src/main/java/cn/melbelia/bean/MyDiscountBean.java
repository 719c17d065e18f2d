/*
 * Wraps a response holding three separate coupon lists, each using DiscountBean.Discount as its
 * element type.
 */
package cn.melbelia.bean;

import java.util.List;

public class MyDiscountBean extends BaseBean {
	public DiscountAll object;

	public class DiscountAll {
		public List<DiscountBean.Discount> coupons1;
		public List<DiscountBean.Discount> coupons2;
		public List<DiscountBean.Discount> coupons3;
	}

}
