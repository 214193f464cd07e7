/*
 * Builds two dialogs for an activity. The text size picker writes the chosen size into StoryPage's
 * shared static field and saves it in the activity's private preferences. It then broadcasts
 * RELOAD_STORY so the story is drawn again. The about dialog shows the item that AboutPage's
 * selected section and label point to.
 */
package com.galrevex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebSettings;

import com.galrevex.common.windows.AboutPage;
import com.galrevex.common.windows.StoryPage;

import java.util.Hashtable;

public class PopupManager {
	private static final String[] FONT_LABELS = {"Smallest", "Smaller", "Normal", "Larger", "Largest"};

	public static Dialog createFontSelector(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Text size");
		// The checked row is the current size's ordinal, so FONT_LABELS must follow
		// WebSettings.TextSize's declaration order; picking "Larger", row 3, gives values()[3],
		// LARGER.
		builder.setSingleChoiceItems(FONT_LABELS, StoryPage.webviewTextSize.ordinal(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				StoryPage.webviewTextSize = WebSettings.TextSize.values()[which];
				// The size is saved by its enum name so that StoryPage.loadFontPreference can read
				// it back with valueOf.
				activity.getPreferences(Context.MODE_PRIVATE).edit().putString(StoryPage.FONT_PREFERENCE, StoryPage.webviewTextSize.name()).commit();
				dialog.dismiss();
				activity.sendBroadcast(new Intent(Globals.RELOAD_STORY));
			}
		});
		return builder.create();
	}

	public static Dialog createAboutDialog(Activity activity) {
		// AboutPage.selectedSection and selectedLabel must name an existing item before this is
		// called, since the item's body is read directly.
		Hashtable<String, Object> item = AboutPage.getItemInSectionWithLabel(AboutPage.selectedSection, AboutPage.selectedLabel);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(AboutPage.selectedLabel);
		// The message is plain text, so each <br> tag in the body becomes a line break.
		builder.setMessage(((String) item.get("body")).replaceAll("<br>", "\n"));
		builder.setPositiveButton("OK", null);
		return builder.create();
	}
}
