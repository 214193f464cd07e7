/*
 * Shared state of the animation page: request 8 fills pageData with the movie, the first frame and
 * the ad, and frameRate sets each frame's length.
 */
package com.galrevex.common.windows;

import java.util.Hashtable;

public class AnimationPage {
	public static Hashtable<String, Object> pageData = new Hashtable<String, Object>();
	/** Frames a second */
	public static int frameRate = 1;
	public static boolean movieIsAnimating = false;
	public static long moviePauseTime = 0;

	/**
	 * Must be set before request 8 builds the frames; a rate of 2 gives 500 ms frames.
	 */
	public static void setFrameRate(int rate) {
		frameRate = rate;
	}
}
