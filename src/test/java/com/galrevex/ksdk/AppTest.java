package com.galrevex.ksdk;

import android.content.Context;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.robolectric.RuntimeEnvironment;

import com.galrevex.common.windows.PageManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertTrue;

/** Launches KSDK as Android would, against the stand-in; each test starts the app afresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String STATION = "http://localhost:8642/feeds/ksdk/bootstrap.xml";
	ActivityController<KSDK> controller;
	KSDK activity;

	@Before
	public void fresh() throws Exception {
		Start.startServer();
		// These values are static and outlive an activity, so they are reset before every test.
		KSDK.freshLaunch = true;
		PageManager.clearPageStack();
	}

	/** Launches with the provider saved (null: none saved) and waits for the given screen (0: none). */
	KSDK launch(String bootstrapUrl, int screen) throws Exception {
		if (bootstrapUrl != null) {
			// commit() writes at once, so the value is saved before the activity below reads it.
			RuntimeEnvironment.getApplication().getSharedPreferences("KSDK", Context.MODE_PRIVATE).edit().putString("news_provider_bootstrap_url", bootstrapUrl).commit();
		}
		// setup() runs create, start, post-create, resume and visible, so the activity is on
		// screen when it returns.
		controller = Robolectric.buildActivity(KSDK.class).setup();
		activity = controller.get();
		if (screen != 0) {
			waitFor(screen);
		}
		return activity;
	}

	void waitFor(int screen) throws Exception {
		assertTrue("screen " + screen, Start.await(() -> ScreenManager.getCurrentScreenId() == screen));
	}

	/** What the stand-in recorded: stats hits and SMS posts. */
	static String log() {
		// With the \A delimiter, next() returns the whole stream; an empty log has no token, hence
		// "".
		try (Scanner s = new Scanner(new URL("http://localhost:8642/log").openStream()).useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps the item at position in the menu list and waits for the screen it opens. */
	void tap(int position, int screen) throws Exception {
		ListView list = view(R.id.story_list);
		// No row view is passed; the position also serves as the row id.
		list.performItemClick(null, position, position);
		waitFor(screen);
	}

	void back() {
		// Both key down and key up are sent, as a real press would send them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The options menu as KSDK prepares it for the current screen. */
	Menu menu() {
		// The PopupMenu only supplies an empty Menu for KSDK to fill.
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	String shown() {
		StringBuilder out = new StringBuilder();
		Start.texts(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	<T extends View> T view(int id) {
		return activity.findViewById(id);
	}
}
