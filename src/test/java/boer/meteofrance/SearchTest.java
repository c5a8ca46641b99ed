/*
 * Checks the city search. Typed text filters city names by prefix in any case, and completing the
 * first suggestion loads that city and stores its id in last_city_id. The next launch then opens
 * on that city with the same temperature.
 */
package boer.meteofrance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;

import org.junit.Test;

public class SearchTest extends StubServerTest {

	@Test
	public void pickedCityIsLoadedAndOpensTheNextLaunch() throws Exception {
		final MainActivity activity = launch();

		// names that start with the typed text, in any case (Strasbourg only holds it)
		activity.autoCompleteSearch.setText("bO");
		activity.autoCompleteSearch.showDropDown();
		// AutoCompleteTextView filtering delivers its results through the main looper, so the
		// looper is idled before the adapter is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter rows = activity.autoCompleteSearch.getAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("Bordeaux", rows.getItem(0));
		assertEquals("Boulogne-sur-Mer", rows.getItem(1));

		activity.autoCompleteSearch.setListSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Fills the field with the selected row and runs the app's pick handling, which starts the
		// fetch for 7512.
		activity.autoCompleteSearch.performCompletion();
		idleUntil(() -> Configs.STRING_CACHE.containsKey("7512") && loaded(activity));
		assertEquals(fetched("7512").getJSONObject("current").getString("temp") + "°C", activity.curr_temp.getText().toString());
		assertEquals("7512", activity.prefs.getString("last_city_id", ""));

		MainActivity next = launch();
		assertEquals("Bordeaux", next.autoCompleteSearch.getText().toString());
		// The temperatures match whether the second launch reads the cache or fetches again,
		// because the server's figures depend only on the city, the date and the hour.
		assertEquals(activity.curr_temp.getText().toString(), next.curr_temp.getText().toString());
	}
}
