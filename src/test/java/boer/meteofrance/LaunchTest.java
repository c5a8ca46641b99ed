/*
 * Checks that a launch shows Paris, city 7549, and fills the current, today, tonight and week
 * views. Expected values are read through fetched() from the JSON the app cached. They therefore
 * follow whatever the server computed for today's date and hour, not fixed numbers.
 */
package boer.meteofrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

public class LaunchTest extends StubServerTest {

	@Test
	public void launchShowsTheDefaultCitysWeather() throws Exception {
		MainActivity activity = launch();
		JSONObject current = fetched("7549").getJSONObject("current");

		assertEquals("Paris", activity.autoCompleteSearch.getText().toString());
		// Current and today temperatures end in "°C", with the degree sign.
		assertEquals(current.getString("temp") + "°C", activity.curr_temp.getText().toString());
		assertEquals(current.getString("cond"), activity.curr_cond.getText().toString());
		assertEquals(current.getString("humid") + "%", activity.curr_humid.getText().toString());
		assertEquals(drawable(activity, current.getString("icon")), iconOf(activity.curr_icon));
		assertEquals(current.getJSONObject("day").getString("temp") + "°C", activity.today_temp.getText().toString());
		assertEquals(current.getJSONObject("night").getString("cond"), activity.tonight_cond.getText().toString());
		assertFalse(activity.pDialog.isShowing());
		assertEquals(View.VISIBLE, activity.weekExplainRow.getVisibility());

		// a separator, then one row a day
		assertEquals(8, activity.weekContainer.getChildCount());
		JSONObject firstDay = fetched("7549").getJSONArray("forecast").getJSONObject(0);
		LinearLayout row = (LinearLayout) activity.weekContainer.getChildAt(1);
		assertEquals(firstDay.getString("dname"), ((TextView) row.findViewById(R.id.day_name)).getText().toString());
		// The low in a day row ends in "ºC", using the masculine ordinal sign rather than the
		// degree sign, so the expected text must use the same character.
		assertEquals(firstDay.getJSONObject("night").getString("temp") + "ºC",
				((TextView) row.findViewById(R.id.day_low)).getText().toString());
	}

	/**
	 * Looks up an icon code's drawable id by name. For example, code "3" gives the id of w3, or 0
	 * if no drawable has that name.
	 */
	static int drawable(MainActivity activity, String icon) {
		return activity.getResources().getIdentifier("w" + icon, "drawable", "boer.meteofrance");
	}

	/**
	 * Robolectric records which resource a drawable was made from, so icons can be compared by
	 * resource id.
	 */
	static int iconOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}
}
