package com.galrevex.common.windows;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Hashtable;

/**
 * My Report: the chosen ureport item, and the files that the camera saves for it.
 */
public class MyReportPage {
	public static Hashtable<String, Object> pageData = new Hashtable<String, Object>();
	public static String contactPhone = "";
	public static String contactEmail = "";
	public static String emailSubjectLine = "";
	private static String mediaPrefix = "";
	private static String stationContentFolder = "";
	private static String filePath = null;

	public static void setEmailSubjectLine(String subjectLine) {
		emailSubjectLine = subjectLine;
	}

	public static void setMediaPrefix(String prefix) {
		mediaPrefix = prefix;
	}

	public static void setStationContentFolder(String folder) {
		stationContentFolder = folder;
	}

	public static String getContentUriRoot() {
		return Environment.getExternalStorageDirectory() + "/" + stationContentFolder;
	}

	/**
	 * A new file name under the station's folder for each photo; getFilePath and getContentUri
	 * then give the last one.
	 */
	public static String generatePhotoFileName() {
		filePath = getContentUriRoot() + "/" + mediaPrefix + System.currentTimeMillis() + ".jpg";
		return filePath;
	}

	public static String getFilePath() {
		return filePath;
	}

	public static Uri getContentUri() {
		return Uri.fromFile(new File(filePath));
	}
}
