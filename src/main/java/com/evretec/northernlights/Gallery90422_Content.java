/*
 * Shows one gallery photo at full size. The base onCreate installs photo_content_main and the
 * toolbar; this screen then reads the position from the intent's "index_position" extra, looks up
 * the file name in Gallery90422_photo_files, and decodes that asset from the gallery's folder into
 * the photo view. Up goes to the first class in activity_001_classes, and the Up arrow appears
 * only in the "material" theme variant.
 */
package com.evretec.northernlights;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Photo detail screen that shows one photo of the gallery, whole.
 */
public class Gallery90422_Content extends AndromoActivity {

	/**
	 * Helper used to check whether the "material" variant is in use.
	 */
	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

	/**
	 * Creates the activity and shows the photo at "index_position".
	 *
	 * @param savedInstanceState The saved instance state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery90422_activity_title);

		// Without the extra, the first photo is shown; a position past the array's end throws
		// ArrayIndexOutOfBoundsException.
		int index = getIntent().getIntExtra("index_position", 0);
		String[] photoFiles = getResources().getStringArray(R.array.Gallery90422_photo_files);
		ImageView photo = findViewById(R.id.photo);
		try (InputStream in = getAssets().open("Gallery90422/gallery_612318_377952_90422/" + photoFiles[index])) {
			photo.setImageDrawable(new BitmapDrawable(getResources(), in));
		} catch (IOException e) {
			// A failed open or read leaves the view empty and the screen open.
			e.printStackTrace();
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery90422_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_001_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return themeHelper.isThemeVariant(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_content_main);
	}
}
