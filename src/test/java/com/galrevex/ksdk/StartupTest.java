/*
 * Checks the launch path: the saved provider's bootstrap and home feeds load, the home menu shows
 * logo, weather and story rows, and the local log records one hit per page. Recreating the
 * activity must reuse the loaded page, and a failing feed must surface its HTTP status. The last
 * test checks that the R constants match the ids the runtime resources resolve by name.
 */
package com.galrevex.ksdk;

import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.galrevex.common.network.NetworkHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends AppTest {
	@Test
	public void startsOnTheSavedProvidersHomeMenu() throws Exception {
		String before = log();
		launch(STATION, R.layout.menupage);
		ListView list = view(R.id.story_list);
		// Waits until the handler's getRequestToProcess reads 2 and the latest dialog, a progress
		// dialog, is no longer showing.
		assertTrue(Start.await(() -> NetworkHandler.getInstance().getRequestToProcess() == 2 && !ShadowDialog.getLatestDialog().isShowing()));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertNotNull(((ImageView) view(R.id.station_logo)).getDrawable());
		assertNotNull(((ImageView) view(R.id.weather_icon)).getDrawable());
		assertEquals("72°F", ((TextView) view(R.id.weather_temp_f)).getText().toString());
		assertEquals(8, list.getCount());
		assertTrue(shown().contains("City council passes the new budget\nDec 12, 2026 6:00 PM\n"));
		assertNotNull(((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.icon)).getDrawable());
		assertTrue(Start.await(() -> log().contains("page=home")));
		String hits = log().substring(before.length());
		// Both hits carry the station tag, once for bootstrap and once for home.
		assertTrue(hits, hits.contains("station=ksdk&page=bootstrap") && hits.contains("station=ksdk&page=home"));

		// A rotation shows the same page again without loading anew
		controller.recreate();
		activity = controller.get();
		assertEquals(R.layout.menupage, ScreenManager.getCurrentScreenId());
		assertEquals(8, ((ListView) view(R.id.story_list)).getCount());
		// The pause gives any reload time to reach the log. Equal first and last indexes mean
		// bootstrap was requested only once.
		Thread.sleep(300);
		hits = log().substring(before.length());
		assertEquals(hits.indexOf("page=bootstrap"), hits.lastIndexOf("page=bootstrap"));

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// On the home page, a key-down event alone is enough to finish the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFeedThatFailsShowsTheNetworkError() throws Exception {
		// The app stays on the splash screen while the alert reports the status code and the URL.
		launch("http://localhost:8642/feeds/nosuch/bootstrap.xml", R.layout.stationsplash);
		assertTrue(Start.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("The server answered 404 for http://localhost:8642/feeds/nosuch/bootstrap.xml",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void compiledResourcesKeepRsIds() throws Exception {
		// For every nested R class except those ending in "page", each constant must equal the id
		// that Resources resolves for the same name and type.
		for (Class<?> type : R.class.getClasses()) {
			if (type.getSimpleName().endsWith("page")) {
				continue; // imagepage, storypage, videopage: used by nothing
			}
			for (Field field : type.getFields()) {
				assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null),
						RuntimeEnvironment.getApplication().getResources().getIdentifier(field.getName(), type.getSimpleName(), "com.galrevex.ksdk"));
			}
		}
	}
}
