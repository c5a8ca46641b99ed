/*
 * Checks the in-memory forecast cache, Configs.STRING_CACHE, by counting the server's requests. A
 * city fetched moments ago is drawn again with no request, and an entry stamped four minutes old
 * is fetched anew. With four cities held, the next fetch leaves only the new city. The test ends
 * by checking that a single Volley cache thread served all of these fetches.
 */
package boer.meteofrance;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import com.android.volley.CacheDispatcher;

import org.junit.Test;

import weatherstub.WeatherServer;

public class CacheTest extends StubServerTest {

	@Test
	public void recentCitiesComeFromMemoryAndOlderOnesAreFetched() throws Exception {
		final MainActivity activity = launch();
		// The launch itself fetched the default city 7549, so the count starts at one.
		assertEquals(1, WeatherServer.requests.get());

		activity.clearFilledData();
		activity.getWeatherCity("7549");
		assertEquals(8, activity.weekContainer.getChildCount());
		// Gives any request sent in the background time to reach the server before the count is
		// read again.
		Thread.sleep(300);
		assertEquals(1, WeatherServer.requests.get());

		// an entry 4 minutes old is fetched again
		String fourMinutesAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 240000));
		// Rewrites "dt" in the pattern yyyy-MM-dd HH:mm:ss to 240000 ms before now, which is four
		// minutes.
		Configs.STRING_CACHE.get("7549").put("dt", fourMinutesAgo);
		activity.getWeatherCity("7549");
		idleUntil(() -> WeatherServer.requests.get() == 2 && loaded(activity));

		// with more than 3 cities held, the cache is emptied before the next fetch
		for (String cityId : new String[] { "7512", "7516", "7533" }) {
			Configs.STRING_CACHE.put(cityId, new HashMap<String, String>());
		}
		activity.getWeatherCity("7552");
		idleUntil(() -> Configs.STRING_CACHE.containsKey("7552") && loaded(activity));
		assertEquals(Collections.singleton("7552"), Configs.STRING_CACHE.keySet());

		// the three fetches went through one request queue
		assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CacheDispatcher).count());
	}
}
