/*
 * Central constants and app-wide static state. The string constants name messages, the small ints
 * are dialog ids, and 8000 to 8002 are the request codes that ActionListener passes to
 * startActivityForResult. The mutable fields hold runtime settings such as the bootstrap URL,
 * which SelectProviderPage keeps in step with preferences.
 */
package com.galrevex.common;

import android.app.Activity;

public class Globals {

	/**
	 * Each message name equals its own constant name, so the values are distinct.
	 */
	public static final String START_PROGRESSBAR = "START_PROGRESS_BAR";
	public static final String STOP_PROGRESSBAR = "STOP_PROGRESS_BAR";
	public static final String UPDATE_ORIENTATION = "UPDATE_ORIENTATION";
	public static final String RELOAD_STORY = "RELOAD_STORY";
	public static final String QUIT_APP = "QUIT_APP";
	public static final String NETWORK_REQUEST_COMPLETE = "NETWORK_REQUEST_COMPLETE";
	public static final String NETWORK_REQUEST_ERROR = "NETWORK_REQUEST_ERROR";

	public static final String SELECT_NEWS_PROVIDER = "SELECT_NEWS_PROVIDER";
	
	public static final String HIT_STATS_URL = "HIT_STATS_URL";
	
	public static final String SHOW_LARGER_IMAGE = "SHOW_LARGER_IMAGE";
	public static final String HIDE_LARGER_IMAGE = "HIDE_LARGER_IMAGE";

	/**
	 * Dialog ids 0 to 5 are all distinct, so any one of them identifies a single dialog.
	 */
	public final static int SHARE_DIALOG = 0;
	public final static int FONT_SELECTOR = 1;
	public final static int ABOUT_DIALOG = 2;
	public final static int PROGRESSBAR_DIALOG = 3;
	public final static int NEW_LOCATION_DIALOG = 4;
	public static final int LARGER_PICTURE_DIALOG = 5;
	

	/**
	 * Replaced by SelectProviderPage.loadBootstrapUrl from preferences or by setBootstrapUrl.
	 */
	public static String news_provider_bootstrap_url = "";
	

	public static boolean atSplash = false;

	public static String X_BUNDLE_ID = "TBD";

	public static String X_BUNDLE_VERSION = "TBD";

	public static String CLIENTID = "TBD";

	public static String AppName = "My Local TV";

	public static Activity mActivity = null;

	public static boolean multipleProviders = false;

	public static String startupLongitude = "";
	public static String startupLatitude = "";

	public static void setActivity(Activity activity) {
		mActivity = activity;

	}

	/**
	 * The three values must stay distinct so onActivityResult can tell camera photo, camera video
	 * and gallery results apart.
	 */
	public static final int ACTIVITY_RESULT_SELECTFROMGALLERY = 8000;
	public static final int ACTIVITY_RESULT_FROMCAMERA_VIDEO = 8001;
	public static final int ACTIVITY_RESULT_FROMCAMERA_PHOTO = 8002;


}
