/*
 * Reads, saves and applies the orientation choice through the activity's private preferences.
 * setActivity must be called before any other method.
 */
package com.galrevex.common.windows;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

/**
 * The saved screen orientation: 0 follows the device, 1 is locked to portrait.
 */
public class SettingsPage {
	private static Activity mActivity;

	public static void setActivity(Activity activity) {
		mActivity = activity;
	}

	public static int getCurrentOrientation() {
		// 0, following the device, when nothing has been saved.
		return mActivity.getPreferences(Context.MODE_PRIVATE).getInt("orientation", 0);
	}

	public static void loadSettings() {
		applyOrientation(getCurrentOrientation());
	}

	public static void setOrientation(int orientation) {
		// Saved before it is applied, so loadSettings gives the same orientation on the next
		// start.
		mActivity.getPreferences(Context.MODE_PRIVATE).edit().putInt("orientation", orientation).commit();
		applyOrientation(orientation);
	}

	private static void applyOrientation(int orientation) {
		// Any value other than 1 lets the device decide.
		mActivity.setRequestedOrientation(orientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
