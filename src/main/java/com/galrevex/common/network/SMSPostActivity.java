/*
 * Builds a phone number field and a Send button in code. On Send it posts the number and a message
 * to HomePage.sms_share_url on a background thread. The message is the prefix, the story's title
 * and its share link. It then reports the result on the UI thread and closes only on success.
 */
package com.galrevex.common.network;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galrevex.common.windows.HomePage;
import com.galrevex.common.windows.StoryPage;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks a phone number and has the station's sms_share_url text the story to it.
 */
public class SMSPostActivity extends Activity {
	private static String smsPrefix = "";

	public static void setSMSPrefix(String prefix) {
		smsPrefix = prefix;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText number = new EditText(this);
		number.setHint("Phone number");
		number.setInputType(InputType.TYPE_CLASS_PHONE);
		Button send = new Button(this);
		send.setText("Send");
		layout.addView(number);
		layout.addView(send);
		setContentView(layout);

		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so a number of only spaces counts as empty.
				final String phone = number.getText().toString().trim();
				if (phone.length() == 0) {
					Toast.makeText(SMSPostActivity.this, "Please enter a phone number", Toast.LENGTH_SHORT).show();
					return;
				}
				// The parts are joined by spaces, so with an empty prefix the message starts with
				// a space.
				final String message = smsPrefix + " " + StoryPage.pageData.get("title") + " " + StoryPage.pageData.get("share_link");
				// The post runs off the main thread, while the Toast and finish go back to it
				// through runOnUiThread.
				new Thread() {
					public void run() {
						final boolean sent = post(phone, message);
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(SMSPostActivity.this, sent ? "Story sent" : "The story could not be sent", Toast.LENGTH_SHORT).show();
								if (sent) {
									// A failed send keeps the screen open, so the user can try
									// again.
									finish();
								}
							}
						});
					}
				}.start();
			}
		});
	}

	/**
	 * True only for a 200 answer; any exception, such as a missing sms_share_url or a failed
	 * connection, gives false.
	 */
	private static boolean post(String phone, String message) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(HomePage.sms_share_url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			// Both values are form-encoded: "+1 555" is sent as "%2B1+555".
			out.write(("phone=" + URLEncoder.encode(phone, "UTF-8") + "&message=" + URLEncoder.encode(message, "UTF-8")).getBytes("UTF-8"));
			out.close();
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			return false;
		}
	}
}
