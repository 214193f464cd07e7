package com.galrevex.common.network;

public class TwitterHandler {
	private static String twitterURL = "";
	private static String twitterFormat = "%1$s %2$s %3$s";
	private static String twitterPrefix = "";

	public static void setTwitterURL(String url) {
		twitterURL = url;
	}

	public static void setTwitterFormat(String format) {
		twitterFormat = format;
	}

	public static void setTwitterPrefix(String prefix) {
		twitterPrefix = prefix;
	}

	/**
	 * The status: TwitterFormat filled with the prefix, the title and the link, in that order.
	 */
	public static String formatTweet(String title, String link) {
		return String.format(twitterFormat, twitterPrefix, title, link);
	}
}
