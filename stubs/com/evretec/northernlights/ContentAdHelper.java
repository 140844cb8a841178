/*
 * Stand-in for the ad network's content ads, which are not rebuilt here: it serves no ad and
 * leaves the ad slot empty.
 */
package com.evretec.northernlights;

import android.app.Activity;
import android.widget.LinearLayout;

public final class ContentAdHelper {

	private ContentAdHelper() {
	}

	public static void load(Activity activity, LinearLayout adLayout) {
	}
}
