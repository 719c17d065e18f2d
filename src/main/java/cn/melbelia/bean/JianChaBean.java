/*
 * Wraps a response listing JianCha items, each an id, a name and an isCheck flag.
 */
package cn.melbelia.bean;

import java.util.List;

public class JianChaBean extends BaseBean {

	public List<JianCha> object;

	public class JianCha {
		public String id;
		public String name;
		public boolean isCheck;

	}

}
