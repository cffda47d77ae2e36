/*
 * Holds one pin_request row in memory as plain fields with getters and setters and no checks.
 * PinRequestDAO copies each field to and from the column of matching name.
 */
package bd.com.cslsoft.projectsafety.sqlite.model;

public class PinRequest {
	private long reqTimestamp;
	/**
	 * PinRequestDAO uses this as the key for update, lookup, deactivation and delete.
	 */
	private long alarmTime;
	private long realAlarmTime;
	private int afterMinutes;
	private String reqType;
	private String reqPin1;
	private String reqPin2;
	/**
	 * Saved as the text "true" or "false". A newly constructed object starts inactive.
	 */
	private boolean active;
	
	
	public long getReqTimestamp() {
		return reqTimestamp;
	}
	public void setReqTimestamp(long reqTimestamp) {
		this.reqTimestamp = reqTimestamp;
	}
	public long getAlarmTime() {
		return alarmTime;
	}
	public void setAlarmTime(long alarmTime) {
		this.alarmTime = alarmTime;
	}
	public long getRealAlarmTime() {
		return realAlarmTime;
	}
	public void setRealAlarmTime(long realAlarmTime) {
		this.realAlarmTime = realAlarmTime;
	}
	public int getAfterMinutes() {
		return afterMinutes;
	}
	public void setAfterMinutes(int afterMinutes) {
		this.afterMinutes = afterMinutes;
	}
	public String getReqType() {
		return reqType;
	}
	public void setReqType(String reqType) {
		this.reqType = reqType;
	}
	public String getReqPin1() {
		return reqPin1;
	}
	public void setReqPin1(String reqPin1) {
		this.reqPin1 = reqPin1;
	}
	
	public String getReqPin2() {
		return reqPin2;
	}
	public void setReqPin2(String reqPin2) {
		this.reqPin2 = reqPin2;
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	

}
