/*
 * Wraps a response whose object holds the total and unwithdrawal amounts, both kept as strings.
 */
package cn.melbelia.bean;

public class MoneyBean extends BaseBean {

	private Total object;

	public Total getObject() {
		return object;
	}

	public void setObject(Total object) {
		this.object = object;
	}

	public class Total {
		public String total;
		public String unwithdrawal;
	}

}
