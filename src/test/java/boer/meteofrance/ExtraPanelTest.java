/*
 * Checks that tapping the current-conditions view toggles the extra panel, its arrow icon and the
 * stored showextra choice. It also checks that a later launch reads that choice. First it seeds
 * the app's database file from the bundled 01.db asset with showextra set to 1, so the launch
 * finds the panel open.
 */
package boer.meteofrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ExtraPanelTest extends StubServerTest {

	@Test
	public void tapsOpenAndCloseThePanelAndTheStoredChoiceOpensItLater() throws Exception {
		// the database an earlier run of the app left, with the panel open
		Context app = RuntimeEnvironment.getApplication();
		File dbFile = app.getDatabasePath("fulldb");
		// Files.copy fails when the parent folder is missing, so the databases folder is made
		// first.
		dbFile.getParentFile().mkdirs();
		try (InputStream bundled = app.getAssets().open("01.db")) {
			Files.copy(bundled, dbFile.toPath());
		}
		SQLiteDatabase earlier = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		earlier.execSQL("UPDATE settings SET showextra = 1");
		earlier.close();

		MainActivity activity = launch();
		View current = activity.findViewById(R.id.current_conditions);
		assertEquals(View.VISIBLE, activity.currExtraBtm.getVisibility());

		current.performClick();
		// Lets up to 500 ms of delayed main-looper work run before the panel is checked as gone.
		// The second tap is checked with no idling, so opening takes effect at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, activity.currExtraBtm.getVisibility());
		assertEquals(R.drawable.arrow_down, shadowOf(activity.extraTopArrowIV.getDrawable()).getCreatedFromResId());
		// myDbHelper is static on MainActivity, so it reads back what the tap stored.
		assertFalse(MainActivity.myDbHelper.showExtraOrNot());

		current.performClick();
		assertEquals(View.VISIBLE, activity.currExtraBtm.getVisibility());
		assertEquals(R.drawable.arrow_up, shadowOf(activity.extraTopArrowIV.getDrawable()).getCreatedFromResId());
		assertTrue(MainActivity.myDbHelper.showExtraOrNot());

		// The new activity reads showextra from the database, where the second tap left it at 1.
		MainActivity next = launch();
		assertEquals(View.VISIBLE, next.currExtraBtm.getVisibility());
	}
}
