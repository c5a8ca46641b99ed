package boer.meteofrance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import weatherstub.WeatherServer;

/**
 * Runs MainActivity against the stub weather server, started in this JVM. Each test class runs in
 * a JVM of its own (see the pom), since the app keeps state in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {

	static HttpServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = WeatherServer.start(WeatherServer.PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/** Lets the main looper deliver Volley's answers until the condition holds, at most ten seconds. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Starts MainActivity and waits until its load has filled the screen or failed. */
	static MainActivity launch() throws InterruptedException {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntil(() -> loaded(activity) || activity.refreshContainer.getVisibility() == View.VISIBLE);
		return activity;
	}

	static boolean loaded(MainActivity activity) {
		return activity.weekContainer.getChildCount() > 0 && (activity.pDialog == null || !activity.pDialog.isShowing());
	}

	/** What the server answered for a city, as the app keeps it. */
	static JSONObject fetched(String cityId) throws Exception {
		return new JSONObject(Configs.STRING_CACHE.get(cityId).get("json_str"));
	}
}
