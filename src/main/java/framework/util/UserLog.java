package framework.util;

import java.io.Serializable;

/**
 * One entry of the user log that the app sends to the server.
 */
public class UserLog implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Catagory {
		SystemInfo
	}

	public final long time;
	public final Catagory category;
	public final String message;

	public UserLog(String message, Catagory category) {
		this.time = System.currentTimeMillis();
		this.category = category;
		this.message = message;
	}
}
