/*
 * Case-insensitive string equality that returns false if either is null.
 */
package com.galtavik.cordova;

public class Utils {

	public static boolean compareStrings(String a, String b) {
		return a != null && b != null && a.equalsIgnoreCase(b);
	}

}
