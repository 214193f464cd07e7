/*
 * Holds the chosen image item, to which request 7 adds the picture and the ad.
 */
package com.galrevex.common.windows;

import java.util.Hashtable;

public class ImagePage {
	public static Hashtable<String, Object> pageData = new Hashtable<String, Object>();
}
