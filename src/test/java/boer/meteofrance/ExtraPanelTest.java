package boer.meteofrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;

public class ExtraPanelTest extends StubServerTest {

	@Test
	public void tapsOpenAndCloseThePanelAndTheStoredChoiceOpensItLater() throws Exception {
		MainActivity activity = launch();
		View current = activity.findViewById(R.id.current_conditions);

		current.performClick();
		assertEquals(View.VISIBLE, activity.currExtraBtm.getVisibility());
		assertEquals(R.drawable.arrow_up, shadowOf(activity.extraTopArrowIV.getDrawable()).getCreatedFromResId());
		assertTrue(MainActivity.myDbHelper.showExtraOrNot());

		current.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, activity.currExtraBtm.getVisibility());
		assertEquals(R.drawable.arrow_down, shadowOf(activity.extraTopArrowIV.getDrawable()).getCreatedFromResId());
		assertFalse(MainActivity.myDbHelper.showExtraOrNot());

		current.performClick();
		MainActivity next = launch();
		assertEquals(View.VISIBLE, next.currExtraBtm.getVisibility());
	}
}
