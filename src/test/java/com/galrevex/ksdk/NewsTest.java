/*
 * Taps each kind of row in the home menu list and checks the screen or intent it leads to. In the
 * test feed, row 0 is a story, 2 a video, 3 an image, 4 an animation, 5 a sub-menu, 6 the last
 * story and 7 a web link. Page state is read through the static fields of the page classes and
 * PageManager's stack.
 */
package com.galrevex.ksdk;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.galrevex.common.windows.AnimationPage;
import com.galrevex.common.windows.PageManager;
import com.galrevex.common.windows.StoryPage;
import com.galrevex.common.windows.VideoPage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTest {
	@Test
	public void aStoryShowsItsPageAndItsLargerPicture() throws Exception {
		launch(STATION, R.layout.menupage);
		tap(0, R.layout.story);
		WebView web = view(R.id.story_webview);
		// getLastLoadData returns the HTML passed to loadData, so the page is built locally from
		// the story's fields.
		String html = shadowOf(web).getLastLoadData().data;
		assertTrue(html, html.contains("City council passes the new budget") && html.contains("Dec 12, 2026 6:00 PM")
				&& html.contains("/img/story1.png") && html.contains("roads and parks"));
		// The web view takes its size from the static StoryPage.webviewTextSize.
		assertEquals(StoryPage.webviewTextSize, web.getSettings().getTextSize());
		((StoryPage.StoryMediaJavaScriptInterface) shadowOf(web).getJavascriptInterface("storypage")).showLargerImage();
		assertTrue(Start.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		Dialog larger = ShadowDialog.getLatestDialog();
		// The dialog's content holds a single image button, and tapping it dismisses the dialog.
		ImageButton picture = (ImageButton) ((android.view.ViewGroup) larger.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(picture.getDrawable());
		picture.performClick();
		assertFalse(larger.isShowing());
		back();
		waitFor(R.layout.menupage);
	}

	@Test
	public void theStoryIndexCountsStoriesOnly() throws Exception {
		launch(STATION, R.layout.menupage);
		tap(6, R.layout.story);
		// Row 6 is the third story, and counting only stories from zero gives 2 even though video,
		// image and other rows come before it.
		assertEquals(2, StoryPage.currentStory);
		assertEquals("Food drive sets a record", StoryPage.pageData.get("title"));
	}

	@Test
	public void aVideoPlaysAndClosesWhenDone() throws Exception {
		launch(STATION, R.layout.menupage);
		// A video row leaves the menu page on screen and starts a separate activity, which the
		// test builds from that intent.
		tap(2, R.layout.menupage);
		assertTrue(Start.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		VideoPage video = Robolectric.buildActivity(VideoPage.class, intent).setup().get();
		VideoView view = video.findViewById(R.id.video_view);
		assertEquals("http://localhost:8642/video/evening.mp4", shadowOf(view).getVideoPath());
		assertTrue(view.isPlaying());
		// Firing completion by hand must finish the player.
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		assertTrue(video.isFinishing());
	}

	@Test
	public void anImageShowsItsTitleCaptionPictureAndAd() throws Exception {
		launch(STATION, R.layout.menupage);
		tap(3, R.layout.imagepage);
		assertEquals("Photo: first snow downtown", ((TextView) view(R.id.image_title)).getText().toString());
		assertEquals("Snow on the river front this morning.", ((TextView) view(R.id.image_caption)).getText().toString());
		assertNotNull(((ImageView) view(R.id.image_imageview)).getDrawable());
		ImageButton ad = view(R.id.adbanner_imagebutton);
		assertEquals(View.VISIBLE, ad.getVisibility());
		ad.performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("http://localhost:8642/advertiser?ad="));
	}

	@Test
	public void anAnimationRunsAtTheFrameRateAndPauses() throws Exception {
		launch(STATION, R.layout.menupage);
		tap(4, R.layout.animationpage);
		assertEquals("Radar loop", ((TextView) view(R.id.animation_title)).getText().toString());
		AnimationDrawable movie = (AnimationDrawable) AnimationPage.pageData.get("animation:content");
		assertEquals(4, movie.getNumberOfFrames());
		// Four frames per second gives each frame 1000 / 4 = 250 ms.
		assertEquals(1000 / 4, movie.getDuration(0));
		View container = view(R.id.animation_container);
		// The drawable only becomes the background on the first tap, which also starts it and
		// relabels the button. The second tap stops it.
		assertNotSame(movie, container.getBackground());
		Button animate = view(R.id.animation_button);
		animate.performClick();
		assertEquals("Pause", animate.getText().toString());
		assertSame(movie, container.getBackground());
		assertTrue(movie.isRunning());
		animate.performClick();
		assertEquals("Animate", animate.getText().toString());
		assertFalse(movie.isRunning());
	}

	@Test
	public void subMenusStackRefreshReplacesAndWeatherIsItsOwnPage() throws Exception {
		launch(STATION, R.layout.menupage);
		// Reading the ad consumes its started intent.
		String homeAd = adSite();
		tap(5, R.layout.menupage);
		// A sub-menu is pushed onto the stack and shows no ad banner.
		assertEquals(2, PageManager.getStackSize());
		assertEquals(View.GONE, view(R.id.adbanner_imagebutton).getVisibility());
		Object sports = PageManager.getCurrentPage();
		// Refresh swaps the top page object but keeps the stack size, so it replaces rather than
		// pushes.
		view(R.id.refresh_button).performClick();
		assertTrue(Start.await(() -> PageManager.getCurrentPage() != sports));
		assertEquals(2, PageManager.getStackSize());
		back();
		assertEquals(1, PageManager.getStackSize());
		assertTrue(Start.await(() -> view(R.id.adbanner_imagebutton).getVisibility() == View.VISIBLE));
		// The home ad is picked again on return, so it differs from the first one.
		assertNotEquals(homeAd, adSite());

		// The weather page is pushed with the menupage layout, and its weather button has no
		// listener, so it cannot be stacked again.
		view(R.id.weatherbug_button).performClick();
		assertTrue(Start.await(() -> PageManager.getStackSize() == 2));
		waitFor(R.layout.menupage);
		assertFalse(view(R.id.weatherbug_button).hasOnClickListeners());
	}

	@Test
	public void aWebItemOpensTheBrowser() throws Exception {
		launch(STATION, R.layout.menupage);
		((android.widget.ListView) view(R.id.story_list)).performItemClick(null, 7, 7);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://ksdk.example/traffic", browser.getDataString());
	}

	String adSite() {
		view(R.id.adbanner_imagebutton).performClick();
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}
}
