/*
 * Wraps a response whose object is a list of money records. Each Record keeps the date, amount,
 * type, runningCosts, withhold and fact figures as strings.
 */
package cn.melbelia.bean;

import java.util.List;

public class MoneyRecordBean extends BaseBean {

	private List<Record> object;

	public List<Record> getObject() {
		return object;
	}

	public void setObject(List<Record> object) {
		this.object = object;
	}

	public class Record {
		public String date;
		public String amount;
		public String id;
		public String content;
		public String type;
		public String runningCosts;
		public String withhold;
		public String fact;
	}

}
