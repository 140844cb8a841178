/*
 * Answers both quirk questions with a fixed false and opens the platform's wallpaper picker
 * through ACTION_SET_WALLPAPER.
 */
package com.evretec.northernlights;

import android.app.Activity;
import android.content.Intent;

/**
 * The device's wallpaper quirks. No device with a quirk is known here, so every device, whatever
 * android.os.Build names, takes the standard path: the chooser from API 9 on, and no fallback.
 */
public final class WallpaperSupport {

	private WallpaperSupport() {
	}

	/**
	 * @return Whether the device needs the "set as" chooser before API 9.
	 */
	public static boolean requiresChooser() {
		return false;
	}

	/**
	 * @return Whether the device has a fallback for when no app takes the chooser.
	 */
	public static boolean hasFallback() {
		return false;
	}

	/**
	 * Opens the system's wallpaper picker.
	 * @param activity The screen that opens it.
	 */
	public static void showFallback(Activity activity) {
		// startActivity throws ActivityNotFoundException when no installed app handles
		// ACTION_SET_WALLPAPER, since the intent is sent as is.
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
