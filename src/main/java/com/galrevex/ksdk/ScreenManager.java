/*
 * Builds every screen of an Android news app inside one shared Activity and wires its controls.
 * changeScreen records the layout id, sets the content view (a menu-page refresh keeps the current
 * one) and calls the matching layout method. That method fills views from static data held by the
 * page classes and connects clicks to shared ActionListener handlers or NetworkHandler requests.
 * setupMenu, respondToMenuItem, handleBackKey and createDialog all branch on the screen id that
 * changeScreen stored. Ad banners come either from page data or from a background task that
 * fetches markup, extracts a link and an image, and hands both to layoutAdBanner. The activity,
 * current screen, refreshing flag and backPressed flag are static, so every instance shares them.
 */
package com.galrevex.ksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.galrevex.common.ActionListener;
import com.galrevex.common.Globals;
import com.galrevex.common.PopupManager;
import com.galrevex.common.Resources;
import com.galrevex.common.network.EmailHandler;
import com.galrevex.common.network.FacebookHandler;
import com.galrevex.common.network.NetworkHandler;
import com.galrevex.common.network.SMSPostActivity;
import com.galrevex.common.network.TwitterHandler;
import com.galrevex.common.windows.AboutPage;
import com.galrevex.common.windows.AnimationPage;
import com.galrevex.common.windows.HomePage;
import com.galrevex.common.windows.ImagePage;
import com.galrevex.common.windows.MenuPage;
import com.galrevex.common.windows.MyReportPage;
import com.galrevex.common.windows.PageManager;
import com.galrevex.common.windows.SelectProviderPage;
import com.galrevex.common.windows.SettingsPage;
import com.galrevex.common.windows.StoryPage;
import com.galrevex.common.windows.VideoPage;
import com.opp.simpletwitteractivity.SimpleTwitterActivity;

import java.util.ArrayList;
import java.util.Hashtable;

public class ScreenManager {

	/**
	 * Static, so the activity last given to the constructor or setActivity serves every instance
	 * and every listener built here. Listeners read this field when they fire, not when they are
	 * created.
	 */
	private static Activity mActivity;
	/**
	 * Layout resource id last passed to changeScreen. refresh and relaunch redraw this screen, and
	 * the menu and back-key handlers branch on it. It starts at 0, which matches no case in
	 * changeScreen.
	 */
	private static int mCurrentScreen;

	/**
	 * Link opened by the ad banner's click listener. Both layoutAdBanner and the background ad
	 * task write it, and whichever writes last decides where the next click goes.
	 */
	private static String site_url = null;
	
	/**
	 * Marks oldOrientation as not yet recorded. It is kept far from the small non-negative
	 * Configuration orientation values so it cannot be mistaken for one.
	 */
	public static final int SCREEN_ORIENTATION_DUMMY = -5000;
	
	/**
	 * True outside changeScreen. During a changeScreen call it holds that call's isRefreshing
	 * argument, so layout methods can tell a refresh from a fresh show. The value is set back to
	 * true at the end of every changeScreen.
	 */
	public static boolean refreshing = true;
	/**
	 * Set by handleBackKey just before it returns to the menu page. layoutMenuPage then skips
	 * drawing the ad stored in page data, because a fresh ad call has already been started, and
	 * clears the flag so it lasts for one layout only.
	 */
	public static boolean backPressed = false;
	
	/**
	 * Menu item ids for fixed actions are negative. respondToMenuItem treats any positive id as a
	 * content guid, so these must stay at or below zero.
	 */
	public static final int MENU_ITEM_MORE = -14;
	private static final int MENU_ITEM_ABOUT = -12;
	public static final int MENU_ITEM_EXIT = -15;
	private static final int MENU_ITEM_SETTINGS = -13;
	public static final int MENU_ITEM_SELECT_PROVIDER = -16;
	
	/**
	 * Options-menu ids used only on the story screen. They are handled in the non-positive branch
	 * of respondToMenuItem.
	 */
	private static final int STORY_ITEM_PREVIOUS = -45;
	private static final int STORY_ITEM_NEXT = -46;
	private static final int STORY_ITEM_SHARE = -47;
	private static final int STORY_ITEM_REFRESH = -48;
	private static final int STORY_ITEM_FONT = -49;
	
	/**
	 * Ids for the entries in the story Share submenu.
	 */
	private static final int SHARE_ITEM_EMAIL = -60;
	private static final int SHARE_ITEM_FACEBOOK = -61;
	private static final int SHARE_ITEM_TWITTER = -62;
	private static final int SHARE_ITEM_SMS = -63;
	
	/**
	 * Frame animation shown in the animation container. layoutAnimationPage sets it, and the
	 * Animate button's listener starts and stops it.
	 */
	AnimationDrawable mMovie = null;
	/**
	 * Optional still frame shown in place of the animation while it is paused.
	 */
	BitmapDrawable mBitmap = null;
	
	
	
	/**
	 * Set to 0 when a video finishes, just before the menu page is shown again.
	 */
	int oldOrientation = SCREEN_ORIENTATION_DUMMY;
	
	/**
	 * Only stores the activity in the shared static field. Nothing appears on screen until
	 * changeScreen is called.
	 */
	public ScreenManager(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Replaces the shared activity. Listeners that were wired earlier also switch to it, because
	 * they look it up through the static field when they run.
	 */
	public void setActivity(Activity activity){
		mActivity = activity;
	}
	
	/**
	 * Default header: the refresh button is hidden and inert, and the WeatherBug button is wired.
	 */
	private void layoutBanner() {
		layoutBanner(false, true);
	}
	
	
	/**
	 * Fills the header bar used by most screens from HomePage statics (banner, weather icon,
	 * temperature). When showRefresh is false, the refresh button is made transparent and
	 * unclickable rather than removed, so it keeps its place in the layout. When enableWeatherBug
	 * is false, no listener is attached, but one already set on the same view stays in place.
	 */
	private void layoutBanner(boolean showRefresh, boolean enableWeatherBug) {
		ImageButton refreshButton = (ImageButton)mActivity.findViewById(R.id.refresh_button);
		if (!showRefresh) {
			refreshButton.setClickable(false);
			refreshButton.setAlpha(0);
			refreshButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		} else {
			refreshButton.setOnClickListener(ActionListener.RefreshButtonClickListener);
			refreshButton.setClickable(true);
		}
		
		View weatherbug = mActivity.findViewById(R.id.weatherbug_button);
		if (enableWeatherBug) {
			weatherbug.setOnClickListener(ActionListener.WeatherBugClickListener);
		}
		
		ImageView stationLogo = (ImageView) mActivity.findViewById(R.id.station_logo);
		stationLogo.setImageBitmap(HomePage.banner);

		ImageView weatherIcon = (ImageView)mActivity.findViewById(R.id.weather_icon);
		weatherIcon.setImageBitmap(HomePage.icon);
		
		TextView weatherTemp = (TextView) mActivity.findViewById(R.id.weather_temp_f);
		weatherTemp.setText(HomePage.temp_f);
		weatherTemp.setTextColor(Color.WHITE);
	}
	
	
	/**
	 * Chooses splash art from the current configuration. Only landscape gets the landscape image;
	 * every other orientation value gets the portrait image.
	 */
	private void layoutSplashScreen() {
		
		ImageView splash = (ImageView)mActivity.findViewById(R.id.station_splash_screen);
		int orientation = mActivity.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			splash.setImageResource(R.drawable.station_splash_landscape);
		else
			splash.setImageResource(R.drawable.station_splash_portrait);
		
		//A little trick to force a layout-refresh
		splash.setVisibility(View.GONE);
		splash.setVisibility(View.VISIBLE);
	}

	/**
	 * On a fresh show (refreshing false) the saved search text is cleared. On a refresh the
	 * earlier text is put back, so a redraw keeps what the user typed.
	 */
	private void layoutSelectProviderCityPage() {
		TextView hint = (TextView)mActivity.findViewById(R.id.hintview);
		hint.setText(mActivity.getString(R.string.MNP_Help_Text));
		EditText search_edittext = (EditText) mActivity.findViewById(R.id.search_edittext);
		
		if (!refreshing)
			SelectProviderPage.searchCityString = "";
		search_edittext.setText(SelectProviderPage.searchCityString);
		
		// The watcher is attached only after the text is restored. Restoring the text therefore
		// does not fire a new search.
		search_edittext.addTextChangedListener(new Searcher());
		search_edittext.requestFocus();
		// Draws whatever provider_cities currently holds, which may be results from an earlier
		// search.
		updateCitiesList();

	}
	
	/**
	 * Runs after every edit to the search box. With 4 or more characters it shows the list, hides
	 * the hint and GPS error, stores the text, and sends request type 12. An empty box hides the
	 * list and shows the hint. Lengths 1 to 3 change nothing: typing "Bost" searches, and deleting
	 * back to "Bo" leaves the last results on screen.
	 */
	class Searcher implements TextWatcher{
		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			if (text.length() >= 4) {
				ListView lv = (ListView)mActivity.findViewById(R.id.citylist);
				lv.setVisibility(View.VISIBLE);
				
				TextView hint = (TextView)mActivity.findViewById(R.id.hintview);
				hint.setVisibility(View.GONE);
				
				TextView error = (TextView)mActivity.findViewById(R.id.gps_error);
				error.setVisibility(View.GONE);
				
				SelectProviderPage.searchCityString = text;
				// The URL argument is empty because the search term reaches the request through
				// searchCityString, set just above. That assignment must stay before this call.
				NetworkHandler.getInstance().makeRequest(12,"");
				
			}else if (text.length() < 1) {
				ListView lv = (ListView)mActivity.findViewById(R.id.citylist);
				lv.setVisibility(View.GONE);
				
				TextView hint = (TextView)mActivity.findViewById(R.id.hintview);
				hint.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
	
	/**
	 * Rebuilds the city list adapter and click handlers from provider_cities on every call. The
	 * hint is hidden when there are results and shown when there are none. The visibility step is
	 * skipped when no hint view is found.
	 */
	private void updateCitiesList() {
		ArrayList<String> cityList = new ArrayList<String>();
		
		TextView hint = (TextView)mActivity.findViewById(R.id.hintview);
		
		if(hint!=null){
			if(SelectProviderPage.provider_cities.length > 0){
				hint.setVisibility(View.GONE);
				TextView error = (TextView)mActivity.findViewById(R.id.gps_error);
				error.setVisibility(View.GONE);
			}
			else{
				hint.setVisibility(View.VISIBLE);
			}
		}
		
		// Each entry is a combined zipcode and city string that CityListArrayAdapter splits for
		// display.
		for (int i = 0 ; i < SelectProviderPage.provider_cities.length ; i++) {
			cityList.add(SelectProviderPage.provider_cities[i]);
		} 
		ListView lv = (ListView) mActivity.findViewById(R.id.citylist);
		
		// The base adapter first writes the raw combined string into city_state, then getView
		// overwrites it with the split parts.
		CityListArrayAdapter adapter = new CityListArrayAdapter(mActivity, R.layout.city_list_item, R.id.city_state, cityList);
		
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// Reads back the zipcode that CityListArrayAdapter.getView put into this row.
				TextView zipcode = (TextView) view.findViewById(R.id.zipcode);
				
				InputMethodManager mgr = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				TextView search = (TextView) mActivity.findViewById(R.id.search_edittext);
				// Hides the soft keyboard before sending the request, so it does not cover the
				// next screen.
				mgr.hideSoftInputFromWindow(search.getWindowToken(), 0);
				
				// Request type 13 asks the market URL for providers near the tapped zipcode.
				NetworkHandler.getInstance().makeRequest(13,NetworkHandler.Market_URL + "?zipcode=" + zipcode.getText());
			}
		});
		
		ImageButton compass = (ImageButton)mActivity.findViewById(R.id.compass_button);
		// Looks up providers by the current location. A coordinate counts as missing only when its
		// string is exactly "0". If either coordinate is missing, the GPS error text is shown and
		// no request is sent.
		compass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InputMethodManager mgr = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				TextView search = (TextView) mActivity.findViewById(R.id.search_edittext);
				mgr.hideSoftInputFromWindow(search.getWindowToken(), 0);
				
				TextView error = (TextView)mActivity.findViewById(R.id.gps_error);
				
				if((!(SelectProviderPage.getCurrentLatitude()).equals("0") && !(SelectProviderPage.getCurrentLongitude()).equals("0"))){
					NetworkHandler.getInstance().makeRequest(13,NetworkHandler.Market_URL + "?lat=" + SelectProviderPage.getCurrentLatitude() +
							"&lng=" + SelectProviderPage.getCurrentLongitude());
					error.setVisibility(View.GONE);
				}			
				else{
					error.setVisibility(View.VISIBLE);
				}
			}
		});
		
	}
	
	
	/**
	 * Each entry is a zipcode, then "###", then the city and state. For example, "02134###Boston,
	 * MA" shows zipcode "02134" (the text before the first "###") and "Boston, MA" (the text after
	 * the last '#'). An entry without "###" makes indexOf return -1, and substring then throws.
	 */
	class CityListArrayAdapter extends ArrayAdapter <String>{
		private ArrayList<String> objectList;
		
		public CityListArrayAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<String> objects) {
			super(context, resource, textViewResourceId, objects);
			objectList = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
				
			String data = objectList.get(position);
			String zipcode = data.substring(0,data.indexOf("###"));
			String city_state = data.substring(data.lastIndexOf("#")+1);
			
			TextView tv = (TextView) view.findViewById(R.id.city_state);
			tv.setText(city_state);
			TextView tv1 = (TextView) view.findViewById(R.id.zipcode);
			tv1.setText(zipcode);
			
			return view;
		}
	}
	
	/**
	 * The base adapter holds only each station's "name". getView takes the logo and location from
	 * the hashtable at the same position, so both lists rely on the index order built here.
	 */
	class StationArrayAdapter extends ArrayAdapter <String>{
		private ArrayList<Hashtable<String,Object>> objectList;
		
		public StationArrayAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<Hashtable<String,Object>> objects) {
			// Uses the constructor without objects, so the adapter keeps its own list of names,
			// filled by the add calls below.
			super(context, resource, textViewResourceId);
			objectList = objects;
			for (int i = 0; i < objects.size(); i++) {
				add((String)objects.get(i).get("name"));
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			
			Object logo = objectList.get(position).get("logo");
			ImageView iv = (ImageView) view.findViewById(R.id.icon);
			// Any logo that is not a Bitmap clears the icon, so a recycled row never keeps another
			// station's logo.
			iv.setImageBitmap(logo instanceof Bitmap ? (Bitmap) logo : null);
			TextView tv = (TextView) view.findViewById(R.id.text_location);
			tv.setText((String)objectList.get(position).get("location"));
			
			return view;
		}
	}
	
	
	/**
	 * The station list is wired only when there are stations. With none, the list is left without
	 * an adapter.
	 */
	private void layoutSelectProviderStationPage() {
		
		if(SelectProviderPage.provider_stations!=null && SelectProviderPage.provider_stations.size()>0){

			ListView lv = (ListView) mActivity.findViewById(R.id.station_list);
			
			StationArrayAdapter adapter = new StationArrayAdapter(mActivity, R.layout.station_item, R.id.text_station, SelectProviderPage.provider_stations);
			
			lv.setAdapter(adapter);
			
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int position,
							long id) {
		        	// Reads the live static list when the row is tapped, so it assumes the list
		        	// has not changed since this adapter was built.
		        	Hashtable<String,Object> selectedHash = SelectProviderPage.provider_stations.get(position);
		        	
		        	// The page stack is cleared and the new bootstrap URL is stored before request
		        	// type 0 loads the chosen station. Back navigation then starts from that
		        	// station's home page.
		        	PageManager.clearPageStack();

		        	SelectProviderPage.setBootstrapUrl((String)selectedHash.get("link"));

		        	NetworkHandler.getInstance().makeRequest(0, (String)selectedHash.get("link"));
					}
				});		
		}
	}

	/**
	 * Stores the link in site_url and puts the image on the banner button. A click opens site_url
	 * with a browsable VIEW intent. The button is made visible only for a non-null image; a null
	 * image leaves its visibility as it was. If an exception occurs during setup, the button is
	 * hidden.
	 */
	private void layoutAdBanner(Bitmap image, String url) {
		ImageButton adButton = (ImageButton)mActivity.findViewById(R.id.adbanner_imagebutton);
		try {
			site_url = url;
			adButton.setBackgroundColor(Color.TRANSPARENT);
			adButton.setImageBitmap(image);
			adButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						// site_url is read when the click happens, so a later ad that replaces it
						// also changes where this button leads.
						if (site_url != null) {
							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							i.addCategory(Intent.CATEGORY_BROWSABLE);
							Uri uri = Uri.parse(site_url);
							i.setData(uri);
							mActivity.startActivity(i);   
						}
					} catch (Exception e) {
						// Failures when opening the link, such as no app able to handle it, are
						// printed and otherwise ignored.
						e.printStackTrace();
					}
				}
			});
			
			if (image != null) {
				adButton.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			if (adButton != null) {
				adButton.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Fetches an ad off the UI thread. The markup comes from hitUrl; the first href value becomes
	 * site_url and the first src value becomes the image URL; the image is then downloaded. Any
	 * exception gives a null bitmap. onPostExecute runs on the UI thread and passes the result to
	 * layoutAdBanner.
	 */
	private class adCall extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... url) {

			ImageButton button = (ImageButton)mActivity.findViewById(R.id.adbanner_imagebutton);
			Bitmap bitmap = null;
			try {
				String adData = NetworkHandler.getInstance().hitUrl(url[0]);
				
				// The link starts 6 characters after `href="`, and the closing quote is searched
				// for from one character further on. For example, markup containing
				// href="p?a=1&amp;b=2" gives "p?a=1&b=2" once the next line turns "&amp;" back
				// into "&".
				site_url = adData.substring(adData.indexOf("href=\"")+6, adData.indexOf("\"", adData.indexOf("href=\"")+7));
				site_url = site_url.replaceAll("&amp;", "&");
				
				// Same extraction for the image source. Here the closing-quote search starts right
				// at the value's first character, so src="" gives an empty string.
				String img = adData.substring(adData.indexOf("src=\"")+5, adData.indexOf("\"", adData.indexOf("src=\"")+5));
				img = img.replaceAll("&amp;", "&");
				

				bitmap = NetworkHandler.getInstance().getBitmapFromURL(img);
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			}
			return bitmap;
		}
		
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected void onPostExecute(Bitmap image) {
			// Passes the site_url that doInBackground stored, unless another writer changed it in
			// the meantime.
			layoutAdBanner(image, site_url);
		}
	}
	
	/**
	 * Starts a new task for every call. Tasks that overlap all write to the shared site_url.
	 */
	private void makeAdCall(String ad_url) {
		adCall newAdCall = new adCall();
		newAdCall.execute(ad_url);
	}
	
	/**
	 * The orientation spinner is built in code and appended to its container. Spinner position 0
	 * is free orientation and 1 is locked portrait. These indices are passed straight to and from
	 * SettingsPage, so the order of the options array must match it.
	 */
	private void layoutSettingsPage() {

		Spinner spinner = new Spinner(mActivity);
		String [] options = {"Free (Based on Device-Orientation)", "Locked (Always Portrait)"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.simple_spinner_item, options);
		
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		spinner.setSelection(SettingsPage.getCurrentOrientation());
		
		LinearLayout ll = (LinearLayout) mActivity.findViewById(R.id.settingspage_spinner_layout);
		
		ll.addView(spinner, new LinearLayout.LayoutParams(
		LayoutParams.FILL_PARENT,
		LayoutParams.WRAP_CONTENT));
		
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		
	}
	/**
	 * Draws the header and any ad stored in page data. It then loads HTML that StoryPage builds
	 * for this SDK level into a WebView with JavaScript enabled. The text size from StoryPage is
	 * applied after loadData.
	 */
	private void layoutStoryPage() {
		layoutBanner();
		
		if ((StoryPage.pageData.get("story:adimage") != null) && (StoryPage.pageData.get("story:siteurl") != null)) {
			Bitmap bitmap = (Bitmap) StoryPage.pageData.get("story:adimage");
			String siteurl = (String) StoryPage.pageData.get("story:siteurl");
			layoutAdBanner(bitmap, siteurl);
		}

		if (StoryPage.pageData.get("stats_url") != null) {
		}
		
		String body = StoryPage.generatePageContent(getSdkInt());
		
		WebView wv = (WebView)mActivity.findViewById(R.id.story_webview);
		wv.getSettings().setJavaScriptEnabled(true);
		StoryPage.StoryMediaJavaScriptInterface storyInterface = new StoryPage.StoryMediaJavaScriptInterface(mActivity);
		// This client confirms every JavaScript alert without showing a dialog, so page scripts
		// that call alert carry on running.
		wv.setWebChromeClient(new MyWebChromeClient());
		// Before API 17 the page's scripts could reach any method of the interface through
		// reflection, so it is added from 17 on only, where just its @JavascriptInterface method shows
		if (getSdkInt() >= 17)
			wv.addJavascriptInterface(storyInterface, "storypage");
		wv.loadData(body, "text/html", "utf-8");
		wv.getSettings().setTextSize(StoryPage.webviewTextSize);
	}


	/**
	 * Assumes the page on top of PageManager's stack is a MenuPage; anything else throws
	 * ClassCastException here. The refresh button is shown on menu pages, and WeatherBug is left
	 * unwired on the weather menu.
	 */
	private void layoutMenuPage() {
		MenuPage currentPage = (MenuPage) PageManager.getCurrentPage();
		
		// Hashtable.equals compares contents, so any page whose data matches the weather menu item
		// counts as the weather page.
		if (NetworkHandler.weatherMenuItemHash != null && currentPage.pageData.equals(NetworkHandler.weatherMenuItemHash)) {
			//If we're looking at the weather menu page, don't enable the WeatherBug button
			layoutBanner(true, false);
		} else {
			layoutBanner(true, true);	
		}
		
		// The stored ad is drawn only on a fresh show that did not come from the back key. On a
		// refresh the current banner stays as it is. After a back press, handleBackKey has already
		// started a new ad fetch.
		if ((currentPage.pageData.get("menu:adimage") != null) && (currentPage.pageData.get("menu:siteurl") != null) && !refreshing && !backPressed) {
			Bitmap bitmap = (Bitmap) currentPage.pageData.get("menu:adimage");
			String siteurl = (String) currentPage.pageData.get("menu:siteurl");
			layoutAdBanner(bitmap, siteurl);
		}
		// Cleared here so the back-press effect covers this one layout and no later one.
		backPressed = false;
		
		if (currentPage.pageData.get("stats_url") != null) {
		}
		
		// Builds a display copy of each item. An item without an icon gets a default by itemtype:
		// "menu" gets the folder icon, "video" gets the video icon, and anything else gets the
		// content icon. Such an item must have an itemtype, or equals throws.
		if(currentPage.items!=null && currentPage.items.size() > 0){
			
			ArrayList<Hashtable<String,Object>> list = new ArrayList<Hashtable<String,Object>>();

			ListView lv = (ListView) mActivity.findViewById(R.id.story_list);
			
			for (int i = 0 ; i < currentPage.items.size() ; i++) {
				//We need to do this so manipulations on the listview don't bubble back up to the items vector
				Hashtable<String,Object> tempObj = (Hashtable<String, Object>) currentPage.items.get(i).clone();
				if (!tempObj.containsKey("icon")) {
					String itemtype = (String)tempObj.get("itemtype");
					if (itemtype.equals("menu")) {
						if (HomePage.folder != null)
							tempObj.put("icon", HomePage.folder);
					} else if (itemtype.equals("video")) {
						if (HomePage.video != null)
							tempObj.put("icon", HomePage.video);
					} else {
						if (HomePage.content != null)
							tempObj.put("icon", HomePage.content);
					}
				}
				list.add(tempObj);
			}
			
			StoryArrayAdapter adapter = new StoryArrayAdapter(mActivity, R.layout.story_item, R.id.text_title, list);
			
			lv.setAdapter(adapter);

	        // Taps are handled by the shared ActionListener.MenuStoryClickListener.
	        lv.setOnItemClickListener(ActionListener.MenuStoryClickListener);		
		}	    
	}
	
	
	/**
	 * The base adapter holds the titles. getView adds the icon, falling back to HomePage.folder
	 * when the item has none, and the date. Each step catches its own exceptions, so a row missing
	 * a view or holding a value of the wrong type still shows its title.
	 */
	class StoryArrayAdapter extends ArrayAdapter <String>{
		public ArrayList <Hashtable<String,Object>> objectList;
		public StoryArrayAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<Hashtable<String,Object>>  objectList){
			super(context, resource, textViewResourceId);
			this.objectList = objectList;
			for(int i=0;i<objectList.size();i++){
				add((String)objectList.get(i).get("title"));
			}
		}
		
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
				// Rows without an icon fall back to the folder image.
				if (objectList.get(position).get("icon") == null) {
					try{
						ImageView iv = (ImageView) view.findViewById(R.id.icon);
						iv.setImageBitmap(HomePage.folder);
					}catch (Exception e){
						//null pointer, do nothing
					}
					
				} else {
					try{
						ImageView iv = (ImageView) view.findViewById(R.id.icon);
						iv.setImageBitmap((Bitmap) objectList.get(position).get("icon"));
						objectList.get(position).put("icon", (Bitmap)objectList.get(position).get("icon"));
					}catch (Exception e){
						//null pointer, do nothing
					}
				}
				
				if(objectList.get(position).get("publish_dttime") != null ){
					try{
						TextView tv = (TextView) view.findViewById(R.id.text_date);
						//TODO: create a date formatter that will parse the string date into a time stamp
						String text = (String)objectList.get(position).get("publish_dttime");
						tv.setText(text);
					}catch (Exception e){
					}
				} else {
					//this should clear the view to avoid the view recycling effect
					try{
						TextView tv = (TextView) view.findViewById(R.id.text_date);
						tv.setText("");
					}catch (Exception e){
					}
				}
			
					return view;
		}
	}
	
	/**
	 * Resets the pause state and both drawables on every call, so nothing carries over from the
	 * previous animation page. After the reset, movieIsAnimating is false, so the button always
	 * starts out reading "Animate".
	 */
	private void layoutAnimationPage() {
		layoutBanner();
		
		AnimationPage.movieIsAnimating = false;
		AnimationPage.moviePauseTime = 0;
		
		mMovie = null;
		mBitmap = null;
		if ((AnimationPage.pageData.get("animation:adimage") != null) && (AnimationPage.pageData.get("animation:siteurl") != null)) {
			Bitmap bitmap = (Bitmap) AnimationPage.pageData.get("animation:adimage");
			String siteurl = (String) AnimationPage.pageData.get("animation:siteurl");
			layoutAdBanner(bitmap, siteurl);
		}
		
		// The optional still frame, used as the background while the animation is paused.
		if (AnimationPage.pageData.get("animation:content2") != null) {
			
			mBitmap = new BitmapDrawable((Bitmap) AnimationPage.pageData.get("animation:content2"));
		}
		
		TextView titleView = (TextView) mActivity.findViewById(R.id.animation_title);
		titleView.setText((String) AnimationPage.pageData.get("title"));
		
		TextView captionView = (TextView) mActivity.findViewById(R.id.animation_caption);
		captionView.setText((String) AnimationPage.pageData.get("image_caption"));
		
		
		if (AnimationPage.pageData.get("animation:content") != null) {
			mMovie = (AnimationDrawable)AnimationPage.pageData.get("animation:content");
			// setVisible with restart true rewinds the animation to its first frame, and
			// setOneShot(false) makes it loop.
			mMovie.setVisible(true, true);
			mMovie.setOneShot(false);
			
			
			
			final Button animateButton = (Button) mActivity.findViewById(R.id.animation_button);
			animateButton.setText(AnimationPage.movieIsAnimating ? "Pause" : "Animate");
			// The still frame takes precedence as the initial background. Without one, the stopped
			// animation's current frame is shown instead.
			if (mBitmap != null) {
				mActivity.findViewById(R.id.animation_container).setBackgroundDrawable(mBitmap);
			} else {
				mActivity.findViewById(R.id.animation_container).setBackgroundDrawable(mMovie);
			}
			animateButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the shared play state and the button label. When playing, the
					// animation becomes the background and starts. When paused, it stops and the
					// still frame is shown if there is one; otherwise the stopped animation stays
					// visible on its current frame.
					AnimationPage.movieIsAnimating = !AnimationPage.movieIsAnimating;
					
		        	final Button animateButton = (Button) mActivity.findViewById(R.id.animation_button);
					animateButton.setText(AnimationPage.movieIsAnimating ? "Pause" : "Animate");
					
					if (AnimationPage.movieIsAnimating) {
						mMovie.stop();
						mActivity.findViewById(R.id.animation_container).setBackgroundDrawable(mMovie);
						mMovie.start();
					} else {
						mMovie.stop();
						if (mBitmap != null)
							mActivity.findViewById(R.id.animation_container).setBackgroundDrawable(mBitmap);
					}
				}});
		}
	}



	/**
	 * Plays the video at the "media:content" path right away, with standard controls anchored to
	 * the VideoView. When playback finishes, oldOrientation is reset and the menu page is shown as
	 * a fresh screen.
	 */
	private void layoutVideoPage() {
		VideoView vv = (VideoView)mActivity.findViewById(R.id.video_view);
		vv.setVideoPath((String)VideoPage.pageData.get("media:content"));
        MediaController vvMediaController = new MediaController(mActivity) {
        };
        
        OnCompletionListener completionListener = new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
        		oldOrientation = 0;
        		changeScreen(R.layout.menupage, false);
			}
		};
		vv.setOnCompletionListener(completionListener);
        vv.setMediaController(vvMediaController);
        vvMediaController.setAnchorView(vv);
        vv.requestFocus();
        vv.start();
	}

	/**
	 * Draws the header and any ad, then shows the title and caption only when their keys exist,
	 * and sets the image when "image:content" is present. Keys that are absent leave their views
	 * as the layout defines them.
	 */
	private void layoutImagePage() {
		layoutBanner();
		
		if ((ImagePage.pageData.get("image:adimage") != null) && (ImagePage.pageData.get("image:siteurl") != null)) {
			Bitmap bitmap = (Bitmap) ImagePage.pageData.get("image:adimage");
			String siteurl = (String) ImagePage.pageData.get("image:siteurl");
			layoutAdBanner(bitmap, siteurl);
		}
		
		TextView title = (TextView) mActivity.findViewById(R.id.image_title);
		TextView caption = (TextView) mActivity.findViewById(R.id.image_caption);
		ImageView image = (ImageView) mActivity.findViewById(R.id.image_imageview);
		
		if (ImagePage.pageData.containsKey("title")) {
			title.setText((String) ImagePage.pageData.get("title"));
			title.setVisibility(View.VISIBLE);
		}
		
		if (ImagePage.pageData.containsKey("image_caption")) {
			caption.setText((String) ImagePage.pageData.get("image_caption"));
			caption.setVisibility(View.VISIBLE);
		}
		
		if (ImagePage.pageData.get("image:content") != null) {
			Bitmap bitmap = (Bitmap) ImagePage.pageData.get("image:content");
			image.setImageBitmap(bitmap);
		}
	}
	
	
	/**
	 * Colours the version and provider rows and fills in the app version from PackageManager; a
	 * lookup failure leaves the number blank. Then, for each header from AboutPage, it adds a
	 * header TextView and one inflated row per item label.
	 */
	private void layoutAboutPage() {
		LinearLayout aboutContent = (LinearLayout) mActivity.findViewById(R.id.aboutpagecontent);
	
		TextView versionLabel = 	(TextView) mActivity.findViewById(R.id.about_versionlabel);
		versionLabel.setBackgroundColor(0xFF1A1A1A);
		versionLabel.setTextColor(0xFFFFFFFF);
		TextView versionNumber = (TextView) mActivity.findViewById(R.id.about_versionnumber);
		versionNumber.setTextColor(0xFF2A2A2A);
		try{
			PackageInfo myInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			versionNumber.setText(myInfo.versionName);
		}catch(Exception e){
			
		}
		
		TextView providerLabel = (TextView) mActivity.findViewById(R.id.about_currentProviderLabel);
		providerLabel.setBackgroundColor(0xFF1A1A1A);
		providerLabel.setTextColor(0xFFFFFFFF);
		
		TextView providerName = (TextView) mActivity.findViewById(R.id.about_currentProviderName);
		providerName.setTextColor(0xFF2A2A2A);
		providerName.setText((String)HomePage.affl_info.get("affl_name"));
		
		
		
		
		
		for(int i=0; i < AboutPage.getHeaders().size(); i++){
			final String header = AboutPage.getHeaders().elementAt(i);
		    final String[] items = AboutPage.getItemLabelsForSection(header);
		    TextView headerView = new TextView(mActivity);
		    headerView.setBackgroundColor(0xFF1A1A1A);
		    headerView.setTextColor(0xFFFFFFFF);
		    headerView.setText(header);
		    aboutContent.addView(headerView);
		    
		    for (int position = 0; position < items.length; position++) {
		    	final String label = items[position];
				// Looked up once to decide whether the row gets a sublabel. The click handler
				// looks the item up again when the row is tapped.
				Hashtable<String,Object> currentHash = AboutPage.getItemInSectionWithLabel(header, label);
				
				View itemView = mActivity.getLayoutInflater().inflate(R.layout.simple_list_item, null);
				
				TextView tv = (TextView)itemView.findViewById(R.id.simple_item_label);
				tv.setText(label);
				if (currentHash.containsKey("action_label")) {
					TextView sublabel = (TextView)itemView.findViewById(R.id.simple_item_sublabel);
					sublabel.setText((String)currentHash.get("action_label"));
				}
				itemView.setClickable(true);
				// Records the tapped section and label in AboutPage. Items with an "action_label"
				// compose an email: the address is trimmed and left empty when missing, and "<br>"
				// in the body becomes a newline. Other items show the about dialog.
				itemView.setOnClickListener(new OnClickListener() {
				
					@Override
					public void onClick(View v) {
						Hashtable<String,Object> selectedChild = AboutPage.getItemInSectionWithLabel(header, label);
						
						AboutPage.selectedSection = header;
						AboutPage.selectedLabel = label;
						if (selectedChild.containsKey("action_label")) {
								String emailAddress = "";
								
								try{
									emailAddress = ((String)selectedChild.get("email_addr")).trim();
								}catch(Exception e){
									//NULL POINTER
								}
								
								String label = (String)selectedChild.get("label");
								String to[] = {emailAddress};
								String subject = (String)selectedChild.get("subject");
								String text = ((String)selectedChild.get("body")).replaceAll("<br>", "\n");
								EmailHandler.email_Label_To_Subject_Text(label, to, subject, text);
						} else {
							//Show alert
							mActivity.removeDialog(Globals.ABOUT_DIALOG);
							mActivity.showDialog(Globals.ABOUT_DIALOG);
							
						}
						
					}
				});
				aboutContent.addView(itemView);
			}
		}
		
	}

	/**
	 * Builds the report screen's buttons in code on every call and adds them to the layout in a
	 * fixed order. Call Newsroom is added only when the station has a phone number and the device
	 * reports telephony.
	 */
	private void layoutMyReportPage() {
		layoutBanner();

		if(MyReportPage.pageData.get("title") != null){
			TextView mrpTitle = (TextView)mActivity.findViewById(R.id.myreportpage_title);
			mrpTitle.setText((String)MyReportPage.pageData.get("title"));
		}
		

		LinearLayout ll = (LinearLayout)mActivity.findViewById(R.id.myreportpagelayout);
        Button RecordVideo = new Button(mActivity);
        RecordVideo.setText("Record Video");
        RecordVideo.setOnClickListener(ActionListener.RecordVideoClickListener);
           
        Button TakePhoto = new Button(mActivity);
        TakePhoto.setText("Take Photo");
        TakePhoto.setOnClickListener(ActionListener.TakePhotoClickListener);

    	Button SelectFromGallery = new Button(mActivity);
    	SelectFromGallery.setText("Select a video/image from the Gallery");
    	SelectFromGallery.setOnClickListener(ActionListener.SelectFromGalleryClickListener);
    	
    	Button SelectImageFromGallery = new Button(mActivity);
    	SelectImageFromGallery.setText("Select a saved Image");
    	SelectImageFromGallery.setOnClickListener(ActionListener.SelectImageFromGalleryClickListener);
    	
    	Button SelectVideoFromGallery = new Button(mActivity);
    	SelectVideoFromGallery.setText("Select a saved Video");
    	SelectVideoFromGallery.setOnClickListener(ActionListener.SelectVideoFromGalleryClickListener);
    	
    	Button SendEmail = new Button(mActivity);
    	SendEmail.setText("Send Email");
    	// The recipient is captured when the page is laid out. A later change to contactEmail
    	// affects this button only after the page is drawn again.
    	String[] to = {MyReportPage.contactEmail};
    	SendEmail.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				EmailHandler.email_Label_To_Subject_Text("Report a story", to, mActivity.getString(R.string.EmailSubjectLine), "");
			}
		});
    	
    	Button CallNewsroom = new Button(mActivity);
    	CallNewsroom.setText("Call Newsroom");
    	CallNewsroom.setOnClickListener(ActionListener.CallNewsroomClickListener);
    	
    	
    	ll.addView(RecordVideo);
    	ll.addView(TakePhoto);
    	ll.addView(SelectImageFromGallery);
    	ll.addView(SelectVideoFromGallery);
    	ll.addView(SendEmail);

    	//If the station doesn't have a phone number, don't bog up
    	//the interface with a "call newsroom" button.
    	if (MyReportPage.contactPhone.length() > 0) {
    		//Make sure the device supports telephony
    		if (getTelephony(mActivity)) {
    			ll.addView(CallNewsroom);
    		}   	
    	}
	}
	
	/**
	 * Redraws the current screen as a refresh. The menu page keeps its views and stored ad, and
	 * the city page keeps its search text.
	 */
	public void refresh() {
		changeScreen(mCurrentScreen, true);
	}
	
	/**
	 * Redraws the current screen as a fresh show.
	 */
	public void relaunch() {
		changeScreen(mCurrentScreen, false);
	}

	public void changeScreen(int viewID) {
		changeScreen(viewID, false);
	}
	
	public static int getCurrentScreenId() {
		return mCurrentScreen;
	}
	
	/**
	 * Records the screen and the refresh flag, then sets the view and lays it out. atSplash is
	 * true only after the splash case. An id with no case still updates mCurrentScreen but leaves
	 * the content view unchanged.
	 */
	public void changeScreen(int viewID, boolean isRefreshing) {
		mCurrentScreen = viewID;
		refreshing = isRefreshing;
		
		Globals.atSplash = false;
		switch (viewID) {
			case R.layout.aboutpage:
				mActivity.setContentView(viewID);
				layoutAboutPage();
				break;
			case R.layout.animationpage:
				mActivity.setContentView(viewID);
				layoutAnimationPage();
				break;
			case R.layout.imagepage:
				mActivity.setContentView(viewID);
				layoutImagePage();
				break;
			case R.layout.menupage:
				// A menu-page refresh keeps the current view tree, so layoutMenuPage updates the
				// existing list and header in place.
				if (!refreshing)
					mActivity.setContentView(viewID);
				layoutMenuPage();
				break;
			case R.layout.myreportpage:
				mActivity.setContentView(viewID);
				layoutMyReportPage();
				break;
			case R.layout.selectprovidercitypage:
				mActivity.setContentView(viewID);
				layoutSelectProviderCityPage();
				break;
			case R.layout.selectproviderstationpage:
				mActivity.setContentView(viewID);
				layoutSelectProviderStationPage();
				break;
			case R.layout.settingspage:
				mActivity.setContentView(viewID);
				layoutSettingsPage();
				break;
			case R.layout.stationsplash:
				Globals.atSplash = true;
				mActivity.setContentView(viewID);
				layoutSplashScreen();
				break;
			case R.layout.story:
				mActivity.setContentView(viewID);
				layoutStoryPage();
				break;
		}
		// Restored to true so code that runs outside changeScreen sees a refresh state.
		refreshing = true;
	}

	/**
	 * Clears and rebuilds the options menu for the current screen every time. Screens other than
	 * story and menu end up with an empty menu.
	 */
	public boolean setupMenu(Menu menu) {
		menu.clear();
		MenuItem item = null;
		
		if (mCurrentScreen == R.layout.story) {
			item = menu.add(Menu.NONE, STORY_ITEM_PREVIOUS, 0, "Previous");
			item.setIcon(Resources.getDrawable(this.getClass(), "arrow_left.png"));
			// Previous is disabled on the first story, and Next is disabled at the last index of
			// the current page's storyitems.
			if (StoryPage.currentStory == 0) {
				item.setEnabled(false);
			}
			
			item = menu.add(Menu.NONE, STORY_ITEM_NEXT, 0, "Next");
			item.setIcon(Resources.getDrawable(this.getClass(), "arrow_right.png"));
			if (StoryPage.currentStory == ((MenuPage) PageManager.getCurrentPage()).storyitems.size()-1) {
				item.setEnabled(false);
			}

			boolean showShare = false;
			if (StoryPage.pageData.get("share_content") != null) {
				String shareContent = (String) StoryPage.pageData.get("share_content");
				// Share appears only when share_content contains a "1". Email is always offered.
				// Facebook and Twitter also need a share_link, and SMS additionally needs an SMS
				// share URL and telephony.
				showShare = shareContent.indexOf("1") != -1;
			}
			
			if (showShare) {
				SubMenu shareMenu = menu.addSubMenu(Menu.NONE, STORY_ITEM_SHARE, 0, "Share");
				shareMenu.setIcon(Resources.getDrawable(this.getClass(), "share.png"));
				
				shareMenu.setHeaderTitle("Share this story via...");
				
				shareMenu.add(Menu.NONE, SHARE_ITEM_EMAIL, 0, "Email");
				if (StoryPage.pageData.get("share_link") != null) {
					shareMenu.add(Menu.NONE, SHARE_ITEM_FACEBOOK, 0, "Facebook");
					shareMenu.add(Menu.NONE, SHARE_ITEM_TWITTER, 0, "Twitter");
					if (HomePage.sms_share_url != null && HomePage.sms_share_url.length() > 0 && getTelephony(mActivity)) {
						shareMenu.add(Menu.NONE, SHARE_ITEM_SMS, 0, "SMS");
					}
				}
			}
			item = menu.add(Menu.NONE, STORY_ITEM_REFRESH, 0, "Refresh");
			item.setIcon(Resources.getDrawable(this.getClass(), "refresh.png"));

			item = menu.add(Menu.NONE, STORY_ITEM_FONT, 0, "Font");
			item.setIcon(Resources.getDrawable(this.getClass(), "font.png"));
		} else if (mCurrentScreen == R.layout.menupage) {

			// The More submenu gets order 2, the top-level content items order 1, and Exit order
			// 3.
			SubMenu moreMenu = menu.addSubMenu(Menu.NONE, MENU_ITEM_MORE, 2, "More");
			moreMenu.setIcon(Resources.getDrawable(this.getClass(), "more.png"));
			
			int menuCount = 0;
			
			for (int i = 0 ; i < HomePage.items.size() ; i++) {
				Hashtable<String,Object> menuItemData = HomePage.items.elementAt(i);
				String itemType = (String)menuItemData.get("itemtype");
				String name = (String)menuItemData.get("title");
				String iconFile = (String)menuItemData.get("icon");
				// guid must be a numeric string, or parseInt throws out of setupMenu.
				// respondToMenuItem relies on these ids being positive to tell them apart from the
				// fixed negative ids.
				int guid = Integer.parseInt((String)menuItemData.get("guid"));
				
				Drawable iconDrawable = null;
				// Only the first five items of type menu, ureport or web go to the top level. For
				// home items [menu, story, web, menu, menu, ureport, menu], the items at positions
				// 0, 2, 3, 4 and 5 are placed at the top level; the story and the final menu go
				// into More.
				if ((itemType.equals("menu") || itemType.equals("ureport") || itemType.equals("web")) && menuCount < 5) {
					if (iconFile != null && iconFile.length() > 0) {
						try {
							// Hyphens in icon names become underscores before the lookup. A failed
							// lookup leaves the item without an icon.
							iconDrawable = Resources.getDrawable(this.getClass(), iconFile.replaceAll("-", "_"));
						} catch (Exception e) {
							iconDrawable = null;
						}
					}
					
					MenuItem item2 = menu.add(Menu.NONE, guid, 1, name);
					if (iconDrawable != null) 
						item2.setIcon(iconDrawable);
					
					menuCount++;
				} else {
					moreMenu.add(Menu.NONE, guid, 1, name);
				}
			}
			
			moreMenu.add(Menu.NONE, MENU_ITEM_SETTINGS, 2, "Settings");
			
			//check if we are using mutiple providers
			if(Globals.multipleProviders){
				moreMenu.add(Menu.NONE, MENU_ITEM_SELECT_PROVIDER, 2, "Select News Provider");
			}
			
			moreMenu.add(Menu.NONE, MENU_ITEM_ABOUT, 2, "About");
			
			moreMenu.add(Menu.NONE, MENU_ITEM_EXIT, 3, "Exit");
			
			return true;
			
		}			

		return true;
	}

	/**
	 * Positive ids are content guids looked up in HomePage. A menu item copies its data to
	 * NetworkHandler and requests type 4. A ureport item sets up MyReportPage and shows it. A web
	 * item opens in the browser. Any other itemtype does nothing. Ids of zero or below trigger the
	 * fixed actions. The method returns true for every item.
	 */
	public boolean respondToMenuItem(MenuItem item) {
		//TODO: here is where a REQUEST needs to be sent and not a direct call to the changeScreen function
		if (item.getItemId() > 0) {
			
			// The guid string is rebuilt from the int id, so it matches the table only when the
			// stored key has no leading zeros: "007" would come back as "7".
			String guid = ""+item.getItemId();
			Hashtable<String,Object> selectedHash = HomePage.guidTableGet(guid);
			String URL = (String)selectedHash.get("link");
			
			String itemType = (String)selectedHash.get("itemtype");
			
			int requestType = -1;
			if (itemType.equals("menu")) {
				NetworkHandler.selectedMenuItemHash = (Hashtable<String, Object>) selectedHash.clone();
				
				requestType = 4;
			} else if (itemType.equals("ureport")) {
				if (selectedHash.containsKey("phone") && selectedHash.get("phone") != null) {
					MyReportPage.contactPhone = ((String)selectedHash.get("phone")).trim();
				} else {
					MyReportPage.contactPhone = "";
				}
				// A clone, so later edits to the report page data do not touch the home item.
				MyReportPage.pageData = (Hashtable<String, Object>) selectedHash.clone();
				MyReportPage.contactEmail = (String)selectedHash.get("link");
						
				// The stats URL is stored before the broadcast goes out.
				NetworkHandler.getInstance().setStatsUrl((String) selectedHash.get("stats_url"));
				mActivity.sendBroadcast(new Intent("HIT_STATS_URL"));
				changeScreen(R.layout.myreportpage);
				return true;
			} else if (itemType.equals("web")) {
				NetworkHandler.getInstance().setStatsUrl((String) selectedHash.get("stats_url"));
				mActivity.sendBroadcast(new Intent("HIT_STATS_URL"));
				
				try {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.addCategory(Intent.CATEGORY_BROWSABLE);
					Uri uri = Uri.parse((String)selectedHash.get("link"));
					i.setData(uri);
					mActivity.startActivity(i);   
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (requestType > -1) {
				NetworkHandler.getInstance().makeRequest(requestType, URL);
			}
		} else {
			switch (item.getItemId()) {
			case MENU_ITEM_ABOUT:
			{
				String URL = mActivity.getString(R.string.about_url);
				NetworkHandler.getInstance().makeRequest(9, URL);
			}
			break;
			case MENU_ITEM_EXIT:
				mActivity.sendBroadcast(new Intent("QUIT_APP"));
				break;					
			case MENU_ITEM_SETTINGS:
				changeScreen(R.layout.settingspage); 
				break;	
			case MENU_ITEM_SELECT_PROVIDER:
				changeScreen(R.layout.selectprovidercitypage); 
				break;	
				
			case STORY_ITEM_PREVIOUS:
			{
				MenuPage currentPage = (MenuPage) PageManager.getCurrentPage();
				// Moves to the previous story and loads it with request type 3. Nothing happens
				// when already at story 0.
				if (StoryPage.currentStory > 0) {
					StoryPage.currentStory--;
					
					String URL = (String)currentPage.storyitems.elementAt(StoryPage.currentStory).get("link");
					NetworkHandler.getInstance().makeRequest(3, URL);
				}
			}
			break;

			case STORY_ITEM_NEXT:
			{
				MenuPage currentPage = (MenuPage) PageManager.getCurrentPage();
				// For example, with 3 stories and currentStory at 2, the check 2 < 2 fails and
				// Next does nothing.
				if (StoryPage.currentStory < currentPage.getCountForType("story") - 1) {
					StoryPage.currentStory++;
					
					String URL = (String)currentPage.storyitems.elementAt(StoryPage.currentStory).get("link");
					NetworkHandler.getInstance().makeRequest(3, URL);
				}
			}
			break;

			case STORY_ITEM_FONT:
			{
				mActivity.showDialog(Globals.FONT_SELECTOR);
			}
			break;					
			case STORY_ITEM_REFRESH:
			{
				MenuPage currentPage = (MenuPage) PageManager.getCurrentPage();
				// Reloads the current story's link with request type 3.
				String URL = (String)currentPage.storyitems.elementAt(StoryPage.currentStory).get("link");
				NetworkHandler.getInstance().makeRequest(3, URL);
			}
			break;					
			
			case SHARE_ITEM_EMAIL:
			{
				EmailHandler.emailStory();
			}
			break;					
			
			case SHARE_ITEM_FACEBOOK:
			{
				FacebookHandler.postOnFacebook();
			}
			break;					
			
			case SHARE_ITEM_TWITTER:
			{

				
				// Opens the Twitter posting activity with keys read from string resources and a
				// status built from the story's title and share link.
				Intent intent = new Intent(mActivity, SimpleTwitterActivity.class);
				intent.putExtra("twitter_oauth_key", mActivity.getString(R.string.Twitter_Key));
				intent.putExtra("twitter_oauth_secret", mActivity.getString(R.string.Twitter_Secret_Key));
				intent.putExtra("twitter_status", TwitterHandler.formatTweet((String)StoryPage.pageData.get("title"),(String) StoryPage.pageData.get("share_link")));
				mActivity.startActivity(intent);
			}
			break;					
			
			case SHARE_ITEM_SMS:
			{
				Intent intent = new Intent(mActivity, SMSPostActivity.class);
				mActivity.startActivity(intent);
			}
			break;					
			
			}
		}
		return true;
	}

	/**
	 * Builds the dialog for an id and returns null for any id with no case. The progress dialog is
	 * indeterminate and cannot be cancelled, so the back key does not close it.
	 */
	public Dialog createDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
			case Globals.FONT_SELECTOR :
				dialog = PopupManager.createFontSelector(mActivity);
				break;
			case Globals.ABOUT_DIALOG :
				dialog = PopupManager.createAboutDialog(mActivity);
				break;				
			case Globals.PROGRESSBAR_DIALOG :
				dialog = new ProgressDialog(mActivity) {
					@Override
					protected void onCreate(Bundle savedInstanceState) {
						super.onCreate(savedInstanceState);
					}
					
					@Override
					protected void onStop() {
						super.onStop();
					}
				};
				((ProgressDialog)dialog).setMessage("Please wait while loading...");
				((ProgressDialog)dialog).setIndeterminate(true);
				((ProgressDialog)dialog).setCancelable(false);
				break;
			case Globals.NEW_LOCATION_DIALOG :
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage("Your location has changed. Would you like to select a new News Provider?");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   // When both coordinates parse to exactly 0.0 there is no location fix,
	                	   // so request type 12 runs instead of a lat/lng lookup. A coordinate
	                	   // string that is not a number makes parseDouble throw.
	                	   if(Double.parseDouble(SelectProviderPage.getCurrentLatitude())==0.0 && Double.parseDouble(SelectProviderPage.getCurrentLongitude())==0.0){
	                		   NetworkHandler.getInstance().makeRequest(12,"");
	                       }
	                	   else{
	                		   NetworkHandler.getInstance().makeRequest(13,NetworkHandler.Market_URL + "?lat=" + SelectProviderPage.getCurrentLatitude() +
	              					"&lng=" + SelectProviderPage.getCurrentLongitude());
	                	   }

	                   }
	               });
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   // Declining reloads the default provider's bootstrap URL with request
	                	   // type 0.
	                	   NetworkHandler.getInstance().makeRequest(0, Globals.news_provider_bootstrap_url);
	                   }
	               });
				dialog = builder.create();
				break;
			case Globals.LARGER_PICTURE_DIALOG :
				// A borderless dialog showing the hi-res story image as a button. Tapping the
				// image dismisses the dialog; both the tap and onStop broadcast HIDE_LARGER_IMAGE.
				final Dialog ret = new Dialog(mActivity) {
					@Override
					protected void onStop() {
						super.onStop();
						mActivity.sendBroadcast(new Intent("HIDE_LARGER_IMAGE"));
					}
				};
				ret.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				ImageView imageView = new ImageView(mActivity);
				imageView.setImageBitmap(NetworkHandler.getInstance().getBitmapFromURL((String)StoryPage.pageData.get("media:hires")));

				ImageButton imageButton = new ImageButton(mActivity);

				imageButton.setImageBitmap(NetworkHandler.getInstance().getBitmapFromURL((String)StoryPage.pageData.get("media:hires")));
				imageButton.setBackgroundColor(0x00FFFFFF);
				imageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ret.dismiss();
						mActivity.sendBroadcast(new Intent("HIDE_LARGER_IMAGE"));
					}
				});
				ret.addContentView(imageButton, params);
				dialog = ret;
				break;
		}
		
		return dialog;
	}

	//Defines what actions to take when the hardware back button is pressed
	public boolean handleBackKey(KeyEvent event) {
		// Key-up events are consumed without any action, so one press is handled once, on key
		// down.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			return true;
		}
		
		try {
			// The order of these checks matters. The station page goes back to city search; an
			// empty stack closes the activity; any non-menu screen returns to the current menu
			// page; on a menu page the stack is popped, and the activity closes when pop fails.
			// Any exception, such as a top page that is not a MenuPage, returns false, meaning the
			// key was not handled.
			if (mCurrentScreen == R.layout.selectproviderstationpage) {
				changeScreen(R.layout.selectprovidercitypage);
				return true;
			} else if (PageManager.getStackSize() == 0) {
				mActivity.finish();
				return true;
			} else if (mCurrentScreen != R.layout.menupage) {
				MenuPage currentPage = (MenuPage) PageManager.getCurrentPage();
				if (currentPage.pageData.get("ad_url") != null) {
					// Starts fetching a new ad for the menu page being returned to.
					makeAdCall((String) currentPage.pageData.get("ad_url"));
				}
				// Set before changeScreen so layoutMenuPage skips the stored ad while the new
				// fetch replaces it.
				backPressed = true;
				changeScreen(R.layout.menupage, false);
				return true;
			} else {
				MenuPage currentPage = (MenuPage) PageManager.getCurrentPage();
				// Re-reads the current page after a successful pop, so the ad and list come from
				// the page now on top.
				if (PageManager.popCurrentPage()) {
					currentPage = (MenuPage) PageManager.getCurrentPage();
					if (currentPage.pageData.get("ad_url") != null) {
						makeAdCall((String) currentPage.pageData.get("ad_url"));
					}
					backPressed = true;
					changeScreen(R.layout.menupage, false);
					return true;
				} else {
					PageManager.clearPageStack();
					mActivity.finish();
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns a view that draws the Movie centred and redraws itself continuously through
	 * invalidate, or null when there is no movie. While not animating, movieStart keeps resetting
	 * to now, so the frame stays at moviePauseTime. For example, with a 2000 ms duration, a 500 ms
	 * pause time and 2600 ms of play, the frame time is (2600 + 500) % 2000 = 1100. A duration of
	 * 0 is treated as 1000 ms, which avoids a modulo by zero.
	 */
	private View getViewContainingMovie(final Movie movie) {
		View retVal = null;
		if (movie != null) {
			retVal = new View(mActivity) {
	            private long movieStart = 0;
	            
	            @Override
	            protected void onDraw(Canvas canvas) {
	                canvas.drawColor(0xcccccc);
	                this.setBackgroundColor(android.graphics.Color.TRANSPARENT);
	                long now = android.os.SystemClock.uptimeMillis();
	                if (movieStart == 0 || !AnimationPage.movieIsAnimating) {
	                    movieStart = now;
	                }
	                if(movie != null) {
	                    int dur = movie.duration();
	                    if (dur == 0) {
	                        dur = 1000;
	                    }
	                    int relTime = (int)((now - movieStart + AnimationPage.moviePauseTime) % dur);
	                    movie.setTime(relTime);
	                    movie.draw(canvas, (getWidth() - movie.width()) / 2, (getHeight() - movie.height()) / 2);
	                    this.invalidate();
	                }
	            }
			};
		}
		
		return retVal;
	}
	
	/**
	 * Confirms each JavaScript alert immediately, so no alert dialog is ever shown.
	 */
	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			result.confirm();
			return true;
		}
	}
	
	/**
	 * SDK_INT is read here only when getSdkInt takes its non-1.5 branch.
	 */
	private static class HelperInternal {
		private static int getSdkIntInternal() {
			return Build.VERSION.SDK_INT;
		}
	}

	/**
	 * A release string starting with "1.5" returns 3 directly; every other release returns
	 * Build.VERSION.SDK_INT.
	 */
	private static int getSdkInt() {
		if (Build.VERSION.RELEASE.startsWith("1.5")) {
			return 3;
		} else {
			return HelperInternal.getSdkIntInternal();
		}
	}
	
	/**
	 * Below SDK level 5 the device is assumed to have telephony without asking. From level 5 on,
	 * PackageManager reports whether the telephony feature is present.
	 */
	public final boolean getTelephony(Context cont) {
		PackageManager pman = cont.getPackageManager();
		if (getSdkInt() < 5) {
			return true;
		} else {
			return pman.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		}
	}
	
	/**
	 * Passes the chosen spinner position straight to SettingsPage as the orientation setting, with
	 * 0 for free and 1 for locked portrait.
	 */
	public class MyOnItemSelectedListener implements OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			SettingsPage.setOrientation(pos);
	    }

	    public void onNothingSelected(AdapterView parent) {
	      // Do nothing.
	    }
	}
}
