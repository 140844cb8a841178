/*
 * Drives "Set as wallpaper" from a long press on a gallery cell through its outcomes: the
 * permission request with its optional rationale, the copy into the Pictures folder handed to a
 * chooser, the direct set when no app takes the chooser, and the toast after a change. Each test
 * gets a fresh gallery from @Before, and the helpers idle the main looper so posted work and
 * dialogs settle before any assertion.
 */
package com.evretec.northernlights;

import static com.evretec.northernlights.GalleryTest.cell;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperServiceShadow.class)
public class WallpaperTest {

	private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	private Gallery90422 gallery;

	private File folder;

	@Before
	public void startGallery() {
		gallery = GalleryTest.startGallery();
		// Where the tests expect the copies: a named folder under the public Pictures directory.
		folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Northern Lights Wallpaper");
	}

	/** Long-presses a photo's cell and returns the context menu that shows. */
	private AlertDialog longPress(int position) {
		cell(gallery, position).itemView.performLongClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void setAsWallpaper(int position) {
		shadowOf(longPress(position)).clickOnItem(0);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void grantStorage() {
		shadowOf(gallery.getApplication()).grantPermissions(WRITE);
	}

	/**
	 * A byte-for-byte match shows the asset is copied as is, not decoded and re-encoded.
	 */
	private void assertCopied(String photo, String copy) throws Exception {
		try (InputStream in = gallery.getAssets().open(GalleryTest.FOLDER + photo)) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(folder, copy).toPath()));
		}
	}

	/**
	 * The rationale is a support-library AlertDialog, so it is fetched as the latest dialog and
	 * its button is clicked directly.
	 */
	private void clickRationale(int button) {
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	@Test
	public void aLongPressOffersToSetTheWallpaperButNotOnAmazonDevices() {
		AlertDialog menu = longPress(0);
		assertEquals("Photo", shadowOf(menu).getTitle());
		assertEquals(1, shadowOf(menu).getAdapter().getCount());
		assertEquals("Set as wallpaper", ((MenuItem) shadowOf(menu).getAdapter().getItem(0)).getTitle());

		// With the manufacturer set to Amazon, the long press on a newly started gallery goes
		// unhandled, so no menu is offered.
		ShadowBuild.setManufacturer("Amazon");
		assertFalse(cell(GalleryTest.startGallery(), 0).itemView.performLongClick());
	}

	@Test
	public void withThePermissionHeldTheCopyIsScannedAndHandedToTheChooser() throws Exception {
		grantStorage();
		setAsWallpaper(1);
		File copy = new File(folder, "wallpaper.jpg");
		// Position 1 is photo_2.jpg, and the first copy takes the plain name.
		assertCopied("photo_2.jpg", "wallpaper.jpg");
		// The copy is announced to the media scanner and inserted into MediaStore with its path in
		// the DATA column.
		Intent scan = shadowOf(gallery.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(copy.getPath(), scan.getData().getPath());
		assertEquals(copy.getPath(), shadowOf(gallery.getContentResolver()).getInsertStatements().get(0)
				.getContentValues().getAsString(MediaStore.Images.Media.DATA));

		// NEW_TASK is set on the chooser, and the wrapped ATTACH_DATA intent points at the
		// inserted MediaStore row.
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

		setAsWallpaper(1);
		// A second set does not overwrite the first copy but writes a numbered one.
		assertCopied("photo_2.jpg", "wallpaper1.jpg");
	}

	@Test
	public void theRationaleAsksOnOkAndDoesNothingOnCancel() {
		// Robolectric now reports that a rationale should be shown, so the action opens the
		// rationale dialog before any request.
		shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
		setAsWallpaper(0);
		clickRationale(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(gallery).getLastRequestedPermission());

		setAsWallpaper(0);
		clickRationale(DialogInterface.BUTTON_POSITIVE);
		PermissionsRequest asked = shadowOf(gallery).getLastRequestedPermission();
		// OK requests only WRITE_EXTERNAL_STORAGE, under request code 2.
		assertEquals(2, asked.requestCode);
		assertArrayEquals(new String[] {WRITE}, asked.requestedPermissions);
	}

	@Test
	public void aRefusalDoesNothingAndAGrantFinishesTheSamePhoto() throws Exception {
		setAsWallpaper(2);
		// With neither a grant nor a rationale, the request goes out at once; Robolectric records
		// it as a started ACTION_REQUEST_PERMISSIONS activity.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gallery).getNextStartedActivity().getAction());
		PermissionsRequest asked = shadowOf(gallery).getLastRequestedPermission();
		assertEquals(2, asked.requestCode);
		gallery.onRequestPermissionsResult(2, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		// A denial writes nothing; not even the folder is made.
		assertFalse(folder.exists());
		assertNull(shadowOf(gallery).getNextStartedActivity());

		grantStorage();
		// The grant result alone finishes the job for position 2, photo_3.jpg, so the screen
		// remembers which photo asked.
		gallery.onRequestPermissionsResult(2, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertCopied("photo_3.jpg", "wallpaper.jpg");
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());
	}

	@Test
	public void withNoAppForTheChooserThePhotoIsSetDirectly() {
		grantStorage();
		// checkActivities makes startActivity throw when nothing resolves the intent, as with the
		// chooser here, which sends the app down its direct-set path through WallpaperManager.
		shadowOf(gallery.getApplication()).checkActivities(true);
		setAsWallpaper(2);
		assertEquals(2, GalleryTest.photoIn(WallpaperServiceShadow.wallpaper));
	}

	@Test
	public void theChangeIsToldOnceAfterThisScreenSetItAndNotForOthers() {
		gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		idle();
		assertEquals(0, ShadowToast.shownToastCount());

		grantStorage();
		shadowOf(gallery.getApplication()).checkActivities(true);
		setAsWallpaper(0);
		gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		idle();
		gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		idle();
		// After its own set, only the first change broadcast produces a toast; the second shows
		// nothing.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Wallpaper set successfully.", ShadowToast.getTextOfLatestToast());
	}
}
