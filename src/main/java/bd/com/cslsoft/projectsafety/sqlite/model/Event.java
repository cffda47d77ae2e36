package bd.com.cslsoft.projectsafety.sqlite.model;

import java.io.Serializable;

/**
 * An event or a travel as the server lists it. It travels between screens in Intents.
 */
public class Event implements Serializable {
	private static final long serialVersionUID = 1L;

	private long timeStamp;
	private String type;
	private String date;
	private String time;
	private String name;
	private String description;
	private String details;

	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDetails() {
		return details;
	}
	public void setDetails(String details) {
		this.details = details;
	}

}
