/*
 * Immutable event carrying an int code and an optional payload; the one-argument constructor
 * passes null as data.
 */
package cn.melbelia.bean;

public class MessageEvent {
	private int eventCode = -1;
	private Object data;

	public MessageEvent(int eventCode) {
		this(eventCode, null);
	}

	public MessageEvent(int eventCode, Object data) {
		this.eventCode = eventCode;
		this.data = data;
	}

	public int getEventCode() {
		return this.eventCode;
	}

	public Object getData() {
		return this.data;
	}
}
