/*
 * Compares Build.MANUFACTURER with "Amazon" ignoring case, so "amazon" or "AMAZON" also count.
 */
package com.evretec.northernlights;

import android.os.Build;

/**
 * What the device's maker allows.
 */
public final class MarketIntents {

	private MarketIntents() {
	}

	/**
	 * @return True on Amazon's devices, whose launcher keeps its own wallpaper.
	 */
	public static boolean isWallpaperDisabled() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
