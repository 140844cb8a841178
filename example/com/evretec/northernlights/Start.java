/*
 * Starts the app under Robolectric, its host here: the launcher activity that the manifest names,
 * to resumed, then prints what the gallery screen shows. Run it with the README's start command.
 */
package com.evretec.northernlights;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The package manager answers from the merged manifest, so this intent names whichever
		// activity carries the launcher category; with none it is null and the next line throws.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evretec.northernlights");
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() drives the activity through create, start, postCreate, resume and visible, so
		// the grid has been laid out before it is read.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		RecyclerView grid = activity.findViewById(R.id.recycler);
		System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		// getChildCount counts only the cells laid out on screen, not the adapter's items.
		System.out.println("Thumbnails shown: " + grid.getChildCount() + " in "
				+ ((GridLayoutManager) grid.getLayoutManager()).getSpanCount() + " columns");
	}
}
