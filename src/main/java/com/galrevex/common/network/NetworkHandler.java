/*
 * One shared handler loads every feed and picture over HTTP. makeRequest shows a progress bar,
 * runs process for the numbered request type on a background thread, then records the type and
 * either the error text or the stats url on the main thread before broadcasting. process parses
 * XML into nested hashes with parseFeed and stores results in the pages' static fields, where
 * receivers read them. setContext must come before makeRequest, because broadcasts and bitmap
 * resources use that context. Every download goes through open, which adds the bundle and client
 * headers and throws for any status but 200.
 */
package com.galrevex.common.network;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Xml;

import com.galrevex.common.Globals;
import com.galrevex.common.windows.AboutPage;
import com.galrevex.common.windows.AnimationPage;
import com.galrevex.common.windows.HomePage;
import com.galrevex.common.windows.ImagePage;
import com.galrevex.common.windows.MenuPage;
import com.galrevex.common.windows.PageManager;
import com.galrevex.common.windows.SelectProviderPage;
import com.galrevex.common.windows.StoryPage;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs each request off the main thread, keeps what it loaded in the pages' static state and ends
 * with a broadcast: NETWORK_REQUEST_COMPLETE (SELECT_NEWS_PROVIDER for the market check, 15) or
 * NETWORK_REQUEST_ERROR. Feeds are XML: each element is a key of its hash, each item element a hash
 * of its own in "items".
 */
public class NetworkHandler {
	public static String Market_URL = "";
	/**
	 * Base of the city search in request 12, which appends "?city=" and the encoded name.
	 */
	public static String Lookup_URL = "";
	public static Hashtable<String, Object> weatherMenuItemHash = null;
	/**
	 * A copy of the home feed item whose link is the feed's link; request 4 clones it as the new
	 * menu's page data, so request 0 must have run first.
	 */
	public static Hashtable<String, Object> selectedMenuItemHash = null;

	private static NetworkHandler mInstance = null;
	private Context mContext;
	/**
	 * -1 until the first request finishes, then the type of the latest one, on success or error.
	 */
	private int requestToProcess = -1;
	private String lastError = "";
	/**
	 * Set only by a load that returned a stats url, and emptied by hitStatsURL.
	 */
	private String statsUrl = null;

	public static NetworkHandler getInstance() {
		if (mInstance == null) {
			mInstance = new NetworkHandler();
		}
		return mInstance;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public int getRequestToProcess() {
		return requestToProcess;
	}

	public String getLastError() {
		return lastError;
	}

	public void setStatsUrl(String url) {
		statsUrl = url;
	}

	/**
	 * Hits the stats url of what was last loaded or set, once.
	 */
	public void hitStatsURL() {
		final String url = statsUrl;
		// Taken and cleared before the thread starts, so a second call before the hit ends does
		// not repeat it.
		statsUrl = null;
		if (url != null) {
			// A plain thread keeps the network off the main thread; a failed hit is only printed.
			new Thread() {
				public void run() {
					try {
						hitUrl(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	public void makeRequest(final int type, final String url) {
		mContext.sendBroadcast(new Intent(Globals.START_PROGRESSBAR));
		new AsyncTask<Void, Void, Exception>() {
			// Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
			// background work.
			String loadedStatsUrl;

			@Override
			protected Exception doInBackground(Void... params) {
				try {
					loadedStatsUrl = process(type, url);
					return null;
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Exception error) {
				// Set on errors too, so a receiver of NETWORK_REQUEST_ERROR can tell which request
				// failed.
				requestToProcess = type;
				if (error != null) {
					// Some exceptions carry no message, and toString still gives at least the
					// class name.
					lastError = error.getMessage() != null ? error.getMessage() : error.toString();
					mContext.sendBroadcast(new Intent(Globals.NETWORK_REQUEST_ERROR));
					return;
				}
				// A request that returns no stats url keeps the earlier one.
				if (loadedStatsUrl != null) {
					statsUrl = loadedStatsUrl;
				}
				// Type 15, the market check, answers with its own broadcast instead of
				// NETWORK_REQUEST_COMPLETE.
				mContext.sendBroadcast(new Intent(type == 15 ? Globals.SELECT_NEWS_PROVIDER : Globals.NETWORK_REQUEST_COMPLETE));
				// The icon loads follow a request whose dialog KSDK closed, and KSDK leaves theirs open
				if (type == 2 || type == 14) {
					mContext.sendBroadcast(new Intent(Globals.STOP_PROGRESSBAR));
				}
			}
		}.execute();
	}

	/**
	 * Loads what the request type asks for; returns the stats url of what it loaded.
	 */
	private String process(int type, String url) throws Exception {
		// An unlisted type loads nothing, returns null and still broadcasts completion.
		switch (type) {
			case 0: {
				Hashtable<String, Object> feed = parseFeed(hitUrl(url));
				HomePage.affl_info = feed;
				HomePage.items = items(feed);
				HomePage.link = (String) feed.get("link");
				HomePage.temp_f = (String) feed.get("temp_f");
				HomePage.sms_share_url = (String) feed.get("sms_share_url");
				// The five pictures load one after another; each is null if it can't be had.
				HomePage.banner = getBitmapFromURL((String) feed.get("banner"));
				HomePage.icon = getBitmapFromURL((String) feed.get("weather_icon"));
				HomePage.folder = getBitmapFromURL((String) feed.get("folder"));
				HomePage.video = getBitmapFromURL((String) feed.get("video"));
				HomePage.content = getBitmapFromURL((String) feed.get("content"));
				selectedMenuItemHash = itemWithLink(HomePage.items, HomePage.link);
				weatherMenuItemHash = itemWithLink(HomePage.items, (String) feed.get("weather_link"));
				return (String) feed.get("stats_url");
			}
			case 2:
				// The current page must be a MenuPage; its own item hashes get their icons in
				// place.
				loadIcons(((MenuPage) PageManager.getCurrentPage()).items, "icon");
				return null;
			case 3:
				// The story is the feed's first item; a feed with no items throws here and is
				// reported as an error.
				StoryPage.pageData = items(parseFeed(hitUrl(url))).elementAt(0);
				loadAd(StoryPage.pageData, "story:");
				return (String) StoryPage.pageData.get("stats_url");
			case 4: {
				Hashtable<String, Object> feed = parseFeed(hitUrl(url));
				// The item is cloned so that the ad keys loadAd adds stay off the home item; the
				// clone is shallow.
				Hashtable<String, Object> pageData = (Hashtable<String, Object>) selectedMenuItemHash.clone();
				loadAd(pageData, "menu:");
				// pushPage replaces the top page instead when it shows the same link.
				PageManager.pushPage(new MenuPage(pageData, items(feed)));
				return (String) feed.get("stats_url");
			}
			case 7: {
				// The page shows no picture when it can't be had
				Bitmap picture = getBitmapFromURL((String) ImagePage.pageData.get("media:content"));
				if (picture != null) {
					ImagePage.pageData.put("image:content", picture);
				}
				loadAd(ImagePage.pageData, "image:");
				return (String) ImagePage.pageData.get("stats_url");
			}
			case 8: {
				// The animation's link gives a feed whose items each name one frame picture.
				Vector<Hashtable<String, Object>> frames = items(parseFeed(hitUrl((String) AnimationPage.pageData.get("link"))));
				AnimationDrawable movie = new AnimationDrawable();
				for (int i = 0; i < frames.size(); i++) {
					Bitmap frame = getBitmapFromURL((String) frames.elementAt(i).get("media:content"));
					// The still picture is the first frame, and only when that frame loaded.
					if (i == 0 && frame != null) {
						AnimationPage.pageData.put("animation:content2", frame);
					}
					// Each frame lasts 1000 / frameRate milliseconds in integer division: a rate
					// of 1 gives 1000 ms, a rate of 3 gives 333 ms.
					movie.addFrame(new BitmapDrawable(mContext.getResources(), frame), 1000 / AnimationPage.frameRate);
				}
				AnimationPage.pageData.put("animation:content", movie);
				loadAd(AnimationPage.pageData, "animation:");
				return (String) AnimationPage.pageData.get("stats_url");
			}
			case 9: {
				Hashtable<String, Object> feed = parseFeed(hitUrl(url));
				AboutPage.items = items(feed);
				return (String) feed.get("stats_url");
			}
			case 12: {
				// URLEncoder form-encodes the name, so "San Jose" becomes "San+Jose".
				Vector<Hashtable<String, Object>> cities = items(parseFeed(hitUrl(Lookup_URL + "?city=" + URLEncoder.encode(SelectProviderPage.searchCityString, "UTF-8"))));
				String[] provider_cities = new String[cities.size()];
				for (int i = 0; i < cities.size(); i++) {
					Hashtable<String, Object> city = cities.elementAt(i);
					// The zip code, then "###", then the label, as in "95112###San Jose, CA".
					provider_cities[i] = city.get("zipcode") + "###" + city.get("city") + ", " + city.get("state");
				}
				SelectProviderPage.provider_cities = provider_cities;
				return null;
			}
			case 13:
				SelectProviderPage.provider_stations = new ArrayList<Hashtable<String, Object>>(items(parseFeed(hitUrl(url))));
				return null;
			case 14:
				// Works on the stations that request 13 stored, so it must follow that request.
				loadIcons(SelectProviderPage.provider_stations, "logo");
				return null;
			case 15:
				// Only the answer's status counts: a failure gives an error broadcast instead of
				// SELECT_NEWS_PROVIDER, and the body is dropped.
				hitUrl(url);
				return null;
		}
		return null;
	}

	/**
	 * Returns a shallow clone of the first item whose link equals link, or null when none does.
	 */
	private static Hashtable<String, Object> itemWithLink(Vector<Hashtable<String, Object>> items, String link) {
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i).get("link").equals(link)) {
				return (Hashtable<String, Object>) items.elementAt(i).clone();
			}
		}
		return null;
	}

	/**
	 * Replaces each picture's url under key with the picture; an item whose picture can't be had
	 * loses the key, and so shows the default.
	 */
	private void loadIcons(java.util.List<Hashtable<String, Object>> items, String key) {
		for (int i = 0; i < items.size(); i++) {
			Object icon = items.get(i).get(key);
			// Items that already hold a Bitmap are skipped, so a repeated call loads nothing
			// again.
			if (icon instanceof String) {
				Bitmap bitmap = getBitmapFromURL((String) icon);
				if (bitmap != null) {
					items.get(i).put(key, bitmap);
				} else {
					items.get(i).remove(key);
				}
			}
		}
	}

	/**
	 * The ad of a page whose data has an ad_url: its picture and its site, read from the ad's
	 * html. A page shows no ad when it fails.
	 */
	private void loadAd(Hashtable<String, Object> pageData, String prefix) {
		try {
			if (pageData.get("ad_url") != null) {
				String adData = hitUrl((String) pageData.get("ad_url"));
				String siteurl = adData.substring(adData.indexOf("href=\"") + 6, adData.indexOf("\"", adData.indexOf("href=\"") + 7));
				String img = adData.substring(adData.indexOf("src=\"") + 5, adData.indexOf("\"", adData.indexOf("src=\"") + 5));
				// The values come from HTML, so &amp; entities become plain ampersands.
				pageData.put(prefix + "siteurl", siteurl.replaceAll("&amp;", "&"));
				pageData.put(prefix + "adimage", getBitmapFromURL(img.replaceAll("&amp;", "&")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static Vector<Hashtable<String, Object>> items(Hashtable<String, Object> feed) {
		Vector<Hashtable<String, Object>> items = (Vector<Hashtable<String, Object>>) feed.get("items");
		// A feed with no items gives an empty vector, so callers loop without a null check.
		return items != null ? items : new Vector<Hashtable<String, Object>>();
	}

	static Hashtable<String, Object> parseFeed(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// With namespaces off, prefixed names such as media:content stay keys exactly as written.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(new StringReader(xml));
		// Moves to the root element; its children become the returned hash.
		parser.nextTag();
		return parseElement(parser);
	}

	private static Hashtable<String, Object> parseElement(XmlPullParser parser) throws Exception {
		Hashtable<String, Object> hash = new Hashtable<String, Object>();
		Vector<Hashtable<String, Object>> items = new Vector<Hashtable<String, Object>>();
		// Reads child elements until this element's end tag; any child other than an item must
		// hold only text, or nextText throws.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			if (parser.getName().equals("item")) {
				items.add(parseElement(parser));
			} else {
				// A repeated element name overwrites the earlier value.
				hash.put(parser.getName(), parser.nextText().trim());
			}
		}
		// "items" is present only when there is at least one item, a case that items() covers.
		if (items.size() > 0) {
			hash.put("items", items);
		}
		return hash;
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Timeouts in milliseconds: 15 seconds to connect, 30 seconds to read.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("X-BUNDLE-ID", Globals.X_BUNDLE_ID);
		conn.setRequestProperty("X-BUNDLE-VERSION", Globals.X_BUNDLE_VERSION);
		conn.setRequestProperty("CLIENTID", Globals.CLIENTID);
		// getResponseCode sends the request; an answer such as 404 throws, and its message becomes
		// lastError.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("The server answered " + conn.getResponseCode() + " for " + url);
		}
		return conn;
	}

	public String hitUrl(String url) throws IOException {
		InputStream in = open(url).getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// read returns -1 at the end of the stream, which stops the loop.
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		// The body is decoded as UTF-8 whatever charset the server names.
		return body.toString("UTF-8");
	}

	/**
	 * Null when the picture can't be had.
	 */
	public Bitmap getBitmapFromURL(String url) {
		try {
			InputStream in = open(url).getInputStream();
			// decodeStream also returns null for data that is not a picture.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
