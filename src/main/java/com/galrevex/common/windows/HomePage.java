package com.galrevex.common.windows;

import android.graphics.Bitmap;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The station's bootstrap feed (request 0): the home menu's link, the options menu's items and the
 * banner's pictures.
 */
public class HomePage {
	public static String link = null;
	public static Vector<Hashtable<String, Object>> items = new Vector<Hashtable<String, Object>>();
	public static Hashtable<String, Object> affl_info = new Hashtable<String, Object>();
	public static Bitmap banner = null;
	public static Bitmap icon = null;
	public static String temp_f = "";
	// Default list icons for items that give none of their own
	public static Bitmap folder = null;
	public static Bitmap video = null;
	public static Bitmap content = null;
	public static String sms_share_url = null;

	public static Hashtable<String, Object> guidTableGet(String guid) {
		for (int i = 0; i < items.size(); i++) {
			if (guid.equals(items.elementAt(i).get("guid"))) {
				return items.elementAt(i);
			}
		}
		return null;
	}
}
