/*
 * doInBackground opens and decodes the asset on a worker thread. onPostExecute, back on the main
 * thread, caches the result and shows it only if the view's tag still equals this task's URL.
 */
package com.evretec.northernlights;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset image off the main thread, stores it in the ImageCache and shows it on its
 * ImageView while the view's tag still names that URL.
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

	private final ImageView imageView;

	private final String url;

	public ThumbnailLoadTask(ImageView imageView, String url) {
		this.imageView = imageView;
		this.url = url;
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params) {
		try (InputStream in = imageView.getContext().getAssets().open(url)) {
			return new BitmapDrawable(imageView.getResources(), in);
		} catch (IOException e) {
			e.printStackTrace();
			// A null result skips caching, so the next bind of that URL misses and retries.
			return null;
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable) {
		if (drawable == null) {
			return;
		}
		ImageCache.getInstance(imageView.getContext()).put(url, drawable);
		// A view re-bound to another photo meanwhile carries that photo's URL, and keeps it.
		if (url.equals(imageView.getTag())) {
			imageView.setImageDrawable(drawable);
			// With the tag cleared, a second task for the same URL that finishes later only caches
			// its result.
			imageView.setTag(null);
		}
	}
}
