/*
 * Reads an order response whose object arrives untyped. getParams serializes object back to JSON
 * and parses OrderParams once, returning null while object is null.
 */
package cn.melbelia.bean;

import cn.melbelia.utils.JsonUtil;

import com.google.gson.annotations.SerializedName;

public class OrderBean extends BaseBean {

	public Object object;

	public class OrderParams {
		public String appid;
		public String sign;
		public String timestamp;
		/**
		 * Gson maps the JSON key package here, since package is a Java keyword.
		 */
		@SerializedName("package")
		public String packageX;
		public String partnerid;
		public String noncestr;
		public String prepayid;
	}

	private OrderParams params;

	public OrderParams getParams() {
		if (object == null) {
			return null;
		} else if (params == null) {

			String json = JsonUtil.toJson(object);

			params = JsonUtil.getBean(json, OrderParams.class);
		}

		return params;
	}

}
