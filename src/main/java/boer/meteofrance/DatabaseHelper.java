/*
 * Keeps one shared SQLiteOpenHelper whose database file is built on first run by joining numbered
 * asset parts, then answers queries for cities, a cached last-city forecast, a settings flag and
 * an open counter. initializeDB must run before any query, because onCreate and onUpgrade are
 * empty and every table comes from the copied file. Most queries go through open(), which stores a
 * writable connection in myDB, and close it in finally, so each call opens afresh.
 */
package boer.meteofrance;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper myDbHelper;

	private static String DB_PATH = "/data/data/" + MainActivity.PACKAGE_NAME
			+ "/databases/";

	private static String DB_NAME = "fulldb";

	/**
	 * Destination of the asset copy, and the file whose existence decides whether a copy happens.
	 */
	File DBFile = new File(DB_PATH, DB_NAME);

	/**
	 * Set by open or openDataBase; most query methods close it before returning, so between calls
	 * it may hold a closed connection.
	 */
	private SQLiteDatabase myDB;

	private final Context myContext;

	/**
	 * 
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DatabaseHelper(Context context) {

		// Version 3 with empty callbacks means the helper never builds the schema itself.
		super(context, DB_NAME, null, 3);
		this.myContext = context;
		// The folder the helper itself uses, which is not always /data/data/<package>/databases.
		DBFile = context.getDatabasePath(DB_NAME);
	}

	public static DatabaseHelper getInstance(Context ctx) {

		// The first caller's context stays with the singleton; contexts passed later are ignored.
		if (myDbHelper == null) {
			myDbHelper = new DatabaseHelper(ctx);
		}
		return myDbHelper;
	}

	/**
	 * 
	 * Open the database connection.
	 */

	private DatabaseHelper open() throws SQLException {
		myDbHelper = DatabaseHelper.getInstance(myContext);
		myDB = myDbHelper.getWritableDatabase();
		if (!myDB.isReadOnly()) {
			myDB.execSQL("PRAGMA foreign_keys = ON;");
		}
		return this;
	}

	public void initializeDB(Context ctx) {

		myDbHelper = DatabaseHelper.getInstance(myContext);
		try {
			// Copy first, then open read-only; an I/O failure becomes an Error rather than a
			// checked exception.
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}

		try {
			myDbHelper.openDataBase();
		} catch (SQLException ex) {
		} catch (android.database.SQLException sqle) {
			// The unchecked Android SQLException is rethrown unchanged, while the checked java.sql
			// one declared by openDataBase is dropped.
			throw sqle;
		}
	}

	/**
	 * 
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */

	public void createDataBase() throws IOException {

		// checkDataBase closes myDB and looks only at whether the file exists, so any file at that
		// path, even an empty one, skips the copy.
		boolean dbExist = checkDataBase();

		if (dbExist) {
			// do nothing - database already exist
		} else {

			// Opening through the helper creates the databases folder and an empty file for the
			// copy to overwrite; closing releases that handle first.
			myDbHelper.getReadableDatabase();

			myDbHelper.close();

			try {

				copyDataBase(DBFile);

			} catch (IOException e) {

				throw new Error("Error copying database");

			}
		}

	}

	/**
	 * Binds questionHid to the quesiton column and turns each row into a map with keys ans, pic,
	 * let and lev, in cursor order; no match gives an empty list. The connection comes straight
	 * from the helper and stays open.
	 */
	public List<Map<String, String>> ReadFromDB(String questionHid,
			String mainLang) {

		List<Map<String, String>> resultsMap = new ArrayList<Map<String, String>>();

		String sql;
		sql = " SELECT answer, photo, letters, level "
				+ "FROM thequestions " + "WHERE quesiton = ? ";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { questionHid });

		int idx = 0;
		if (cursor.moveToFirst()) {
			do {
				Map<String, String> singleRecord = new HashMap<String, String>();
				singleRecord.put("ans", cursor.getString(cursor.getColumnIndex("answer")));
				singleRecord.put("pic", cursor.getString(cursor.getColumnIndex("photo")));				
				singleRecord.put("let", cursor.getString(cursor.getColumnIndex("letters")));
				singleRecord.put("lev", cursor.getString(cursor.getColumnIndex("level")));
				resultsMap.add(idx, singleRecord);
				idx++;
			} while (cursor.moveToNext());
		}

		cursor.close();
		
		return resultsMap;

	}

	/**
	 * Returns an empty string when no city matches; String.valueOf on a null id binds the text
	 * "null".
	 */
	public String getCityName(String cityId) {

		String sql;
		sql = " SELECT city_name FROM cities WHERE city_id=? LIMIT 1";

		try {
			this.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		Cursor cursor = myDB.rawQuery(sql, new String[] { String.valueOf(cityId) });
		String cname = "";
		try {
			if (cursor.moveToFirst()) {
				cname = cursor.getString(cursor.getColumnIndex("city_name"));
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			myDB.close();
		}

		return cname;
	}

	/**
	 * Gives an empty map when last_city has no row; otherwise keys last_city_id, json and dt, with
	 * NULL columns read as null.
	 */
	public Map<String, String> getLastCityData() {

		String sql;
		sql = " SELECT last_city_id,json,dt FROM last_city LIMIT 1";

		try {
			this.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		Cursor cursor = myDB.rawQuery(sql, null);
		Map<String, String> singleRecord = new HashMap<String, String>();
		try {

			if (cursor.moveToFirst()) {
				singleRecord.put("last_city_id", cursor.getString(cursor
						.getColumnIndex("last_city_id")));
				singleRecord.put("json", cursor.getString(cursor
						.getColumnIndex("json")));
				singleRecord.put("dt", cursor.getString(cursor
						.getColumnIndex("dt")));
			}

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			myDB.close();
		}
		return singleRecord;
	}

	public boolean showExtraOrNot() {
		boolean res = false;

		String sql;
		sql = " SELECT showextra FROM settings LIMIT 1";

		try {
			this.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		Cursor cursor = myDB.rawQuery(sql, null);
		try {

			// True only when the value parses to 1; 0, other numbers or an empty table give false,
			// and a null or non-numeric value throws NumberFormatException.
			if (cursor.moveToFirst()) {
				int t = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("showextra")));

				if (t == 1) {
					res = true;
				} else {
					res = false;
				}
			}

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			myDB.close();
		}

		return res;

	}

	public void hideExtraInfoDb() {

		try {
			this.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		String sql;
		// No WHERE clause, so every settings row is changed; the same holds for showExtraInfoDb.
		sql = " UPDATE settings SET showextra = 0 ";
		myDB.execSQL(sql);
		myDB.close();
	}

	public void showExtraInfoDb() {

		try {
			this.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		String sql;
		sql = " UPDATE settings SET showextra = 1 ";
		myDB.execSQL(sql);
		myDB.close();
	}

	public void updateLastCityData(String last_city_id, String json) {

		// Local time in the default zone, 24-hour clock, to the second.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dateNow = new Date();
		String dateNowStr = sdfNow.format(dateNow);

		String sql;

		// sqlEscapeString wraps the text in single quotes and doubles inner ones, so ab'c is
		// written as 'ab''c'; only the city id is bound. Every last_city row is overwritten, and
		// an empty table stays empty.
		String jsonEscaped = DatabaseUtils.sqlEscapeString(json);

		SQLiteDatabase db = this.getWritableDatabase();

		sql = " UPDATE last_city SET last_city_id = ?, json =" + jsonEscaped
				+ ", dt='" + dateNowStr + "' ";
		db.execSQL(sql, new Object[] { String.valueOf(last_city_id) });
	}

	/**
	 * One map per city with keys cid and cn; without ORDER BY the order is what SQLite returns,
	 * and an empty table gives an empty list.
	 */
	public List<Map<String, String>> citiesListDB() {

		List<Map<String, String>> resultsMap = new ArrayList<Map<String, String>>();

		String sql;

		sql = " SELECT city_id,city_name FROM cities ";

		try {
			this.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		Cursor cursor = myDB.rawQuery(sql, null);

		int idx = 0;
		try {
			// A fresh cursor sits before the first row, so moveToNext alone visits every row.
			while (cursor.moveToNext()) {
				Map<String, String> singleRecord = new HashMap<String, String>();
				singleRecord.put("cid",
						cursor.getString(cursor.getColumnIndex("city_id")));
				singleRecord.put("cn",
						cursor.getString(cursor.getColumnIndex("city_name")));

				resultsMap.add(idx, singleRecord);
				idx++;
			}

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			myDB.close();
		}

		return resultsMap;
	}

	public void increaseOpensCount() {

		try {
			this.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		String sql;
		// Adds one to opens on every row; an empty table stays empty.
		sql = " UPDATE opens_count SET opens = opens + 1 ";
		myDB.execSQL(sql);
		myDB.close();
	}

	public void resetOpensCount() {
		try {
			this.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		String sql;
		sql = " UPDATE opens_count SET opens = 0 ";
		myDB.execSQL(sql);
	}

	public int getOpensCount() {

		String sql;
		sql = " SELECT opens FROM opens_count LIMIT 1";

		try {
			this.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		Cursor cursor = myDB.rawQuery(sql, null);
		// Returned as is when opens_count has no row.
		int opens = 1;
		try {

			if (cursor.moveToFirst()) {
				opens = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("opens")));
			}

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			myDB.close();
		}
		return opens;

	}

	/**
	 * Distinct length_ns values for the language become keys with empty-string values, so the map
	 * acts as a set; repeated lengths collapse to one key.
	 */
	public Map<Integer, String> languageLettersList(int languageId) {

		Map<Integer, String> resultsMap = new HashMap<Integer, String>();

		String sql;
		sql = " SELECT length_ns FROM answers WHERE lang_id = " + languageId + " ";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				resultsMap.put(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("length_ns"))), "");
			} while (cursor.moveToNext());
		}

		cursor.close();

		return resultsMap;

	}

	private boolean checkDataBase() {

		boolean res = false;
		if (myDB != null) {
			myDB.close();
		}
		if (DBFile.exists()) {
			res = true;
		}
		return res;
	}

	private void copyDataBase(File DBFile) throws IOException {

		AssetManager assets = myContext.getAssets();

		// FileOutputStream creates or truncates the file, so the createNewFile after it finds the
		// file present and does nothing.
		OutputStream myOutput = new FileOutputStream(DBFile);

		DBFile.createNewFile();

		byte[] buffer = new byte[1024];
		int size;

		String[] files = assets.list("");
		Arrays.sort(files);

		// the database is shipped as consecutive asset parts 01.db, 02.db, ...
		for (int i = 1; i < 15; i++) {
			// "0%d" pads one digit only: i=3 gives 03.db, i=10 gives 010.db. The first missing
			// name ends the loop, so without 01.db the file stays empty; binarySearch relies on
			// the sort above.
			String filename = String.format("0%d.db", i);

			if (Arrays.binarySearch(files, filename) < 0) {
				break;
			}

			InputStream myInput = assets.open(filename);
			while ((size = myInput.read(buffer)) != -1) {
				myOutput.write(buffer, 0, size);
			}

			myInput.close();
		}

		myOutput.close();
	}

	public void openDataBase() throws SQLException {

		// Open the database

		String myPath = DBFile.getPath();

		// A read-only connection to the copied file, separate from the one the helper manages.
		myDB = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READONLY);

	}

	@Override
	public synchronized void close() {

		if (myDB != null)
			myDB.close();

		super.close();

	}

	/**
	 * Empty because the schema comes only from the copied asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
