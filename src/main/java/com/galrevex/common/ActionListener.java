/*
 * Holds the static click handlers that the app's pages attach to their views. Menu-style handlers
 * put a clone of the chosen item into NetworkHandler.selectedMenuItemHash or into a page's static
 * pageData, then call NetworkHandler.makeRequest with a numeric code: 3 for stories, 4 for menus,
 * refresh and weather, 6 for video, 7 for image and 8 for animation. The other handlers start
 * system activities (camera, gallery, dialer, browser) through the stored activity, and their
 * results come back under the Globals request codes. setActivity must run before any handler that
 * starts an activity.
 */
package com.galrevex.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.galrevex.common.network.NetworkHandler;
import com.galrevex.common.windows.AnimationPage;
import com.galrevex.common.windows.ImagePage;
import com.galrevex.common.windows.MenuPage;
import com.galrevex.common.windows.MyReportPage;
import com.galrevex.common.windows.PageManager;
import com.galrevex.common.windows.StoryPage;
import com.galrevex.common.windows.VideoPage;

import java.io.File;
import java.util.Hashtable;

public class ActionListener {
	/**
	 * Activity used to launch every intent here; it stays null until setActivity is called.
	 */
	private static Activity mActivity;

	public static void setActivity(Activity activity) {
		mActivity = activity;

	}

	/**
	 * Opens the weather item as if it were a menu entry, using request code 4 with its link.
	 * Nothing happens when the hash is null or its link is absent, null or blank (a link of "  "
	 * trims to empty), and any exception is dropped.
	 */
	public static OnClickListener WeatherBugClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			try {

				if (NetworkHandler.weatherMenuItemHash != null) {

					if (NetworkHandler.weatherMenuItemHash
							.containsKey("link")
							&& NetworkHandler.weatherMenuItemHash.get("link") != null
							&& !NetworkHandler.weatherMenuItemHash.get("link")
									.toString().trim().isEmpty()) {

						// clone is a shallow copy, so adding or removing keys on the selection
						// leaves the weather hash intact, but the values are shared objects.
						NetworkHandler.selectedMenuItemHash = (Hashtable<String, Object>) NetworkHandler.weatherMenuItemHash
								.clone();
						NetworkHandler.getInstance().makeRequest(
								4,
								(String) NetworkHandler.selectedMenuItemHash
										.get("link"));

					}

				}
			} catch (Exception e) {

			}

		}
	};

	/**
	 * Re-requests the link of the page on screen with code 4; the cast requires that page to be a
	 * MenuPage, otherwise a ClassCastException is thrown.
	 */
	public static OnClickListener RefreshButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			MenuPage currentPage = (MenuPage) PageManager.getCurrentPage();

			Log.d("refreshing...", (String) currentPage.pageData.get("link"));

			NetworkHandler.selectedMenuItemHash = (Hashtable<String, Object>) currentPage.pageData
					.clone();

			NetworkHandler.getInstance().makeRequest(
					4,
					(String) currentPage.pageData.get("link"));

		}
	};

	/**
	 * Dispatches on the "itemtype" of the tapped row, with position indexing currentPage.items
	 * directly. The selection is updated for every type, and a type not listed here changes
	 * nothing else.
	 */
	public static OnItemClickListener MenuStoryClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			MenuPage currentPage = (MenuPage) PageManager.getCurrentPage();

			// get selected menu item
			Hashtable<String, Object> selectedHash = currentPage.items
					.elementAt(position);

			// get selected item's type
			String itemtype = (String) selectedHash.get("itemtype");

			// update selected menu item
			NetworkHandler.selectedMenuItemHash = (Hashtable<String, Object>) selectedHash
					.clone();

			// Media types pass an empty URL, so the page's static pageData must be assigned before
			// makeRequest, because it is the only place the item is handed over.
			if (itemtype.equals("video")) {

				VideoPage.pageData = (Hashtable<String, Object>) selectedHash
						.clone();
				NetworkHandler.getInstance().makeRequest(
						6, "");

			} else if (itemtype.equals("animation")) {

				AnimationPage.pageData = (Hashtable<String, Object>) selectedHash
						.clone();
				NetworkHandler.getInstance().makeRequest(
						8, "");

			} else if (itemtype.equals("image")) {

				ImagePage.pageData = (Hashtable<String, Object>) selectedHash
						.clone();
				NetworkHandler.getInstance().makeRequest(
						7, "");

			} else if (itemtype.equals("story")) {

				// The story's index in the current menu is stored before the request with code 3.
				StoryPage.currentStory = currentPage
						.indexForStory(selectedHash);
				String URL = (String) selectedHash.get("link");
				NetworkHandler.getInstance().makeRequest(
						3, URL);

			} else if (itemtype.equals("menu")) {

				String URL = (String) selectedHash.get("link");
				NetworkHandler.getInstance().makeRequest(
						4, URL);

			} else if (itemtype.equals("web")) {

				// Hands the link to an external browser; a failure such as
				// ActivityNotFoundException is only printed.
				try {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.addCategory(Intent.CATEGORY_BROWSABLE);
					Uri uri = Uri
							.parse((String) selectedHash.get("link"));
					i.setData(uri);
					mActivity.startActivity(i);

				} catch (Exception e) {

					e.printStackTrace();

				}

			}

		}
	};

	public static OnClickListener TakePhotoClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// make sure the pictures folder exists
			File outdir = new File(MyReportPage.getContentUriRoot());
			// mkdir creates only the last path element and returns false, without throwing, when
			// the folder already exists.
			outdir.mkdir();

			// make sure we have a filename set
			camera.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(MyReportPage
							.generatePhotoFileName())));

			// The result arrives in the activity's onActivityResult with code 8002; the photo is
			// at the file path passed above.
			mActivity.startActivityForResult(camera,
					Globals.ACTIVITY_RESULT_FROMCAMERA_PHOTO);

		}

	};

	public static OnClickListener RecordVideoClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// No EXTRA_OUTPUT is given, so the camera app chooses where the video is stored; the
			// result returns with code 8001.
			Intent camera = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			mActivity.startActivityForResult(camera,
					Globals.ACTIVITY_RESULT_FROMCAMERA_VIDEO);

		}

	};

	public static OnClickListener SelectFromGalleryClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "video/*", "image/*" });
			// All three gallery handlers use request code 8000, so the result code alone cannot
			// tell which one started the request.
			mActivity.startActivityForResult(intent,
					Globals.ACTIVITY_RESULT_SELECTFROMGALLERY);

		}

	};

	public static OnClickListener SelectImageFromGalleryClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			mActivity.startActivityForResult(intent,
					Globals.ACTIVITY_RESULT_SELECTFROMGALLERY);

		}

	};

	public static OnClickListener SelectVideoFromGalleryClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			mActivity.startActivityForResult(intent,
					Globals.ACTIVITY_RESULT_SELECTFROMGALLERY);

		}

	};

	public static OnClickListener CallNewsroomClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// ACTION_DIAL only fills in the dialer with contactPhone, read at click time, and does
			// not place the call.
			Intent dialer = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",
					MyReportPage.contactPhone, null));
			mActivity.startActivity(dialer);

		}

	};

}
