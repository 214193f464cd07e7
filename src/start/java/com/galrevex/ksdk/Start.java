package com.galrevex.ksdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start: Robolectric is this app's Android host here. It starts the news provider's stand-in
 * (stubs/server.py), launches KSDK from the real manifest and resources as Android would, runs it
 * until the first screen after loading, prints that screen's texts and writes a picture of it to
 * target/start.png. Run: mvn test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Starts the stand-in on the port that strings.xml names, unless it answers already.
	 */
	public static void startServer() throws Exception {
		try {
			new URL("http://localhost:8642/log").openStream().close();
			return;
		} catch (Exception e) {
		}
		Process server = new ProcessBuilder("python3", "stubs/server.py").redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
	}

	/**
	 * Runs the main looper until the condition holds, for 30 seconds at most.
	 */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				texts(list.getAdapter().getView(i, null, list), out);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void launch() throws Exception {
		startServer();
		KSDK activity = Robolectric.buildActivity(KSDK.class).setup().get();
		await(() -> ScreenManager.getCurrentScreenId() != R.layout.stationsplash || ShadowDialog.getLatestDialog() != null);
		View content = activity.getWindow().getDecorView();
		StringBuilder out = new StringBuilder();
		texts(content, out);
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
		}
		System.out.println("KSDK shows " + activity.getResources().getResourceEntryName(ScreenManager.getCurrentScreenId()) + ":\n" + out);
		Bitmap picture = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(picture));
		try (FileOutputStream file = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, file);
		}
		System.out.println("A picture of the window is in target/start.png");
	}
}
