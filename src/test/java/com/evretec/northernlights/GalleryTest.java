/*
 * Checks the gallery grid and its detail screen under Robolectric. The thumbnail tasks started
 * while the gallery is set up queue on a paused executor, so each test decides when loads finish.
 * finishLoads then runs the queued work and idles the main looper so each onPostExecute lands.
 * Photos are identified by sampling a decoded bitmap's top-left pixel against COLOURS, and other
 * test classes reuse startGallery, cell, FOLDER and photoIn.
 */
package com.evretec.northernlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	static final String FOLDER = "Gallery90422/gallery_612318_377952_90422/";

	/** The placeholder photos' colours, as listed. */
	static final int[] COLOURS = {0xFF2E7D32, 0xFF6A1B9A, 0xFF00838F};

	private final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void holdBackgroundWork() {
		// Runs before each test, so the loads started while the gallery is set up queue here
		// instead of running at once.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	static Gallery90422 startGallery() {
		return Robolectric.buildActivity(Gallery90422.class).setup().get();
	}

	static void finishLoads(PausedExecutorService executor) {
		// Order matters: runAll finishes doInBackground, which posts each result to the main
		// looper, and only the idle then runs onPostExecute.
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static RecyclerView.ViewHolder cell(Gallery90422 gallery, int position) {
		return gallery.recyclerView.findViewHolderForAdapterPosition(position);
	}

	static ImageView thumbnail(RecyclerView.ViewHolder cell) {
		return cell.itemView.findViewById(R.id.thumbnail);
	}

	/** Which listed photo a view shows: the one of the nearest colour, as JPEG shifts it a little. */
	static int photoShown(ImageView view) {
		return photoIn(((BitmapDrawable) view.getDrawable()).getBitmap());
	}

	static int photoIn(Bitmap picture) {
		int pixel = picture.getPixel(0, 0);
		int nearest = 0;
		for (int i = 1; i < COLOURS.length; i++) {
			// Strict less-than keeps the lower index on a tie. For pixel 0xFF2F7C33, the distance
			// to the first colour is 1 + 1 + 1 = 3, far below the others, so 0 is returned.
			if (distance(pixel, COLOURS[i]) < distance(pixel, COLOURS[nearest])) {
				nearest = i;
			}
		}
		return nearest;
	}

	private static int distance(int a, int b) {
		// The sum of the red, green and blue differences ranges from 0 to 765; alpha is ignored.
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
				+ Math.abs(Color.blue(a) - Color.blue(b));
	}

	private static int columns(Gallery90422 gallery) {
		return ((GridLayoutManager) gallery.recyclerView.getLayoutManager()).getSpanCount();
	}

	@Test
	@Config(qualifiers = "w1000dp-h1800dp-mdpi")
	public void opensWithTitleAndAGridFittedToTheDisplay() {
		Gallery90422 gallery = startGallery();
		assertEquals("Northern Lights", ((Toolbar) gallery.findViewById(R.id.toolbar)).getTitle());
		// 1000 / 333 leaves a remainder, so a fourth column is added and each box is 1000 / 4.
		assertEquals(4, columns(gallery));
		assertEquals(250, thumbnail(cell(gallery, 0)).getLayoutParams().width);
		assertEquals(3, gallery.recyclerView.getChildCount());
		RecyclerView grid = gallery.recyclerView;
		// The decoration's half gaps, one on each neighbour, meet here to make 2 px.
		assertEquals(2, grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());
		// 1080 / 360 has none: three columns.
		RuntimeEnvironment.setQualifiers("w1080dp-h1920dp-mdpi");
		assertEquals(3, columns(startGallery()));
	}

	@Test
	public void thumbnailsShowTheirAssetsAndASecondBindIsACacheHit() {
		Gallery90422 gallery = startGallery();
		ImageView first = thumbnail(cell(gallery, 0));
		// Right after binding, the cache is empty and the load is still queued, so the view has no
		// drawable and carries its URL as its tag.
		assertNull(first.getDrawable());
		assertEquals(FOLDER + "photo_1_thumb.jpg", first.getTag());
		finishLoads(background);
		for (int i = 0; i < COLOURS.length; i++) {
			assertEquals(i, photoShown(thumbnail(cell(gallery, i))));
		}
		assertNull(first.getTag());
		Drawable loaded = first.getDrawable();
		// This bind is a cache hit: it sets the cached drawable and queues no new task.
		gallery.adapter.onBindViewHolder(cell(gallery, 0), 0);
		assertFalse(background.hasQueuedTasks());
		assertSame(loaded, first.getDrawable());
	}

	@Test
	public void aLateLoadDoesNotLandOnACellReboundToAnotherPhoto() {
		Gallery90422 gallery = startGallery();
		RecyclerView.ViewHolder cell = cell(gallery, 0);
		PausedExecutorService later = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(later);
		// The rebind starts a second load for photo 1, queued on later, and retags the cell with
		// that photo's URL.
		gallery.adapter.onBindViewHolder(cell, 1);
		finishLoads(later);
		// The rebind's load lands first and clears the tag, so the older photo-0 result, finishing
		// second, fails the tag check and is only cached.
		finishLoads(background);
		assertEquals(1, photoShown(thumbnail(cell)));
	}

	@Test
	public void aTapOpensTheDetailScreenOnThatPhoto() {
		Gallery90422 gallery = startGallery();
		cell(gallery, 1).itemView.performClick();
		Intent opened = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Gallery90422_Content.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("index_position", -1));
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Built from the started intent, the detail screen reads index_position 1 and so shows the
		// second photo.
		Gallery90422_Content detail = Robolectric.buildActivity(Gallery90422_Content.class, opened).setup().get();
		assertEquals(1, photoShown(detail.findViewById(R.id.photo)));
	}

	@Test
	public void upClosesTheTopScreenAndLeadsTheDetailBackToTheGallery() {
		Gallery90422 gallery = startGallery();
		assertTrue((gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// The gallery's Up finds no resolvable parent, so the base class calls onBackPressed,
		// which finishes the screen.
		gallery.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(gallery.isFinishing());

		// Built without the extra, so it shows photo 0; its Up target is the first entry of
		// activity_001_classes.
		Gallery90422_Content detail = Robolectric.buildActivity(Gallery90422_Content.class).setup().get();
		detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Intent up = shadowOf(detail).getNextStartedActivity();
		assertEquals(Gallery90422.class.getName(), up.getComponent().getClassName());
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
