/*
 * Holds one map from asset path to decoded drawable. getDrawable answers hits directly; on a miss
 * it runs the caller's ThumbnailLoadTask and returns null, and that task later stores its result
 * through put.
 */
package com.evretec.northernlights;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one cache of decoded thumbnails, kept by URL for the running application. Used on
 * the main thread only.
 */
public final class ImageCache {

	private static ImageCache instance;

	private final Context application;

	private final Map<String, BitmapDrawable> drawables = new HashMap<String, BitmapDrawable>();

	/**
	 * Returns the app's image cache.
	 * @param context Any context of the app.
	 * @return The cache.
	 */
	public static ImageCache getInstance(Context context) {
		Context application = context.getApplicationContext();
		// A different application context, such as the fresh application Robolectric gives each
		// test, replaces the instance and so drops every cached drawable.
		if (instance == null || instance.application != application) {
			instance = new ImageCache(application);
		}
		return instance;
	}

	private ImageCache(Context application) {
		this.application = application;
	}

	/**
	 * Returns the cached drawable for the URL, or starts the task that loads it and returns null.
	 * @param url The asset path of the image.
	 * @param task The task that loads the image on a miss.
	 * @return The cached drawable, or null.
	 */
	public BitmapDrawable getDrawable(String url, ThumbnailLoadTask task) {
		BitmapDrawable drawable = drawables.get(url);
		if (drawable == null) {
			// An AsyncTask runs only once, so each miss needs a new task; passing one that has
			// already executed throws IllegalStateException.
			task.execute();
		}
		return drawable;
	}

	void put(String url, BitmapDrawable drawable) {
		drawables.put(url, drawable);
	}
}
