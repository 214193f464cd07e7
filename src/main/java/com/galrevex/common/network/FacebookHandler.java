/*
 * Opens Facebook's sharer page in the browser for the current story's share_link, adding the app
 * id that setFBAppID stored.
 */
package com.galrevex.common.network;

import android.content.Intent;
import android.net.Uri;

import com.galrevex.common.Globals;
import com.galrevex.common.windows.StoryPage;

/**
 * Shares the story's link through Facebook's share page in the browser.
 */
public class FacebookHandler {
	private static String fbAppID = "";

	public static void setFBAppID(String appID) {
		fbAppID = appID;
	}

	public static void postOnFacebook() {
		// appendQueryParameter encodes both values, so a share link that has its own query, such
		// as ?id=5, arrives as a single u parameter.
		Uri uri = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon()
				.appendQueryParameter("u", (String) StoryPage.pageData.get("share_link"))
				.appendQueryParameter("app_id", fbAppID).build();
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		i.addCategory(Intent.CATEGORY_BROWSABLE);
		Globals.mActivity.startActivity(i);
	}
}
