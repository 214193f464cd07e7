/*
 * Holds the loaded story and the chosen text size. It builds the story's HTML from pageData and
 * provides the JavaScript bridge for the picture. A tap on a picture that has a high-resolution
 * version makes the bridge broadcast SHOW_LARGER_IMAGE.
 */
package com.galrevex.common.windows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.galrevex.common.Globals;

import java.util.Hashtable;

/**
 * The story that request 3 loaded, and its place among the stories of the menu it came from.
 */
public class StoryPage {
	public static final String FONT_PREFERENCE = "webview_text_size";

	public static Hashtable<String, Object> pageData = new Hashtable<String, Object>();
	public static int currentStory = 0;
	public static WebSettings.TextSize webviewTextSize = WebSettings.TextSize.NORMAL;

	public static void loadFontPreference() {
		// Reads the name that PopupManager saved; valueOf throws IllegalArgumentException for a
		// name that is not a TextSize constant.
		webviewTextSize = WebSettings.TextSize.valueOf(Globals.mActivity.getPreferences(Context.MODE_PRIVATE).getString(FONT_PREFERENCE, WebSettings.TextSize.NORMAL.name()));
	}

	public static String generatePageContent(int sdk) {
		StringBuffer html = new StringBuffer("<html><body>");
		// The title and the description are inserted as they are, so any markup in them is
		// rendered.
		html.append("<h3>" + pageData.get("title") + "</h3>");
		if (pageData.get("publish_dttime") != null) {
			html.append("<p><i>" + pageData.get("publish_dttime") + "</i></p>");
		}
		if (pageData.get("media:content") != null) {
			html.append("<img width=\"100%\" src=\"" + pageData.get("media:content") + "\"");
			// The tap handler is added only when a high-resolution picture exists; it calls the
			// bridge registered as "storypage".
			if (pageData.get("media:hires") != null) {
				html.append(" onclick=\"storypage.showLargerImage()\"");
			}
			html.append("/>");
		}
		if (pageData.get("description") != null) {
			html.append("<p>" + pageData.get("description") + "</p>");
		}
		return html.append("</body></html>").toString();
	}

	/**
	 * Added to the story's web view as "storypage": a tap on the picture asks for the larger one.
	 */
	public static class StoryMediaJavaScriptInterface {
		private Activity mActivity;

		public StoryMediaJavaScriptInterface(Activity activity) {
			mActivity = activity;
		}

		/**
		 * Without this annotation, the web view does not expose the method to JavaScript on API 17
		 * and later.
		 */
		@JavascriptInterface
		public void showLargerImage() {
			// Checked again at tap time against the current story's data.
			if (pageData.get("media:hires") != null) {
				mActivity.sendBroadcast(new Intent(Globals.SHOW_LARGER_IMAGE));
			}
		}
	}
}
