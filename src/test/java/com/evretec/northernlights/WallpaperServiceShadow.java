/*
 * Replaces WallpaperManager.setStream in tests that list this shadow: it decodes the stream into
 * the static wallpaper field and returns 1, whatever crop, backup flag or target was passed.
 */
package com.evretec.northernlights;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;

/**
 * Stands in, in tests, for the device's wallpaper service: it keeps the picture that was set.
 * Robolectric 4.18.1's own shadow of WallpaperManager needs a class that SDK 35 lacks.
 */
@Implements(WallpaperManager.class)
public class WallpaperServiceShadow {

	/**
	 * Static, so tests read it through the class after the app's own WallpaperManager call.
	 */
	static Bitmap wallpaper;

	@Implementation
	protected int setStream(InputStream bitmapData, Rect visibleCropHint, boolean allowBackup, int which) {
		wallpaper = BitmapFactory.decodeStream(bitmapData);
		return 1;
	}
}
