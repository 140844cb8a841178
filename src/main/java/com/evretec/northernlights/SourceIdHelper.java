/*
 * Scans the simple class name for its first run of digits, compiling the pattern anew on each
 * call.
 */
package com.evretec.northernlights;

import android.app.Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the source ID of a screen: the number that its class name carries.
 */
public final class SourceIdHelper {

	private SourceIdHelper() {
	}

	/**
	 * @param activity The screen.
	 * @return The first number in its class name (Gallery90422: 90422), or -1 if it has none.
	 */
	public static int getSourceId(Activity activity) {
		Matcher number = Pattern.compile("\\d+").matcher(activity.getClass().getSimpleName());
		// A run too long for an int, past 2147483647, makes parseInt throw NumberFormatException.
		return number.find() ? Integer.parseInt(number.group()) : -1;
	}
}
