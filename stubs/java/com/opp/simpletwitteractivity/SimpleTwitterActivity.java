package com.opp.simpletwitteractivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.galrevex.ksdk.R;

/**
 * STAND-IN for the outside SimpleTwitterActivity library (Twitter sign-in and posting), which can't
 * be had here. It signs in to nothing and posts nothing: it shows the status it was given
 * ("twitter_status") on the confirm_tweet screen, and its button closes it.
 */
public class SimpleTwitterActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_tweet);
		((TextView) findViewById(R.id.tweet_textview)).setText(getIntent().getStringExtra("twitter_status"));
		findViewById(R.id.update_status_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
