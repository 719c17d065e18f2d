/*
 * Parses a login response JSON string by hand, keeping object as raw text and decoding it into
 * info.
 */
package cn.melbelia.bean;

import cn.melbelia.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBean extends BaseBean {
	
	public UserInfoBean info;
	public String object;

	public LoginBean(String jsonObject) {
		try {
			JSONObject obj = new JSONObject(jsonObject);
			// getString throws on a missing key, leaving every later field null.
			this.code = obj.getString("code");
			this.message = obj.getString("message");
			this.object = obj.get("object").toString();
			info=JsonUtil.getBean(object, UserInfoBean.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
