/*
 * Holds the Catagory enum, whose only value is SystemInfo.
 */
package framework.util;

/**
 * The user log that the app sends to the server; App.WriteLog keeps its entries.
 */
public class UserLog {
	public enum Catagory {
		SystemInfo
	}
}
