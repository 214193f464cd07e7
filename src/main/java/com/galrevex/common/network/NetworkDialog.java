package com.galrevex.common.network;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a failed request's error to the user.
 */
public class NetworkDialog {
	public NetworkDialog(Context context, String error) {
		new AlertDialog.Builder(context).setTitle("Network error").setMessage(error).setPositiveButton("OK", null).show();
	}
}
