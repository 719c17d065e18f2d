package cn.melbelia.bean;

/**
 * Wraps a response carrying a synergyId; getSynergyId returns null when object is null.
 */
public class XietongPostBean extends BaseBean {

	public Data object;

	public class Data {
		public String synergyId;
	}

	public String getSynergyId() {
		if (object == null) {
			return null;
		} else {
			return object.synergyId;
		}
	}

}
