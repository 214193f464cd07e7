/*
 * Covers choosing a news provider: searching cities, listing stations, finding stations from the
 * device location, the question asked at launch when the device has moved away from the saved
 * place, and the More menu entry. Location comes from Robolectric's LocationManager with both
 * location permissions granted. The saved provider and coordinates are written to the "KSDK"
 * preferences, and each launch starts afresh through fresh().
 */
package com.galrevex.ksdk;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevex.common.Globals;
import com.galrevex.common.windows.HomePage;
import com.galrevex.common.windows.SelectProviderPage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProviderTest extends AppTest {
	/**
	 * Sets the network provider's last known location, which the app reads instead of waiting for
	 * a fix.
	 */
	void locate(double latitude, double longitude) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	/**
	 * Compares array references, so it relies on each search assigning a new provider_cities
	 * array.
	 */
	void search(String text) throws Exception {
		String[] before = SelectProviderPage.provider_cities;
		((EditText) view(R.id.search_edittext)).setText(text);
		assertTrue(Start.await(() -> SelectProviderPage.provider_cities != before));
	}

	/**
	 * Station logos arrive after the list does, so this waits until the first row's logo is a
	 * Bitmap.
	 */
	ListView stations() throws Exception {
		waitFor(R.layout.selectproviderstationpage);
		assertTrue(Start.await(() -> SelectProviderPage.provider_stations.get(0).get("logo") instanceof Bitmap));
		return view(R.id.station_list);
	}

	String firstStation() throws Exception {
		ListView stations = stations();
		return text(stations.getAdapter().getView(0, null, stations), R.id.text_station);
	}

	String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	void tapCity(String text) throws Exception {
		search(text);
		ListView cities = view(R.id.citylist);
		cities.performItemClick(cities.getAdapter().getView(0, null, cities), 0, 0);
	}

	@Test
	public void aFirstLaunchSearchesCitiesAndChoosesAStation() throws Exception {
		// No provider is saved, so the app opens on the city search with its help hint.
		launch(null, R.layout.selectprovidercitypage);
		assertEquals(activity.getString(R.string.MNP_Help_Text), ((TextView) view(R.id.hintview)).getText().toString());
		search("zzzz");
		assertEquals(0, ((ListView) view(R.id.citylist)).getCount());
		search("Phoe");
		ListView cities = view(R.id.citylist);
		assertEquals(1, cities.getCount());
		View row = cities.getAdapter().getView(0, null, cities);
		assertEquals("85001 Phoenix, AZ", text(row, R.id.zipcode) + " " + text(row, R.id.city_state));
		((EditText) view(R.id.search_edittext)).setText("");
		assertEquals(View.VISIBLE, view(R.id.hintview).getVisibility());
		assertEquals(View.GONE, cities.getVisibility());

		tapCity("Mesa");
		ListView stations = stations();
		row = stations.getAdapter().getView(0, null, stations);
		assertEquals("KCCC 12 News Phoenix, AZ", text(row, R.id.text_station) + " " + text(row, R.id.text_location));
		assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
		back();
		waitFor(R.layout.selectprovidercitypage);

		// This search finds a city with two stations, and choosing the second one records its name
		// and opens that station's menu.
		tapCity("Belle");
		stations = stations();
		assertEquals(2, stations.getCount());
		stations.performItemClick(null, 1, 1);
		waitFor(R.layout.menupage);
		assertEquals("KBBB 11 News", HomePage.affl_info.get("affl_name"));

		controller.pause().stop().destroy();
		fresh();
		// Nothing is passed to this launch, yet the home feed link points at the chosen station,
		// so the choice was saved.
		launch(null, R.layout.menupage);
		assertEquals("http://localhost:8642/feeds/kbbb/home.xml", HomePage.link);
	}

	@Test
	public void theCompassFindsTheNearestStationsOrSaysTheLocationIsUnknown() throws Exception {
		locate(39.7, -105.1);
		launch(null, R.layout.selectprovidercitypage);
		// The compass lists stations near the device location. At 0, 0 the page shows gps_error
		// instead.
		view(R.id.compass_button).performClick();
		assertEquals("KDDD 9 News", firstStation());

		locate(0, 0);
		launch(null, R.layout.selectprovidercitypage);
		view(R.id.compass_button).performClick();
		assertEquals(View.VISIBLE, view(R.id.gps_error).getVisibility());
	}

	/**
	 * Writes the saved coordinates, relaunches without waiting for a screen, then waits for either
	 * a question dialog or the menu page. The wait's result is ignored, so null means no question
	 * was asked.
	 */
	AlertDialog movedFrom(String latitude, String longitude) throws Exception {
		ShadowDialog.reset();
		activity = null;
		RuntimeEnvironment.getApplication().getSharedPreferences("KSDK", Context.MODE_PRIVATE).edit().putString("saved_latitude", latitude).putString("saved_longitude", longitude).commit();
		fresh();
		launch(STATION, 0);
		Start.await(() -> asked() != null || ScreenManager.getCurrentScreenId() == R.layout.menupage);
		return asked();
	}

	static AlertDialog asked() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// ProgressDialog is a subclass of AlertDialog, so it is excluded to keep the loading
			// dialog from passing for the question.
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	@Test
	public void movingFarOrAnUnknownPlaceAsksForANewProvider() throws Exception {
		locate(38.63, -90.2);
		assertNull(movedFrom("38.63", "-90.2"));
		// At 38.63° latitude, 2.8° of longitude is about 2.8 × 111.3 × cos 38.63° ≈ 243 km, which
		// is enough to ask. Staying at the same point is not.
		locate(38.63, -93.0);
		assertNotNull(movedFrom("38.63", "-90.2"));
		locate(33.45, -112.07);
		// Declining keeps the saved provider. Accepting opens the station list for the new place.
		movedFrom("38.63", "-90.2").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(R.layout.menupage);
		assertEquals("KSDK 5 News", HomePage.affl_info.get("affl_name"));

		movedFrom("38.63", "-90.2").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("KCCC 12 News", firstStation());

		locate(0, 0);
		// With an unknown place, accepting leads to the city search instead of a station list.
		movedFrom("0", "0").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(R.layout.selectprovidercitypage);

		// A comma as the decimal separator
		Locale.setDefault(Locale.GERMANY);
		// Under this locale, the dotted saved strings must still be read as the same place, so no
		// question appears.
		locate(38.63, -90.2);
		assertNull(movedFrom("38.63", "-90.2"));
		Locale.setDefault(Locale.US);
	}

	@Test
	public void moreOffersSelectNewsProviderOnlyWithMultipleProviders() throws Exception {
		launch(STATION, R.layout.menupage);
		// The static Globals.multipleProviders is read each time menu() prepares a new menu.
		Globals.multipleProviders = false;
		assertNull(menu().findItem(-16));
		Globals.multipleProviders = true;
		assertNotNull(menu().findItem(-16));
		shadowOf(activity).clickMenuItem(-16);
		assertEquals(R.layout.selectprovidercitypage, ScreenManager.getCurrentScreenId());
	}
}
