/*
 * Static values read across the app: ad switches and ids, unit suffixes for displayed readings, a
 * cached city list and a two-level string cache.
 */
package boer.meteofrance;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds app-wide static settings and caches. Only its static members are used.
 */
public class Configs extends Activity {

	static List<Map<String, String>> citiesList;

	public static boolean ADMOB_ENABLED = true;
	public static String ADMOB_ID = "ca-app-pub-0000000000000000/0000000000";
	public static String ADMOB_INTER = "";

	/**
	 * Appended straight after numbers; all but the degree sign carry their own leading space.
	 */
	public static String deg_text = "°C";
	public static String km_text = " km/h";
	public static String press_text = " kpa";
	public static String precam_text = " mm";
	public static HashMap<String, HashMap<String, String>> STRING_CACHE = new HashMap<String, HashMap<String, String>>();
}
