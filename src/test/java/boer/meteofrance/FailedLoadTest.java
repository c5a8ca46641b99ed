/*
 * Checks the failure screen for three causes: no server, a 404 for an unknown city, and a 200 body
 * that isn't gzip. In each case the refresh row shows, the week row is hidden and no days are
 * drawn. After a failed pick, starting the server again and tapping refresh loads the city last
 * asked for, not the default one.
 */
package boer.meteofrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import weatherstub.WeatherServer;

public class FailedLoadTest extends StubServerTest {

	@Test
	public void unreachableServerShowsTheRefreshRowThatLoadsAgain() throws Exception {
		// Stops the server that startServer began, so the launch's request finds nothing listening
		// on the port.
		server.stop(0);
		final MainActivity activity = launch();
		assertFailed(activity);

		// the user picks Bordeaux, which fails too: refresh loads Bordeaux
		activity.getWeatherCity("7512");
		// The load for 7512 fails asynchronously, so the test waits for the progress dialog to
		// close before it checks anything.
		idleUntil(() -> !activity.pDialog.isShowing());
		assertFailed(activity);

		// A new server takes the same port. stopServer later stops whichever server the field
		// holds.
		server = WeatherServer.start(WeatherServer.PORT);
		activity.refreshContainer.performClick();
		idleUntil(() -> loaded(activity));
		// Only 7512 is cached, so refresh fetched the picked city. The default 7549 never loaded
		// while the server was down.
		assertEquals(Collections.singleton("7512"), Configs.STRING_CACHE.keySet());
		assertEquals(View.GONE, activity.refreshContainer.getVisibility());
		assertEquals(View.VISIBLE, activity.weekExplainRow.getVisibility());
	}

	@Test
	public void errorStatusAndPlainBodiesShowTheRefreshRow() throws Exception {
		// the other test may have left the default city in the memory cache
		Configs.STRING_CACHE.clear();
		// a city that the server doesn't know: 404
		RuntimeEnvironment.getApplication().getSharedPreferences("boer.meteofrance", Context.MODE_PRIVATE).edit()
				.putString("last_city_id", "7561").commit();
		// The launch reads last_city_id, set to 7561 just above. That city is absent from the
		// server's table, so the server answers 404.
		assertFailed(launch());

		// a body that isn't gzip
		server.stop(0);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), WeatherServer.PORT), 0);
		server.createContext("/", exchange -> {
			// Sends the two bytes {} with a 200 status and no gzip encoding.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("{}".getBytes());
			exchange.close();
		});
		server.start();
		// Sets last_city_id back to 7549, which the table holds, so this failure can come only
		// from the plain body.
		RuntimeEnvironment.getApplication().getSharedPreferences("boer.meteofrance", Context.MODE_PRIVATE).edit()
				.putString("last_city_id", "7549").commit();
		assertFailed(launch());
	}

	/**
	 * Marks a failed load with four checks. This differs from loaded(), which needs day rows and
	 * would never hold here.
	 */
	static void assertFailed(MainActivity activity) {
		assertEquals(View.VISIBLE, activity.refreshContainer.getVisibility());
		assertEquals(View.INVISIBLE, activity.weekExplainRow.getVisibility());
		assertFalse(activity.pDialog.isShowing());
		assertEquals(0, activity.weekContainer.getChildCount());
	}
}
