/*
 * Checks the bottom ad strip over three forecast loads. The first load shows one banner, a repeat
 * load puts a new banner in its place, and turning ads off in Configs hides the strip.
 */
package boer.meteofrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

public class BannerTest extends StubServerTest {

	@Test
	public void loadedForecastPlacesOneBannerThatShowsWhenLoaded() throws Exception {
		final MainActivity activity = launch();
		// The banner's load callback is posted to the main looper, so the test idles that looper
		// until the strip turns visible.
		idleUntil(() -> MainActivity.admobBottomWrap.getVisibility() == View.VISIBLE);
		assertEquals(1, MainActivity.admobBottomWrap.getChildCount());
		View first = MainActivity.admobBottomWrap.getChildAt(0);
		assertTrue(first instanceof AdView);

		// a second load replaces the banner
		activity.getWeatherCity("7549");
		assertEquals(1, MainActivity.admobBottomWrap.getChildCount());
		assertTrue(first != MainActivity.admobBottomWrap.getChildAt(0));

		// Configs.ADMOB_ENABLED is a static field, so this change lasts for the rest of this JVM.
		Configs.ADMOB_ENABLED = false;
		activity.getWeatherCity("7549");
		assertEquals(View.GONE, MainActivity.admobBottomWrap.getVisibility());
	}
}
