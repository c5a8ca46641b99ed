/*
 * Plain SQLiteOpenHelper with the same asset-copy setup and largely the same queries as
 * DatabaseHelper, plus lookups of answers by language and length or by id. createDataBase must run
 * before any query, since onCreate and onUpgrade are empty and the tables exist only in the copied
 * file. Each query takes the helper's writable connection directly; some close it afterwards and
 * some leave it open, and the helper reopens it on the next call. Check, copy and open all use the
 * fixed path under /data/data/<package>/databases/.
 */
package boer.meteofrance;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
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

public class DatabaseHelperBackup extends SQLiteOpenHelper {


	/**
	 * Fixed at class load from MainActivity.PACKAGE_NAME; checkDataBase and openDataBase build
	 * their paths from these fields.
	 */
	private static String DB_PATH = "/data/data/" + MainActivity.PACKAGE_NAME + "/databases/";
	
	private static String DB_NAME = "fulldb";
	
	/**
	 * Unlike DatabaseHelper, the constructor keeps this fixed path, so the copy targets it rather
	 * than the context's database path.
	 */
	File DBFile = new File(DB_PATH, DB_NAME);
	
    /**
     * Set only by openDataBase; the query methods use the helper's connection instead, and close()
     * releases both.
     */
    private SQLiteDatabase myDataBase; 
 
    private final Context myContext;
    
    public DatabaseHelperBackup(Context context) {
    	
    	// Version 3 with empty callbacks: the helper never creates or changes tables.
    	super(context, DB_NAME, null, 3);
    	
        this.myContext = context;
    }	
	
    public void createDataBase() throws IOException{
     
    	// True only when the file opens as an SQLite database, so a missing or unreadable file is
    	// copied over.
    	boolean dbExist = checkDataBase();
    	
    	if(dbExist){
    		//do nothing - database already exist
    	}else{    	
    		// Opening through the helper creates the databases folder and an empty file, so the
    		// copy has a path to write over. Closing it releases that handle before the copy.
    		this.getReadableDatabase();
    		this.close();
        	
        	try {        		
        		// A copy failure surfaces as an Error, not a checked exception.
        		copyDataBase(DBFile);        	
    		} catch (IOException e) {        		
        		throw new Error("Error copying database");
        	}
    	}
    	
    }
    
    /**
     * Maps each row bound to quesiton to keys ans, pic, let and lev; no match gives an empty list,
     * and the connection stays open.
     */
    public List<Map<String, String>> ReadFromDB(String questionHid, String mainLang){

    	List<Map<String, String>> resultsMap = new ArrayList<Map<String, String>>();
        
		String sql;
		sql = " SELECT answer, photo, letters, level " +
		"FROM thequestions " +
		"WHERE quesiton = ? ";     	
				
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
   	    		
    	    	resultsMap.add(idx,singleRecord);
    	    	idx++;
    	    			    	    		
    	      } while (cursor.moveToNext());
    	}
        
        cursor.close();
        	         
        return resultsMap;
        
    }
    
    
    /**
     * Empty string when no city matches; a null id binds the text "null".
     */
    public String getCityName(String cityId){
    	
		String sql;
		sql = " SELECT city_name FROM cities WHERE city_id=? LIMIT 1";     	
			
    	SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(cityId) });
        String cname = "";
        if (cursor.moveToFirst()) {        
        	cname = cursor.getString(cursor.getColumnIndex("city_name"));    	    		    	    		
    	}
        
        cursor.close();
    	// Closing the helper-managed connection makes the next getWritableDatabase open a new one.
    	db.close();
    	
    	return cname;
    	
    }
    
    
    /**
     * Empty map when last_city has no row, else last_city_id, json and dt.
     */
    public Map<String, String> getLastCityData(){
    	
    	String sql;
		sql = " SELECT last_city_id,json,dt FROM last_city LIMIT 1";     	

    	SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql,null);
        Map<String, String> singleRecord = new HashMap<String, String>();
        if (cursor.moveToFirst()) {
        	singleRecord.put("last_city_id",cursor.getString(cursor.getColumnIndex("last_city_id")));
   	    	singleRecord.put("json",cursor.getString(cursor.getColumnIndex("json")));
   	    	singleRecord.put("dt",cursor.getString(cursor.getColumnIndex("dt")));
    	}
        
        cursor.close();
    	db.close();
        
    	return singleRecord;
    }

    public boolean showExtraOrNot(){
    	
    	boolean res = false;
    	
    	String sql;
		sql = " SELECT showextra FROM settings LIMIT 1";     	
			
    	SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql,null);
        if (cursor.moveToFirst()) {
        	// Throws NumberFormatException on a null or non-numeric value; any number but 1 reads
        	// as false.
        	int t = Integer.parseInt(cursor.getString(cursor.getColumnIndex("showextra")));    	    		    	    		
        	if(t == 1)
        		res = true;
        	else
        		res = false;
    	}
        
        cursor.close();
    	db.close();
    	    			
		return res;
    	
    }
    
    
    public void hideExtraInfoDb(){
    	String sql;
    	// Clears the flag on every settings row, then closes the connection.
    	sql = " UPDATE settings SET showextra = 0 ";
    	
    	SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);    
        db.close();
    }
    
    public void showExtraInfoDb(){
    	
    	String sql;
    	sql = " UPDATE settings SET showextra = 1 ";
    	
    	SQLiteDatabase   db = this.getWritableDatabase();
        db.execSQL(sql);    
        db.close();
    }    
    
    
    /**
     * Stamps dt with local time, inlines json as a quoted literal through sqlEscapeString and
     * binds only the city id; every last_city row is updated, and an empty table stays empty.
     */
    public void updateLastCityData(String last_city_id, String json){  
    	
	    SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	    Date dateNow = new Date();  
	    String dateNowStr = sdfNow.format(dateNow);
    	
    	String sql;
    	
    	String jsonEscaped = DatabaseUtils.sqlEscapeString(json);
    	    	
    	SQLiteDatabase db = this.getWritableDatabase();

    	// Example: json ab'c becomes 'ab''c', so the inner quote cannot end the literal early.
    	sql = " UPDATE last_city SET last_city_id = ?, json ="+ jsonEscaped +", dt='"+ dateNowStr +"' ";
		db.execSQL(sql, new Object[] { String.valueOf(last_city_id) });   	
		
    }
    
    /**
     * One map per city with keys cid and cn, in the order SQLite returns; the do/while runs only
     * after moveToFirst finds a row, so an empty table gives an empty list.
     */
    public List<Map<String, String>> citiesListDB(){
    	
		List<Map<String, String>> resultsMap = new ArrayList<Map<String, String>>();

		String sql;

		sql = " SELECT city_id,city_name FROM cities ";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, null);

		int idx = 0;
		if (cursor.moveToFirst()) {

			do {

				Map<String, String> singleRecord = new HashMap<String, String>();
				
				singleRecord.put("cid", cursor.getString(cursor.getColumnIndex("city_id")));
				singleRecord.put("cn", cursor.getString(cursor.getColumnIndex("city_name")));

				resultsMap.add(idx, singleRecord);
				idx++;

			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return resultsMap;
    }    
    
    
    /**
     * Adds one to opens on every row of opens_count.
     */
    public void increaseOpensCount(){
    	
    	String sql;
    	sql = " UPDATE opens_count SET opens = opens + 1 ";
    	
    	SQLiteDatabase   db = this.getWritableDatabase();
        db.execSQL(sql);    
    }
    
    /**
     * Sets opens to zero on every row.
     */
    public void resetOpensCount(){
    	String sql;
    	sql = " UPDATE opens_count SET opens = 0 ";
    	
    	SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);    
    }

    public int getOpensCount(){
    	
    	String sql;
    	sql = " SELECT opens FROM opens_count LIMIT 1";
    	
    	SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql,null);
        // Returned as is when the table is empty.
        int opens = 1;
        
        if (cursor.moveToFirst()) {
        	opens = Integer.parseInt(cursor.getString(cursor.getColumnIndex("opens")));
    	}
        
        cursor.close();
    	
    	return opens;
    	
    }    


    /**
     * Returns every answer for a language and length as maps with answer_id and photo_name; the
     * ints are inlined, so languageId 2 and lengthNs 5 give WHERE lang_id = 2 AND length_ns = 5.
     * No match gives an empty list.
     */
    public ArrayList<HashMap<String,String>> getLetterAnswers(int languageId, int lengthNs){
    	
    	ArrayList<HashMap<String,String>> answersMap = new ArrayList<HashMap<String,String>>();
    	
    	String sql;
    	sql = " SELECT answer_id, photo_name FROM answers WHERE lang_id = "+languageId+" AND length_ns = "+lengthNs+" ";
    	
    	SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql,null);
        if (cursor.moveToFirst()) {         
        	do {
        		HashMap<String,String> map = new HashMap<String,String>();
        		
        		map.put("answer_id", cursor.getString(cursor.getColumnIndex("answer_id")));
        		map.put("photo_name", cursor.getString(cursor.getColumnIndex("photo_name")));
  
        		answersMap.add(map);
        	} while (cursor.moveToNext());
        }
        cursor.close();
        
    	return answersMap;
    	
    }
    
    
    /**
     * Looks up the_answer for one id; an absent row gives an empty string, while a row holding
     * NULL gives null from getString.
     */
    public String getSingleAnswer(int answerId) {

		String theAnswer = "";

		String sql;
		
		sql = " SELECT the_answer FROM answers WHERE answer_id = "+answerId+" LIMIT 1";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			theAnswer = cursor.getString(cursor.getColumnIndex("the_answer"));
		}
		cursor.close();

		return theAnswer;
	}
    

    /**
     * Distinct length_ns values for the language become keys with empty values, so the map works
     * as a set of the lengths present.
     */
    public Map<Integer, String> languageLettersList(int languageId){
    	
    	Map<Integer, String> resultsMap = new HashMap<Integer, String>();
    	
		String sql;
		sql = " SELECT length_ns FROM answers WHERE lang_id = " +languageId+ " "; 
		SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql,null);
        if (cursor.moveToFirst()) {         
        	do {
        		
        		resultsMap.put(
        				Integer.parseInt(cursor.getString(cursor.getColumnIndex("length_ns"))) , ""
        		);
        		
        	} while (cursor.moveToNext());
        }
        
        cursor.close();
        
    	return resultsMap;
    	
    }
    
 
    /**
     * Opening read-only proves the file is a database; the SQLiteException from a missing or
     * invalid file is the false case.
     */
    private boolean checkDataBase(){
 
    	SQLiteDatabase checkDB = null;
 
    	try{
    		
    		String myPath = DB_PATH + DB_NAME;
    		
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    		
    	}catch(SQLiteException e){
 
    		//database does't exist yet.
 
    	}
 
    	if(checkDB != null){
 
    		// Closed at once, since only whether the open succeeded matters.
    		checkDB.close();
 
    	}
        
    	return checkDB != null;
    }
 
    /**
     * Concatenates asset parts into DBFile in numeric order through a 1024-byte buffer; the output
     * stream creates or truncates the file first.
     */
    private void copyDataBase(File DBFile) throws IOException{

    	AssetManager assets = myContext.getAssets();
    	
    	OutputStream myOutput = new FileOutputStream(DBFile);

    	DBFile.createNewFile();
    	
    	byte[] buffer = new byte[1024];
    	int size;
    	
    	String[] files = assets.list("");
    	Arrays.sort(files);
    	
    	// the database is shipped as consecutive asset parts 01.db, 02.db, ...
    	for(int i = 1; i < 15; i++) {
    		// "0%d" gives 01.db through 09.db, then 010.db for i=10; the first missing name ends
    		// the loop, and binarySearch relies on the sort above.
    		String filename = String.format("0%d.db", i);
    		
    		if(Arrays.binarySearch(files, filename) < 0) {
    			break;
    		}
    		
        	InputStream myInput = assets.open(filename);
        	while ((size = myInput.read(buffer)) != -1)
        	{
        	    myOutput.write(buffer, 0, size);
        	}

        	myInput.close();	
    	}
    	
    	myOutput.close();
    	
    }
 
    /**
     * A read-only handle separate from the helper's own, kept in myDataBase until close().
     */
    public void openDataBase() throws SQLException{
    	
    	//Open the database
        String myPath = DB_PATH + DB_NAME;
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    	
    }
 
    /**
     * Releases the openDataBase handle before the helper's connection.
     */
    @Override
	public synchronized void close() {
 
    	    if(myDataBase != null)
    		    myDataBase.close();
 
    	    super.close();
 
	}
	
	/**
	 * Left empty because the tables arrive with the copied file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
 
}
