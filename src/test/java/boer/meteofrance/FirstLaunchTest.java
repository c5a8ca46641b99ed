/*
 * Checks that the first launch labels the week's columns and leaves the scroll at the top. A later
 * launch blanks the labels and scrolls down by 45 dp.
 */
package boer.meteofrance;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

public class FirstLaunchTest extends StubServerTest {

	@Test
	public void firstLaunchLabelsTheWeekAndLaterLaunchesScroll() throws Exception {
		MainActivity first = launch();
		assertEquals("max/min", text(first, R.id.expl_maxmin));
		assertEquals("préc", text(first, R.id.expl_prec));
		assertEquals("vent", text(first, R.id.expl_wind));
		assertEquals(0, first.findViewById(R.id.main_scroll).getScrollY());

		// The second launch runs in the same test after the first, and that is what makes it count
		// as a later launch.
		MainActivity later = launch();
		assertEquals("", text(later, R.id.expl_maxmin));
		assertEquals(later.dpToPx(45), later.findViewById(R.id.main_scroll).getScrollY());
	}

	/**
	 * Reads a view's text as a String. The cast throws ClassCastException if the id names a view
	 * that isn't a TextView.
	 */
	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
