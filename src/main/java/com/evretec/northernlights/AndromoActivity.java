/*
 * Gives every screen one onCreate that first installs the subclass's layout through the
 * setContentView hook, then makes its toolbar the action bar, with the Up arrow shown only when
 * isParentReachable says so. Up presses go to the first class named by getParentClassNamesArray,
 * started with FLAG_ACTIVITY_CLEAR_TOP, and fall back to onBackPressed when that list is empty or
 * its first name does not load. Subclasses supply the layout, the toolbar choice and the parent
 * list through the abstract hooks; the analytics and window-colour hooks are not called here.
 */
package com.evretec.northernlights;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base activity of the app's screens: sets the content view, the toolbar and Up navigation.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	/**
	 * Tells which theme variant the app was built with.
	 */
	public static class ThemeHelper {

		/**
		 * Whether the app's theme variant is the given one.
		 * @param context The context to read the variant from.
		 * @param variant The variant's name, such as "material".
		 * @return True if the app uses that variant.
		 */
		public boolean isThemeVariant(Context context, String variant) {
			// A null variant throws NullPointerException.
			return variant.equals(context.getString(R.string.theme_variant));
		}
	}

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	protected abstract void setContentView();

	/**
	 * Sets the content view and, when enabled, the toolbar with its Up button.
	 *
	 * @param savedInstanceState The saved instance state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hook must run before findViewById, or the toolbar lookup finds no view and the
		// action bar is never set.
		setContentView();
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (isToolbarEnabled() && toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		}
	}

	/**
	 * Sets the title that the toolbar shows.
	 *
	 * @param resId The title's string resource.
	 */
	public void setToolbarTitle(int resId) {
		setTitle(resId);
	}

	/**
	 * Up goes to the first parent class, or closes this screen as Back does when there is none.
	 *
	 * @param item The menu item that is selected.
	 * @return True if the selection was handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		String[] parents = getParentClassNamesArray();
		try {
			if (parents.length > 0) {
				Intent intent = new Intent(this, Class.forName(parents[0]));
				// CLEAR_TOP returns to an existing parent instance and finishes the screens above
				// it, rather than stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
		}
		catch (ClassNotFoundException cnfe) {
			// Without the parent class, Up acts as Back.
		}
		onBackPressed();
		return true;
	}
}
