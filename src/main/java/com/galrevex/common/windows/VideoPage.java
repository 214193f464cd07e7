/*
 * Activity whose layout and VideoView ids come from the LayoutID and VideoViewID extras. It plays
 * pageData's media:content with standard controls and closes when playback ends.
 */
package com.galrevex.common.windows;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.Hashtable;

/**
 * Plays the chosen video item's media:content and closes when it ends.
 */
public class VideoPage extends Activity {
	public static Hashtable<String, Object> pageData = new Hashtable<String, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras must be passed; a missing one defaults to 0, which is no valid resource id.
		setContentView(getIntent().getIntExtra("LayoutID", 0));
		VideoView vv = (VideoView) findViewById(getIntent().getIntExtra("VideoViewID", 0));
		vv.setVideoPath((String) pageData.get("media:content"));
		MediaController vvMediaController = new MediaController(this);
		vv.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Finishing returns the user to the screen that started the video.
				finish();
			}
		});
		vv.setMediaController(vvMediaController);
		// The controls are placed over the video view.
		vvMediaController.setAnchorView(vv);
		vv.requestFocus();
		vv.start();
	}
}
