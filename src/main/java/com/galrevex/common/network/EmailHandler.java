/*
 * Opens a send chooser for email. Every entry point builds the same ACTION_SEND intent through
 * emailIntent and starts it from Globals.mActivity. emailStory fills the subject and body from
 * StoryPage.pageData and puts the prefix set by setEmailPrefix before the subject.
 */
package com.galrevex.common.network;

import android.content.Intent;
import android.net.Uri;

import com.galrevex.common.Globals;
import com.galrevex.common.windows.StoryPage;

/**
 * Emails go out through the user's own mail app, chosen from a chooser titled with the label.
 */
public class EmailHandler {
	private static String emailPrefix = "";

	public static void setEmailPrefix(String prefix) {
		emailPrefix = prefix;
	}

	public static void emailStory() {
		// Prefers share_link and falls back to the story's plain link when share_link is missing.
		Object link = StoryPage.pageData.get("share_link") != null ? StoryPage.pageData.get("share_link") : StoryPage.pageData.get("link");
		// An empty recipient array leaves the To field for the user to fill in.
		email_Label_To_Subject_Text("Email this story", new String[] {}, emailPrefix + StoryPage.pageData.get("title"), StoryPage.pageData.get("title") + "\n" + link);
	}

	public static void email_Label_To_Subject_Text(String label, String[] to, String subject, String text) {
		Globals.mActivity.startActivity(Intent.createChooser(emailIntent(to, subject, text), label));
	}

	public static void email_Label_To_Subject_Text_AttachmentUri(String label, String[] to, String subject, String text, Uri attachment) {
		Intent intent = emailIntent(to, subject, text);
		intent.putExtra(Intent.EXTRA_STREAM, attachment);
		Globals.mActivity.startActivity(Intent.createChooser(intent, label));
	}

	private static Intent emailIntent(String[] to, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// With this type, the chooser offers apps that handle mail messages.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
}
