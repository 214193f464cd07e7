/*
 * Stores the news provider bootstrap URL and saved coordinates in the activity's private
 * SharedPreferences, and reads the device's last known network location.
 * Globals.news_provider_bootstrap_url mirrors the stored URL. Coordinates are passed around as
 * strings, with "1" as the fallback.
 */
package com.galrevex.common.windows;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.location.LocationManager;

import com.galrevex.common.Globals;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class SelectProviderPage {
	private static Activity mActivity = null;
	private static SharedPreferences prefs;

	public static void setActivity(Activity activity) {
		mActivity = activity;
		// The preferences are private to this activity. Every other method here uses prefs, so
		// setActivity must run first.
		prefs = mActivity.getPreferences(Context.MODE_PRIVATE);

	}

	public static String[] provider_cities = new String[] {};
	public static String searchCityString = "";

	public static ArrayList<Hashtable<String, Object>> provider_stations = new ArrayList<Hashtable<String, Object>>();

	/**
	 * Updates the in-memory copy and the stored value together; commit writes synchronously, and
	 * its boolean result is ignored.
	 */
	public static void setBootstrapUrl(String bootstrap_url) {
		// store
		Globals.news_provider_bootstrap_url = bootstrap_url;
		Editor editor = prefs.edit();
		editor.putString("news_provider_bootstrap_url",
				bootstrap_url);
		editor.commit();
		
	}

	/**
	 * A stored value replaces the Globals default; otherwise the current Globals value is written,
	 * so later launches take the first branch.
	 */
	public static void loadBootstrapUrl() {
		
		if (prefs.contains("news_provider_bootstrap_url")) {
			Globals.news_provider_bootstrap_url = prefs.getString(
					"news_provider_bootstrap_url",
					Globals.news_provider_bootstrap_url);
		} else {
			Editor editor = prefs.edit();
			editor.putString("news_provider_bootstrap_url",
					Globals.news_provider_bootstrap_url);
			editor.commit();
		}
		
	}
	
	/**
	 * Each save commits on its own, so saving a longitude and a latitude makes two separate disk
	 * writes.
	 */
	public static void saveLongitude(String longitude) {
		Editor editor = prefs.edit();
		editor.putString("saved_longitude", longitude);
		editor.commit();
	}
	public static void saveLatitude(String latitude) {
		Editor editor = prefs.edit();
		editor.putString("saved_latitude", latitude);
		editor.commit();
	}
	
	/**
	 * Falls back to "1", the same fallback as getCurrentLongitude, so a stored "1" looks the same
	 * as nothing saved.
	 */
	public static String getLastLongitude() {
		return prefs.getString("saved_longitude", "1");
	}
	public static String getLastLatitude() {
		return prefs.getString("saved_latitude", "1");
	}

	//returns longitude if known, otherwise returns "1"
	public static String getCurrentLongitude()
	{
		// Keeps at most two decimals and drops trailing zeros: -122.4194 gives "-122.42" and 1
		// gives "1". The decimal separator is a point in every locale, as Double.parseDouble reads it.
		DecimalFormat df = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US));
		
		// Stays 1 if any step throws, for example a NullPointerException when there is no last fix
		// or a SecurityException without location permission.
		double longitude = 1;

		try {

			// Acquire a reference to the system Location Manager
			LocationManager locationManager = (LocationManager) mActivity
					.getSystemService(Context.LOCATION_SERVICE);

			// Reads the cached network fix only and requests no new update, so the fix may be old.
			Location myLocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			longitude = myLocation.getLongitude();
			myLocation.getLatitude();


		} catch (Exception e) {

			longitude = 1;
		}
		return df.format(longitude);
	}
	
	
	
	
	
	/**
	 * Mirrors getCurrentLongitude for latitude: 37.7749 formats to "37.77", and the fallback gives
	 * "1".
	 */
	public static String getCurrentLatitude()
	{
		DecimalFormat df = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US));
		
		double latitude = 1;

		try {

			// Acquire a reference to the system Location Manager
			LocationManager locationManager = (LocationManager) mActivity
					.getSystemService(Context.LOCATION_SERVICE);

			Location myLocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			myLocation.getLongitude();
			latitude = myLocation.getLatitude();


		} catch (Exception e) {

			latitude = 1;
		}
		return df.format(latitude);
	}

	

	

}
