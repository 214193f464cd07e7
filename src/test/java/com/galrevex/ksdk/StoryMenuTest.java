/*
 * Exercises the story screen's options menu: moving to the previous or next story and reloading,
 * choosing a text size that persists, and sharing a story by email, web link, status post and SMS.
 * The shares are checked through the intents they start, with the share activities built from
 * those intents. The SMS send is confirmed in the local log.
 */
package com.galrevex.ksdk;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galrevex.common.network.SMSPostActivity;
import com.galrevex.common.windows.StoryPage;
import com.opp.simpletwitteractivity.SimpleTwitterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StoryMenuTest extends AppTest {
	/**
	 * Waits for a new pageData object, so it relies on each story change or reload building a
	 * fresh table.
	 */
	void choose(int item) throws Exception {
		Object story = StoryPage.pageData;
		shadowOf(activity).clickMenuItem(item);
		assertTrue(Start.await(() -> StoryPage.pageData != story && ScreenManager.getCurrentScreenId() == R.layout.story));
	}

	@Test
	public void previousAndNextMoveAmongTheMenusStoriesAndStopAtTheEnds() throws Exception {
		launch(STATION, R.layout.menupage);
		tap(0, R.layout.story);
		// On the first story, previous is disabled and next is enabled. On the last story, next is
		// disabled and -47 is absent.
		assertFalse(menu().findItem(-45).isEnabled());
		assertTrue(menu().findItem(-46).isEnabled());
		choose(-46);
		assertEquals("Bridge closed for repairs this weekend", StoryPage.pageData.get("title"));
		assertTrue(menu().findItem(-45).isEnabled());
		choose(-46);
		assertEquals("Food drive sets a record", StoryPage.pageData.get("title"));
		assertFalse(menu().findItem(-46).isEnabled());
		assertNull(menu().findItem(-47));
		choose(-45);
		// Back on the middle story, the index is 1 counting from zero.
		assertEquals(1, StoryPage.currentStory);
		String hits = log();
		// -48 reloads the current story and logs a hit for it. Index 1 gives page=story2, counting
		// from one.
		choose(-48);
		assertEquals("Bridge closed for repairs this weekend", StoryPage.pageData.get("title"));
		assertTrue(Start.await(() -> log().length() > hits.length() && log().endsWith("page=story2")));
	}

	@Test
	public void theChosenFontIsSavedAndShown() throws Exception {
		launch(STATION, R.layout.menupage);
		tap(0, R.layout.story);
		shadowOf(activity).clickMenuItem(-49);
		// List item 4 sets LARGEST. The static is then reset and reloaded, which proves the size
		// was stored and not just held in memory.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertTrue(Start.await(() -> ((WebView) view(R.id.story_webview)).getSettings().getTextSize() == WebSettings.TextSize.LARGEST));
		StoryPage.webviewTextSize = WebSettings.TextSize.NORMAL;
		StoryPage.loadFontPreference();
		assertEquals(WebSettings.TextSize.LARGEST, StoryPage.webviewTextSize);
	}

	@Test
	public void aStoryIsSharedByEmailFacebookTwitterAndSms() throws Exception {
		// With telephony reported, the share menu includes the SMS item.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		launch(STATION, R.layout.menupage);
		tap(0, R.layout.story);
		assertNotNull(menu().findItem(-63));

		shadowOf(activity).clickMenuItem(-60);
		Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The subject is the station prefix plus the title, and the body carries the story's link.
		assertEquals("KSDK: City council passes the new budget", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("http://ksdk.example/story/1"));

		shadowOf(activity).clickMenuItem(-61);
		// The web share passes the story URL in the u query parameter.
		assertEquals("http://ksdk.example/story/1", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("u"));

		shadowOf(activity).clickMenuItem(-62);
		Intent tweet = shadowOf(activity).getNextStartedActivity();
		// The status is the same text the SMS sends, and SimpleTwitterActivity shows it unchanged.
		assertEquals("From KSDK: City council passes the new budget http://ksdk.example/story/1", tweet.getStringExtra("twitter_status"));
		SimpleTwitterActivity twitter = Robolectric.buildActivity(SimpleTwitterActivity.class, tweet).setup().get();
		assertEquals(tweet.getStringExtra("twitter_status"), ((TextView) twitter.findViewById(R.id.tweet_textview)).getText().toString());

		shadowOf(activity).clickMenuItem(-63);
		SMSPostActivity sms = Robolectric.buildActivity(SMSPostActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// The SMS form's child 0 is the number field and child 1 the send button.
		android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) sms.findViewById(android.R.id.content)).getChildAt(0);
		String before = log();
		form.getChildAt(1).performClick();
		// With an empty number, sending only shows a toast and the form stays open.
		assertEquals("Please enter a phone number", ShadowToast.getTextOfLatestToast());
		((EditText) form.getChildAt(0)).setText("3145550123");
		form.getChildAt(1).performClick();
		assertTrue(Start.await(sms::isFinishing));
		// A successful send appends exactly one log line made of the number and the status text.
		assertEquals(before + "\nsms 3145550123 From KSDK: City council passes the new budget http://ksdk.example/story/1", log());
	}
}
