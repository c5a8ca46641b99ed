/*
 * Launches the same forecast under two width qualifiers, 480 dp and 479 dp, on either side of the
 * switch. The wide screen shows the UV level with its description, long conditions, each row's
 * date and its thunderstorm box. The narrow screen shows the bare UV number, short conditions and
 * an empty date, and it hides the storm box.
 */
package boer.meteofrance;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Screens 480 dp wide or more get the long texts, narrower ones the short texts.
 */
public class ScreenWidthTest extends StubServerTest {

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void wideScreensShowTheLongTexts() throws Exception {
		MainActivity activity = launch();
		JSONObject current = fetched("7549").getJSONObject("current");
		JSONObject firstDay = fetched("7549").getJSONArray("forecast").getJSONObject(0);
		// Child 0 is the separator, so child 1 is the first day's row.
		View row = activity.weekContainer.getChildAt(1);

		// Joins the UV number and its description with " - ". For example, uv 6 passes the <= 5
		// test, falls under <= 7, and reads "6 - Élevé".
		assertEquals(current.getString("uv") + " - " + current.getString("uv_desc"), activity.curr_uv.getText().toString());
		assertEquals(current.getJSONObject("day").getString("condL"), activity.today_cond.getText().toString());
		assertEquals(firstDay.getString("date"), ((TextView) row.findViewById(R.id.day_date)).getText().toString());
		assertEquals(firstDay.getJSONObject("day").getString("condL"), ((TextView) row.findViewById(R.id.day_cond)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.row_tstorm_wrap).getVisibility());
	}

	@Test
	@Config(qualifiers = "w479dp-h800dp")
	public void narrowerScreensShowTheShortTexts() throws Exception {
		MainActivity activity = launch();
		JSONObject current = fetched("7549").getJSONObject("current");
		JSONObject firstDay = fetched("7549").getJSONArray("forecast").getJSONObject(0);
		View row = activity.weekContainer.getChildAt(1);

		assertEquals(current.getString("uv"), activity.curr_uv.getText().toString());
		assertEquals(current.getJSONObject("night").getString("cond"), activity.tonight_cond.getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.day_date)).getText().toString());
		assertEquals(firstDay.getJSONObject("day").getString("cond"), ((TextView) row.findViewById(R.id.day_cond)).getText().toString());
		// The box is GONE rather than INVISIBLE, so it takes no space in the narrow row.
		assertEquals(View.GONE, row.findViewById(R.id.row_tstorm_wrap).getVisibility());
	}
}
