package com.evretec.northernlights;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Photo index screen that shows the gallery's thumbnails.
 */
public class Gallery90422 extends AndromoActivity {

	/***********************************************************************************************
	 * Static fields
	 **********************************************************************************************/

	/**
	 * Helper used to check whether the "material" variant is in use.
	 */
	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

	/***********************************************************************************************
	 * Fields
	 **********************************************************************************************/

	/**
	 * The source ID that identifies this gallery instance.
	 */
	int sourceId = -1;

	private int lastIndex = -1;

	/**
	 * Whether or not the device can set a wallpaper for this gallery.
	 */
	private boolean canSetWallpaper = !MarketIntents.isWallpaperDisabled();

	/**
	 * Whether or not the device can share an image from this gallery.
	 */
	private boolean canShare = false;

	/**
	 * Used for tracking whether or not a wallpaper is pending.
	 */
	private boolean wallpaperPending = false;

	/**
	 * The BroadcastReceiver instance that listens for wallpaper changed broadcasts.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

	/**
	 * The size of each thumbnail box, in pixels.
	 */
	private int thumbnailSize = 0;

	/**
	 * The calculated number of columns necessary to fill the width of the device.
	 */
	private int columnCount = 0;

	/**
	 * The layout style for this activity.  This can be:
	 *
	 * 	0 - A list layout with one column.
	 * 	1 - A grid layout whose column count fills the width of the display.
	 */
	private int layoutStyle = 1;

	/**
	 * Recyler view associated with this activity.
	 */
	protected RecyclerView recyclerView;

	/**
	 * Layout manager associated with this activity.
	 */
	protected RecyclerView.LayoutManager layoutManager;

	/**
	 * Adapter associated with this activity.
	 */
	Gallery90422.IndexAdapter adapter;

	/**
	 * Request code used for storage permission requests.
	 */
	int permissionRequestCode;

	/**
	 * Index of an item leading up to a storage permission request.
	 */
	private int pendingItemId;

	/**
	 * The IndexAdapter is responsible for creating and binding the views that display each item.
	 */
	public final class IndexAdapter extends RecyclerView.Adapter {

		/**
		 * Image cache for the index view.
		 */
		private ImageCache imageCache = null;

		/**
		 * The given context.
		 */
		private Context context = null;

		/**
		 * Layout inflater for this adapter.
		 */
		private final LayoutInflater inflater;

		/**
		 * Resource ID of the listing of photo index files.
		 */
		int photoIndexArrayRes = R.array.Gallery90422_photo_index_files;

		/**
		 * Calling resources for this adapter.
		 */
		Resources resources = getResources();

		/**
		 * All of the source filenames that represent gallery photos.
		 */
		String[] photoFiles = resources.getStringArray(photoIndexArrayRes);


		/**
		 * IndexAdapter constructor
		 * @param context The given context.
		 */
		public IndexAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			imageCache = ImageCache.getInstance(context);
		}

		/**
		 * Returns the number of items in this adapter.
		 *
		 * @return The number of items.
		 */
		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		/**
		 * Binds the given holder with the individual item at the given index.
		 * @param holder The view holder.
		 * @param index The index.
		 */
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
			final ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;
			if (thumbHolder != null && thumbHolder.thumbnail != null) {
				// The tag is set before the cache lookup, so the view carries the requested URL
				// while a load may be pending. A cache hit sets the image at once and clears the
				// tag.
				String url = "Gallery90422/gallery_612318_377952_90422/" + photoFiles[index];
				ThumbnailLoadTask task = new ThumbnailLoadTask(thumbHolder.thumbnail, url);
				thumbHolder.thumbnail.setTag(url);
				BitmapDrawable b = imageCache.getDrawable(url, task);
				if(b != null) {
					thumbHolder.thumbnail.setImageDrawable(b);
					thumbHolder.thumbnail.setTag(null);
				}
			}
		}

		/**
		 * Returns a new ViewHolder instance for this item within the recycler view.
		 * @param parent The parent view group.
		 * @param viewType The view type.
		 * @return The view holder.
		 */
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View entry = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(entry);
		}

		/**
		 * ViewHolder is responsible for maintaining individual items in the recycler view.
		 */
		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			/**
			 * Class constructor.
			 *
			 * @param itemView This is the view that is being held.
			 */
			public ThumbnailHolder(View itemView) {
				super(itemView);

				// Subscribe to the click events for this view item.
				itemView.setOnClickListener(this);

				// If wallpapers or sharing are possible, then receive context menu events from the view.
				if (canSetWallpaper || canShare) {
					// The context menu is only hooked up when it would have at least one entry.
					itemView.setOnCreateContextMenuListener(this);
				}

				// The holder is built after onCreate has set thumbnailSize, so each image box is a
				// square of that size.
				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			} // ThumbnailHolder constructor

			/**
			 * Called when the item is clicked.
			 * @param v The view that was clicked.
			 */
			@Override
			public final void onClick(View v) {
				int lastIndex = getAdapterPosition();

				try {
					// The detail screen is looked up by name at click time. The adapter position
					// is sent as "index_position" so that screen opens on the tapped photo.
					Class<?> detailActivity = Class.forName("com.evretec.northernlights.Gallery90422_Content");
					Intent intent = new Intent(Gallery90422.this, detailActivity);
					// CLEAR_TOP brings back an already running detail screen instead of stacking
					// another copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", lastIndex);
					ActivityStarter.start(Gallery90422.this, intent);
				}
				catch (ClassNotFoundException cnfe) {
					// Without the detail activity the click is ignored.
				}
			}

			/**
			 * Called when a context menu is created for this item.
			 *
			 * @param menu The context menu being created.
			 * @param v The view for which the context menu is being built.
			 * @param menuInfo Extra information about the item for which the context menu should be shown. This information will vary depending on the class of v.
			 */
			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The adapter position travels as the menu item ID. A view no longer bound reports
				// -1, which onContextItemSelected hands to the superclass. Group IDs 1 and 3 must
				// match the cases there.
				int index = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if(canSetWallpaper){
					menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
				}
				if(canShare) {
					menu.add(3, index, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	/**
	 * Helper method that copies an asset from the app's package to the public Pictures gallery.
	 * @param index The positional index of the item in question.
	 * @param isWallpaper Whether or not the operation is being done for a prospective wallpaper event.
	 * @return A Uri pointing to the new external file.
	 */
	private Uri copyAssetToPictures(int index, boolean isWallpaper) {
		Uri result = null;
		String assetName = getAssetPath(index);
		if(!"".equals(assetName)) {
			Uri assetUri = Uri.parse(assetName);
			if(assetUri != null) {
				String assetFilename = assetUri.getLastPathSegment();
				String fileExtension = assetFilename.substring(assetFilename.lastIndexOf("."));
				String fileBase = assetFilename;
				// For wallpapers the copy is named "wallpaper" plus the asset's extension. For
				// example, "aurora.jpg" becomes "wallpaper.jpg", or "wallpaper1.jpg" if that
				// exists.
				if(isWallpaper) {
					if(assetFilename != null && !"".equals(assetFilename)) {
						fileExtension = assetFilename.substring(assetFilename.lastIndexOf("."));
					}
					else {
						fileExtension = ".jpg";
					}
					fileBase = "wallpaper";
				}
				else if(assetFilename == null || "".equals(assetFilename)) {
					fileBase = "image";
					fileExtension = ".jpg";
				}
				File chosenDirectory;
				// API 8 and later ask the platform for the public Pictures folder. Older builds
				// assemble the same location under external storage by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					chosenDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Northern Lights Wallpaper");
				}
				else {
					chosenDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Northern Lights Wallpaper");
				}
				if (!chosenDirectory.exists()) {
					chosenDirectory.mkdirs();
				}
				String newPath = chosenDirectory.getAbsolutePath();
				if(newPath != null) {
					newPath = uniqueFilePath(newPath, fileBase, fileExtension);
				}
				File newFile = null;
				if(newPath != null) {
					result = Uri.parse(newPath);
					if(result != null) {
						newFile = new File(result.getPath());
					}
				}
				if(newFile != null) {
					try {
						AssetFileDescriptor afd = getResources().getAssets().openFd(assetName);
						copyStream(afd, newFile);
						// The media scan makes the new copy visible to gallery apps and the media
						// store.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
					} catch (IOException e) {
						e.printStackTrace();
						newFile.delete();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Obtains the asset path name associated with the given photo index.
	 * @param index The index of the photo within this gallery set.
	 * @return The path of the asset, or the empty string if the listed filename is empty.
	 */
	private String getAssetPath(int index){
		String[] photoFiles = getResources().getStringArray(R.array.Gallery90422_photo_files);
		// Positions index both this array and the photo index files array used for thumbnails, so
		// both must list the photos in the same order and at the same length.
		String filename = photoFiles[index];
		// An empty entry is returned unprefixed, and every caller then skips the photo.
		if (!"".equals(filename)) {
			filename = "Gallery90422/gallery_612318_377952_90422/" + filename;
		}
		return filename;
	}

	/**
	 * Creates a new, unique file path inside the given directory with the specified base filename and extension.
	 * @param directory The parent directory.
	 * @param baseFilename The base filename, without extension.
	 * @param extension The file extension, including the dot.
	 * @return A file:// path.
	 */
	private static String uniqueFilePath(String directory, String baseFilename, String extension) {
		int i = 0;
		String filename = baseFilename + extension;
		File file = new File(directory, filename);
		while (file.exists()) {
			i++;
			filename = baseFilename + i + extension;
			file = new File(directory, filename);
		}
		return "file://" + directory + File.separator + filename;
	}

	/**
	 * Copies the given source file descriptor (obtained from the current package's asset folder) to the destination file.
	 * @param source The source file descriptor.
	 * @param destination The destination file.
	 * @throws IOException If reading, writing or closing fails.
	 */
	private static void copyStream(AssetFileDescriptor source, File destination) throws IOException {
		// Failures are logged and rethrown. Closing the output stream flushes the last buffered
		// bytes to the file.
		InputStream is = null;
		OutputStream os = null;
		try {
			byte[] buffer = new byte[8192];
			int length;
			is = new BufferedInputStream(source.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(destination));
			while ((length = is.read(buffer)) != -1) {
				os.write(buffer, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * The WallpaperChangedReceiver is responsible for handling the notification that the wallpaper has been changed.
	 */
	private final class WallpaperChangedReceiver extends BroadcastReceiver {

		/**
		 * The onReceive callback notifies this receiver that the wallpaper has been changed.
		 * @param context The caller's context.
		 * @param intent The intent that caused this broadcast.
		 */
		@Override
		public final void onReceive(Context context, Intent intent){
			// Only a change this screen started directly shows the success toast. The flag is
			// cleared so a later change made elsewhere stays silent.
			if(wallpaperPending){
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}

	}

	/***********************************************************************************************
	 * Andromo Activity Methods
	 **********************************************************************************************/

	/**
	 * Returns a string suitable for the activity's title in analytics reporting.
	 *
	 * @return The activity title.
	 */
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery90422_activity_title);
	}

	/**
	 * Returns the activity type for reporting in analytics.
	 *
	 * @return A string representing the type of this activity.
	 */
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	/**
	 * Whether or not this activity handles a custom window color.
	 *
	 * @return Always false.
	 */
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Returns the class names of the parent activities.
	 *
	 * @return The parent class names.
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Accessor that indicates whether or not the activity is hosted by a parent activity.
	 *
	 * @return True if there is a parent hosting this activity.
	 */
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * Accessor that indicates whether or not the activity's parent is navigable from this activity.
	 *
	 * @return True if the parent for this activity is reachable.
	 */
	@Override
	protected boolean isParentReachable() {
		return themeHelper.isThemeVariant(this, "material");
	}

	/**
	 * Whether or not to display the toolbar.
	 *
	 * @return True if the toolbar should be shown.
	 */
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Sets the content view.
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	/***********************************************************************************************
	 * Activity Lifecycle Callbacks
	 **********************************************************************************************/

	/**
	 * Implements Activity.onContextItemSelected to respond to a specific context menu event.
	 * @param item The selected menu item.
	 * @return True if the event was handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean isHandled = true;
		int selectedItemIndex = item.getItemId();
		if(selectedItemIndex != -1) {
			switch (item.getGroupId()) {
				// case for set wallpaper.
				case 1:
					if(canSetWallpaper){
						// The request code and index are stored before asking, so
						// onRequestPermissionsResult can finish the same wallpaper once access is
						// granted.
						permissionRequestCode = 2;
						pendingItemId = selectedItemIndex;
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							// Should we show an explanation?
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery90422.this,
														new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
														permissionRequestCode);
												break;
											default:
												break;
										}
									}
								};
								new AlertDialog.Builder(this)
										.setMessage(message)
										.setPositiveButton(android.R.string.ok, listener)
										.setNegativeButton(android.R.string.cancel, listener)
										.create()
										.show();
							} else {
								// No explanation needed, we can request the permission.
								ActivityCompat.requestPermissions(this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
							}
						}
						else {
							// Permission is already held, so the wallpaper is applied without a
							// prompt.
							applyWallpaper(pendingItemId);
						}
					}
					break;
				case 2:
					break;
				// case for share image.
				case 3:
					if(canShare) {
						Intent shareImageIntent = null;
						if(canShare) {
							shareImageIntent = new Intent(Intent.ACTION_SEND);
							shareImageIntent.setType("image/jpeg");
							String filename = getAssetPath(selectedItemIndex);
							if(!"".equals(filename)) {
								// The share URI routes the asset path through the app's file asset
								// provider. The MIME type is always reported as JPEG. An empty
								// path starts no activity.
								shareImageIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.evretec.northernlights.provider.FileAssetProvider/" + filename));
								shareImageIntent = Intent.createChooser(shareImageIntent, getString(R.string.share_using));
							}
							else {
								shareImageIntent = null;
							}
						}
						if(shareImageIntent != null) {
							startActivity(shareImageIntent);
						}
					}
					break;
				default:
					isHandled = super.onContextItemSelected(item);
					break;
			}
		}
		else {
			isHandled = super.onContextItemSelected(item);
		}
		return isHandled;
	}

	/**
	 * Creates the activity and sets up the thumbnail grid.
	 *
	 * @param savedInstanceState The saved instance state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// subscribe to wallpaper intent.
		IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy. The two must stay paired, because
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		registerReceiver(wallpaperReceiver, wallpaperChangeFilter);

		// Determine the source ID for this index activity.
		if (sourceId == -1) {
			// -1 marks an unset source ID, so a value already assigned is kept.
			sourceId = SourceIdHelper.getSourceId(this);
		}

		// set the toolbar title.
		setToolbarTitle(R.string.Gallery90422_activity_title);

		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			// Box size starts as a third of the shorter screen side. Columns are then rounded up
			// and the box shrunk so the columns fill the width exactly. For a 1000x1800 display:
			// min(333, 600) = 333, 1000 / 333 = 3, 3 < 3.003 so 4 columns, and the box becomes
			// 1000 / 4 = 250.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			// Compares the integer quotient with the exact one, so any remainder adds a column.
			// For a 1080x1920 display: 1080 / 360 = 3 and 3 is not below 3.0, so the count stays 3
			// and the box stays 360.
			if (columnCount < ((double)display.getWidth()) / ((double)thumbnailSize)) {
				columnCount += 1;
			}
			thumbnailSize = display.getWidth() / columnCount;
			recyclerView.setHasFixedSize(true);
			switch (layoutStyle) {
				case 0:
					// list of items
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					// grid of items
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}
			recyclerView.setLayoutManager(layoutManager);
			// The adapter is created after thumbnailSize is final, because every ThumbnailHolder
			// sizes its image from that field.
			adapter = new Gallery90422.IndexAdapter(this);
			if (layoutStyle == 1) {
				GridItemDecoration itemDecoration = new GridItemDecoration(this);
				recyclerView.addItemDecoration(itemDecoration);
			}
			recyclerView.setAdapter(adapter);
		}

		// Set up the content ad.
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		ContentAdHelper.load(this, adLayout);
	}

	/**
	 * Inflate the menu; additional options are added to the action bar if it is present.
	 *
	 * @param menu The menu to be created.
	 * @return True if the menu was created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Destroys the activity instance.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(wallpaperReceiver);
	}

	/**
	 * Callback event for when a menu item is selected.
	 *
	 * @param item The menu item that is selected.
	 * @return True if the selection was handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Pauses the activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Resumes the activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * On Back Button Pressed.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Calls the parent onStart event.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Calls the parent onStop event.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Callback for result of a permission request.
	 * @param requestCode The request code.
	 * @param permissions An array of permissions.
	 * @param grantResult The result for each permission.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
		switch (requestCode) {
			case 2:
				// An interrupted request delivers an empty result array, which counts as a refusal
				// here. Request code 2 is the one used when asking for storage access.
				if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
					applyWallpaper(pendingItemId);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResult);
				break;
		}
	}

	/**
	 * Applies the selected photo as the user's wallpaper.
	 * @param index The positional index of the item in question.
	 */
	private void applyWallpaper(int index) {
		if (canSetWallpaper) {
			// From API 9 on, or when the device requires it, hand a copy of the image to a "set as" chooser.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.requiresChooser()) {
				if (canSetWallpaper) {
					String path = getAssetPath(index);
					if(!"".equals(path)) {
						Uri uri = null;
						Uri fileUri = copyAssetToPictures(index, canSetWallpaper);
						File file = new File(fileUri.getPath());
						String filePath = file.getAbsolutePath();
						ContentResolver cr = this.getContentResolver();
						String[] projection = { MediaStore.Images.Media._ID };
						// Match on the file path
						String selection = MediaStore.Images.Media.DATA + "=? ";
						String[] selectionArgs = new String[] { filePath };
						// The lookup matches the copy's absolute path, so an existing row is
						// reused instead of inserting a second one.
						Cursor query = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

						if (query != null && query.moveToFirst()) {
							// We found the ID of the image already in the media store.
							int id = query.getInt(query.getColumnIndex(MediaStore.MediaColumns._ID));
							uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else {
							// A row is only inserted when the copy exists on disk. Otherwise uri
							// stays null and nothing is shown.
							if (file.exists()) {
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA, filePath);
								uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
						}
						if (query != null) {
							query.close();
						}
						if(uri != null) {
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(uri, "image/*");
							intent.putExtra("mimeType", "image/*");

							Intent chooserIntent = Intent.createChooser (intent, getString(R.string.set_as_chooser_title));
							// The chooser is started as a new task.
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(chooserIntent);
							}
							catch(ActivityNotFoundException anfe) {
								if(WallpaperSupport.hasFallback()){
									WallpaperSupport.showFallback(Gallery90422.this);
								}
								else {
									try {
										if (!"".equals(path)) {
											try {
												// The pending flag is raised before setStream, so
												// the wallpaper-changed broadcast that follows is
												// reported as success. It is lowered again on
												// failure.
												wallpaperPending = true;
												InputStream inStream = getResources().getAssets().open(path);
												try {
													WallpaperManager wpm = WallpaperManager.getInstance(Gallery90422.this);
													wpm.setStream(inStream);
												} finally {
													inStream.close();
												}
											} catch (IOException e) {
												wallpaperPending = false;
												Toast.makeText(Gallery90422.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}
									catch(NullPointerException npe) {
										// do nothing
									}
								}
							}
						}
					}
				}
			}
			// Otherwise set the wallpaper directly from the asset.
			else {
				// Before API 9, unless a chooser is required, the asset stream goes directly to
				// the WallpaperManager with no copy on external storage.
				String path = getAssetPath(index);
				if(!"".equals(path)) {
					try {
						wallpaperPending = true;
						InputStream inStream = getResources().getAssets().open(path);
						try {
							WallpaperManager wpm = WallpaperManager.getInstance(this);
							wpm.setStream(inStream);
						} finally {
							inStream.close();
						}
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
}
