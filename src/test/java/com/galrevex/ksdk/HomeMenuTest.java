/*
 * Drives the home screen's options menu and the report page in the launched app, checking which
 * intents each choice starts, which hits the local log records and what page stack or orientation
 * it leaves. Each test launches with the station bootstrap URL saved and waits for the menu page
 * first. The helpers read the next started intent and find report buttons by their labels.
 */
package com.galrevex.ksdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrevex.common.windows.HomePage;
import com.galrevex.common.windows.PageManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeMenuTest extends AppTest {
	/**
	 * Robolectric's getNextStartedActivity removes the intent it returns, so each call yields the
	 * next one started, and a second call for the same click gets something else.
	 */
	Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Casts every child of the report layout to Button and returns the first whose text equals the
	 * label exactly, or null if none matches.
	 */
	Button button(String text) {
		ViewGroup buttons = view(R.id.myreportpagelayout);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (((Button) buttons.getChildAt(i)).getText().equals(text)) {
				return (Button) buttons.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void theStationsItemsOpenMenusAndTheBrowser() throws Exception {
		launch(STATION, R.layout.menupage);
		Menu menu = menu();
		for (int guid = 1; guid <= 5; guid++) {
			assertNotNull(menu.findItem(guid).getIcon());
		}
		assertEquals("Traffic", menu.findItem(-14).getSubMenu().findItem(6).getTitle());
		// The next menu() is built after the icon is removed from the shared HomePage.items, so
		// the menu must read icons from that list each time it is prepared.
		HomePage.items.elementAt(0).remove("icon");
		assertNull(menu().findItem(1).getIcon());
		// Only the part of the log after this snapshot is searched, which assumes the log only
		// ever grows.
		String hits = log();
		shadowOf(activity).clickMenuItem(5);
		assertEquals("http://ksdk.example/", started().getDataString());
		assertTrue(Start.await(() -> log().substring(hits.length()).contains("page=website")));
		shadowOf(activity).clickMenuItem(3);
		// This item pushes a page, so the stack goes from 1 to 2.
		assertTrue(Start.await(() -> PageManager.getStackSize() == 2));
	}

	@Test
	public void myReportSendsTheNewsroomPhotosVideosAndEmail() throws Exception {
		// Telephony is reported before launch, and the test later relies on finding the Call
		// Newsroom button.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		launch(STATION, R.layout.menupage);
		shadowOf(activity).clickMenuItem(4);
		// The switch is checked with no wait, so it must happen during the click.
		assertEquals(R.layout.myreportpage, ScreenManager.getCurrentScreenId());
		assertEquals("My Report", ((TextView) view(R.id.myreportpage_title)).getText().toString());
		assertTrue(Start.await(() -> log().endsWith("page=ureport")));

		button("Record Video").performClick();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started().getAction());
		button("Take Photo").performClick();
		Uri photo = started().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture intent names its output file in advance, for example a path ending in
		// KSDK/ksdk_report_42.jpg.
		assertTrue(photo.getPath(), photo.getPath().matches(".*/KSDK/ksdk_report_\\d+\\.jpg"));
		// The result comes back with no data intent, so the wrapped email must attach the Uri the
		// app chose itself. The started intent is a chooser, with the email inside EXTRA_INTENT.
		shadowOf(activity).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
		Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(photo, email.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("newsroom@ksdk.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("My Report", email.getStringExtra(Intent.EXTRA_SUBJECT));

		button("Select a saved Image").performClick();
		Intent pick = started();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri saved = Uri.parse("content://media/external/images/media/7");
		// For a pick, the attachment comes from the result's data instead.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(saved));
		assertEquals(saved, ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
		button("Select a saved Video").performClick();
		assertEquals("video/*", started().getType());
		button("Send Email").performClick();
		assertEquals("newsroom@ksdk.example", ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		button("Call Newsroom").performClick();
		assertEquals("tel:314-555-0100", started().getDataString());
	}

	@Test
	public void theOrientationChoiceIsSavedAndApplied() throws Exception {
		launch(STATION, R.layout.menupage);
		shadowOf(activity).clickMenuItem(-13);
		// The spinner is built at runtime as the first child of its layout, so it is found again
		// after each visit.
		Spinner spinner = (Spinner) ((ViewGroup) view(R.id.settingspage_spinner_layout)).getChildAt(0);
		assertEquals(0, spinner.getSelectedItemPosition());
		spinner.setSelection(1);
		assertTrue(Start.await(() -> activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
		// Orientation is reset by hand before item 1 is opened, so the second wait proves the
		// saved choice is applied again on navigation, not only when the spinner changes.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		shadowOf(activity).clickMenuItem(1);
		assertTrue(Start.await(() -> activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
		shadowOf(activity).clickMenuItem(-13);
		spinner = (Spinner) ((ViewGroup) view(R.id.settingspage_spinner_layout)).getChildAt(0);
		// The settings page reopens at the saved position.
		assertEquals(1, spinner.getSelectedItemPosition());
		spinner.setSelection(0);
		assertTrue(Start.await(() -> activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
	}

	@Test
	public void aboutShowsTheVersionProviderAndSections() throws Exception {
		launch(STATION, R.layout.menupage);
		shadowOf(activity).clickMenuItem(-12);
		waitFor(R.layout.aboutpage);
		// shown() joins visible texts in view order, so this checks the section order as well as
		// the content.
		assertTrue(shown(), shown().startsWith("Version\n1.0\nCurrent News Provider\nKSDK 5 News\nContact Us\nEmail the newsroom\nSend us an email\nNewsroom hours\nLegal\nPrivacy\n"));
		ViewGroup content = view(R.id.aboutpagecontent);
		// Child 5 is the email entry and child 6 the hours entry, which opens an alert.
		content.getChildAt(5).performClick();
		Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("newsroom@station.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hello,\nI have a news tip:", email.getStringExtra(Intent.EXTRA_TEXT));
		content.getChildAt(6).performClick();
		assertEquals("The newsroom is open every day,\nfrom 5 AM to midnight.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void exitClosesTheAppAndTheNextLaunchStartsFresh() throws Exception {
		launch(STATION, R.layout.menupage);
		shadowOf(activity).clickMenuItem(-15);
		// Idling the main looper runs the finish that the exit item posted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		String hits = log();
		launch(STATION, R.layout.menupage);
		// After the first activity is destroyed, a new bootstrap hit must appear, so exit leaves
		// no loaded state for the next launch to reuse.
		assertTrue(Start.await(() -> log().substring(hits.length()).contains("page=bootstrap")));
	}
}
