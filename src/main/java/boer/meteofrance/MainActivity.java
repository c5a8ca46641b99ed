/*
 * Shows a weather screen for one city. On launch it reads the last chosen city id from shared
 * preferences, then fills the current conditions, the day and night panels and a list of daily
 * forecast rows from a JSON document. getWeatherCity serves a response from the in-memory
 * Configs.STRING_CACHE when that copy is under four minutes old; otherwise genStringRequest builds
 * a Volley GET, and the unzipped body is parsed, cached with a timestamp and passed to
 * fillCurrentWeather and fillDailyWeather. A searchable city list from the database feeds an
 * AutoCompleteTextView, and picking a row clears the views and loads that city. Failures show a
 * refresh container that reloads the last city, while successes hide it and may add a banner ad.
 */
package boer.meteofrance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity  {

	/**
	 * fillCurrentWeather fills these from the "current", "day" and "night" objects of a response,
	 * and clearFilledData resets them.
	 */
	TextView curr_temp, curr_feels, curr_cond, curr_precip, curr_wind, curr_humid, curr_pressure,
	     curr_uv, curr_visib, today_temp, today_precippc, today_cond, today_wind, today_tstorm, tonight_temp,
		 tonight_precippc, tonight_cond, tonight_wind, tonight_tstorm;
	
	ImageView curr_icon, today_icon, tonight_icon, extraTopArrowIV;
	
	AutoCompleteTextView autoCompleteSearch;
	
	SharedPreferences prefs;
	
	/**
	 * currExtraBtm is the collapsible extra-data panel, and the tap listener reads its GONE state.
	 * refreshContainer is shown after a failed load and hidden after a successful one.
	 */
	LinearLayout currExtraBtm, refreshContainer, weekContainer, weekExplainRow, focusView;
      
	/**
	 * Assigned in assignViews. It holds at most one AdView, because displayAdmob empties it before
	 * adding one.
	 */
	static LinearLayout admobBottomWrap;
	
	/**
	 * Both are set once in onCreate before any view is filled. SCREEN_WIDTH is in dp, and a width
	 * of 480 or more picks the longer texts.
	 */
	public static String PACKAGE_NAME;
	public static float SCREEN_WIDTH;
	/**
	 * True only on the run that first writes the "first_launch" preference. While it is true,
	 * scrollMainSV leaves the scroll position alone.
	 */
	boolean isFirstLaunch = false;
	
	public static DatabaseHelper myDbHelper;
	
	Context APPLICATION_CONTEXT;
	
	/**
	 * Default id used when preferences hold no "last_city_id". onCreate replaces it from
	 * preferences, and every updateLastCityId call replaces it again.
	 */
	String lastCityId = "7549";
	SearchableAdapter searchAdapter;
	ProgressDialog pDialog;
	RequestQueue requestQueue;
	
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// The layout must be set before assignViews and setWeekExplainLabels, whose findViewById
		// calls return null otherwise.
		setContentView(R.layout.activity_main);
		
		// The application context is set first because screenWidth() reads it.
		APPLICATION_CONTEXT = getApplicationContext();
		
		PACKAGE_NAME = APPLICATION_CONTEXT.getPackageName();
		SCREEN_WIDTH = screenWidth();
		prefs = getSharedPreferences(PACKAGE_NAME, MODE_PRIVATE);
		
		// This runs while "first_launch" is still unset, since onCreate writes that key only at
		// its end.
		setWeekExplainLabels();
		
		assignViews();

		// The views and this helper must both exist before getWeatherCity, which writes into
		// views, and before autoCompleteSearchMethods, which reads city names from the helper.
		myDbHelper = new DatabaseHelper(APPLICATION_CONTEXT);
		myDbHelper.initializeDB(this);	

		// An empty string means no city was saved, so the field keeps its default.
		String lastCityIdPrefs = prefs.getString("last_city_id", "");
		if(!lastCityIdPrefs.equals("")) lastCityId = lastCityIdPrefs;
		
		getWeatherCity(lastCityId);
		
		autoCompleteSearchMethods();
		
		editPenListener();
		
		extraDataClickListener();
		
		refreshContainerClickListener();
		
		// This check runs after the first load has started. A Volley response is delivered on the
		// main thread after onCreate returns, so it already sees isFirstLaunch set.
		if(prefs.getString("first_launch", "").equals("")) {
			isFirstLaunch = true;
			prefs.edit().putString("first_launch", "mfr").commit();
		}

	  }
	  
	  /**
	   * Must run before any method that touches these fields. An id missing from the layout leaves
	   * its field null.
	   */
	  public void assignViews() {
			focusView = findViewById(R.id.focus_view);
			autoCompleteSearch = findViewById(R.id.cityNameSearch);	
			curr_temp = findViewById(R.id.curr_temp);
			curr_feels = findViewById(R.id.curr_feels);
			curr_cond = findViewById(R.id.curr_cond);
			curr_precip = findViewById(R.id.curr_precip);
			curr_wind = findViewById(R.id.curr_wind);
			curr_humid = findViewById(R.id.curr_humid);
			curr_pressure = findViewById(R.id.curr_pressure);
			curr_uv = findViewById(R.id.curr_uv);
			curr_visib = findViewById(R.id.curr_visib);
			curr_icon = findViewById(R.id.curr_icon);
			today_temp = findViewById(R.id.today_temp);
			today_precippc = findViewById(R.id.today_precippc);
			today_cond = findViewById(R.id.today_cond);
			today_icon = findViewById(R.id.today_icon);
			today_tstorm = findViewById(R.id.today_tstorm);
			today_wind = findViewById(R.id.today_wind);
			tonight_temp = findViewById(R.id.tonight_temp);
			tonight_cond = findViewById(R.id.tonight_cond);
			tonight_precippc = findViewById(R.id.tonight_precippc);
			tonight_icon = findViewById(R.id.tonight_icon);
			tonight_tstorm = findViewById(R.id.tonight_tstorm);
			tonight_wind = findViewById(R.id.tonight_wind);
			currExtraBtm = findViewById(R.id.curr_extra_btm);
			extraTopArrowIV = findViewById(R.id.extra_arrow);
			refreshContainer = findViewById(R.id.refresh_container);
			weekExplainRow = findViewById(R.id.week_explain_row);
			weekContainer = findViewById(R.id.week_cointainer);
		   admobBottomWrap = findViewById(R.id.adBtm);
	  }
	  
	  //SET WEEK COLUMN LABELS ON FIRST LAUNCH
	  public void setWeekExplainLabels() {
		  if(prefs.getString("first_launch", "").equals("")) {
			    TextView expl_maxmin = findViewById(R.id.expl_maxmin);
				expl_maxmin.setText("max/min");
									
				TextView expl_prec = findViewById(R.id.expl_prec) ;
				expl_prec.setText("préc");
								
				TextView expl_wind = findViewById(R.id.expl_wind);
				expl_wind.setText("vent");
		  }

	  }
	  
	  public void getWeatherWeb(String cityId) {
			// Clears the whole cache once it holds four or more cities. For example, with four
			// cities cached, the next fetch drops all four, and its response then stores only the
			// new city.
			if(Configs.STRING_CACHE.size()>3) Configs.STRING_CACHE.clear();
			
		   StringRequest stringRequest = genStringRequest(cityId);
		   
		   // One queue serves every fetch of this screen, and onDestroy() stops it.
		   if(requestQueue == null) requestQueue = Volley.newRequestQueue(this);
		   // Volley's own cache is emptied, and the request has caching turned off, so freshness
		   // depends only on STRING_CACHE.
		   requestQueue.getCache().clear();
		   // Add a request to RequestQueue.
		   requestQueue.add(stringRequest);

	  }
	  
	  public void getWeatherCity(String cityId) {
		    try{
		    // The id is saved as the last city first, so a refresh or a restart targets it even if
		    // the load below fails.
		    updateLastCityId(cityId);
		    
		    if(Configs.STRING_CACHE.containsKey(cityId)) {
		    	
		    	String cacheDtStr = Configs.STRING_CACHE.get(cityId).get("dt");
		    	String cacheJsonStr = Configs.STRING_CACHE.get(cityId).get("json_str");
		    	
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date dateNow = new Date();
				Date cacheDt = sdf.parse(cacheDtStr);
				// Age is counted in whole minutes by integer division. Stored at 10:00:00 with now
				// at 10:03:59 gives 239 s, which is 3 minutes, so the cached copy is used. At
				// 10:04:00 it gives 4, and a fetch starts.
				long diffMinutes = ((dateNow.getTime() - cacheDt.getTime())/1000)/60;
				int CACHE_TIME = 4;
				
				// An empty stored body also forces a fetch.
				if(diffMinutes < CACHE_TIME && !cacheJsonStr.isEmpty()) {

					JSONObject jsonobj = new JSONObject(cacheJsonStr);
					JSONObject currentObj = jsonobj.getJSONObject("current"); 
					JSONArray forecastArr = jsonobj.getJSONArray("forecast");
					
					fillCurrentWeather(currentObj);
					fillDailyWeather(forecastArr);
					updateLastCityId(cityId);
					
					// Same view updates as the network success path, without dialog handling
					// because no dialog was shown.
					refreshContainer.setVisibility(View.GONE);
					weekExplainRow.setVisibility(View.VISIBLE);
					
					scrollMainSV();		
					requestAdmobDisplay();
					
				} else {
					getWeatherWeb(cityId);	
					updateLastCityId(cityId);	
				}

			    	
			} else {
				getWeatherWeb(cityId);
			}
		    
	        // Focus moves off the search box so the keyboard can be hidden.
	        focusView.requestFocus();
		    hideKeyboard();

		    } catch (ParseException e) {
		    	e.printStackTrace();
		    } catch (JSONException e) {
		    	e.printStackTrace();
		    }
	  }
	  
	  public void updateLastCityId(String cityId) {
		    lastCityId = cityId;
		    // commit() writes the preference before returning, so the id is stored even if the
		    // process ends soon after.
		    prefs.edit().putString("last_city_id", cityId).commit();
	  }
	  
	  public void getLastCityDataOnLaunch() {
		  // The refresh listener calls this before reloading the last city.
		  myDbHelper.getLastCityData();
	  }
	  
	  public void hideKeyboard() {
		// Check if no view has focus:
		View view = this.getCurrentFocus();
		// Nothing happens when no view has focus, since there is then no window token to pass.
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0); 
		}
}
	 
	  public float screenWidth() {
		    DisplayMetrics displayMetrics = APPLICATION_CONTEXT.getResources().getDisplayMetrics();
		    // Width in dp: 1080 px at density 3.0 gives 360, which is below the 480 threshold used
		    // for long texts.
		    float dpWidth  = displayMetrics.widthPixels / displayMetrics.density;
		    return dpWidth;
	  }
	  
	  public void showPDialog() {
		    // Each call builds a new cancelable spinner and keeps it in pDialog for hidePDialog
		    // and the lifecycle methods.
		    pDialog = new ProgressDialog(this, R.style.MyTheme);
		    pDialog.setCancelable(true);
		    pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    if(!pDialog.isShowing()) pDialog.show();
		    
	  }

	  public void hidePDialog() {
		    // dismiss() releases the dialog's window. onPause() and onDestroy() dismiss one still
		    // showing.
		    if(pDialog.isShowing()) pDialog.dismiss();
	  }
	  
	  public void extraDataClickListener() {
		  // Tapping anywhere in the current-conditions block toggles the extra panel.
		  LinearLayout currentContainer = findViewById(R.id.current_conditions);				
		  currentContainer.setOnClickListener(new View.OnClickListener() {
				
			 @Override
			 public void onClick(View v) {
				 
				  // GONE means the panel is closed, so each branch toggles the panel and stores the
				  // choice.
				  if(currExtraBtm.getVisibility() == View.GONE) {
					     showExtraData();
					     myDbHelper.showExtraInfoDb();
				       } else {
				    	 collapseExtraData();
				    	 myDbHelper.hideExtraInfoDb();
				       }
				} 
	        });
	  }
	  
	  public void refreshContainerClickListener() {
		 
		  // Reloads the last city, for example after a failed fetch has made this container
		  // visible.
		  refreshContainer.setOnClickListener(new View.OnClickListener() {
				
			 @Override
			 public void onClick(View v) {
				         getLastCityDataOnLaunch();
				         getWeatherCity(getLastCityId());
						 
				} 
	        });
	  }
	  
	  /**
	   * Returns the field, which onCreate() sets from preferences and updateLastCityId() keeps
	   * up to date.
	   */
	  public String getLastCityId() {
		  return lastCityId;
	  }
	  
	  public void editPenListener() {
		  
		  LinearLayout editPenWrap = findViewById(R.id.edit_pen_wrap);
		  // Clears the search box, focuses it and asks for the soft keyboard. Any exception is
		  // ignored, so a failed keyboard request still leaves the box cleared.
		  editPenWrap.setOnClickListener(new View.OnClickListener() {
				
			 @Override
			 public void onClick(View v) {
				 			try {
								autoCompleteSearch.setText("");
							 	autoCompleteSearch.requestFocus();
							 
							 	InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
							 	imm.showSoftInput(autoCompleteSearch, InputMethodManager.SHOW_IMPLICIT);
                                 } catch (Exception e) {}
							
				} 
	        });
	  }
	  
	  public void clearFilledData() {
			  
  			  // Shows "-" placeholders and blank icons, and removes the weekly rows, while a newly
  			  // chosen city loads.
  			  curr_temp.setText("-°");
	  		  curr_feels.setText("-°");
			  curr_cond.setText("-");
			  curr_precip.setText("-");
			  curr_humid.setText("-");
			  curr_pressure.setText("-");
			  curr_wind.setText("-");
			  curr_uv.setText("-");
			  curr_visib.setText("-");
			  curr_icon.setImageResource(getResources().getIdentifier("blankicon" , "drawable", APPLICATION_CONTEXT.getPackageName()));
			    
			  today_temp.setText("");
			  today_precippc.setText("");
			  today_cond.setText("");
			  today_wind.setText("");
			  today_tstorm.setText("");
			  today_icon.setImageResource(getResources().getIdentifier("blankicon" , "drawable", APPLICATION_CONTEXT.getPackageName()));
			    
			  tonight_temp.setText("");
			  tonight_precippc.setText("");
			  tonight_cond.setText("");
			  tonight_wind.setText("");   
			  tonight_tstorm.setText("");
			  tonight_icon.setImageResource(getResources().getIdentifier("blankicon" , "drawable", APPLICATION_CONTEXT.getPackageName()));

			  weekContainer.removeAllViews();	  
	  }
	  
	  public void autoCompleteSearchMethods() {

		    // The city list is loaded from the database once and kept in Configs, so later calls
		    // reuse it.
		    if(Configs.citiesList == null) Configs.citiesList = myDbHelper.citiesListDB();

			// A threshold of 1 makes suggestions appear after the first typed character.
			autoCompleteSearch.setThreshold(1);

			searchAdapter = new SearchableAdapter(this, Configs.citiesList);
			autoCompleteSearch.setAdapter(searchAdapter);

			// Puts the saved city's name in the box at launch, with the cursor after it.
			autoCompleteSearch.setText(myDbHelper.getCityName(lastCityId));

			//keep cursor at end
			int textLength = autoCompleteSearch.getText().length();
			autoCompleteSearch.setSelection(textLength, textLength);
			
			autoCompleteSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id)
				 {
					
					 clearFilledData();
					 // Reads the id from the row's first child, so the row_city layout must keep a
					 // LinearLayout root whose first child is the id TextView.
					 LinearLayout parentLL = (LinearLayout)view;
					 TextView cityIdTV = (TextView)parentLL.getChildAt(0); 
		             
		             String selectedCityId = cityIdTV.getText().toString();
		             getWeatherCity(selectedCityId);
		             
			         focusView.requestFocus();
			         hideKeyboard();
					
				 }  
		   
            }); 
	  }
	  
	  /**
	   * Opens the city database. A failed copy or create stops the app with an Error, and an
	   * android.database.SQLException from opening is rethrown.
	   */
	  public void initializeDB(Context ctx) {
		  
			myDbHelper = new DatabaseHelper(ctx);
		 
			 try {
		 
			 	myDbHelper.createDataBase();
		 
			 	} catch (IOException ioe) {
		 
			 		throw new Error("Unable to create database");
		 
			 	}
		 
			 	try {
		 
			 		myDbHelper.openDataBase();
		 
			 	}catch(SQLException sqle){
		 
			 	} catch(android.database.SQLException sqle){
		 
			 		throw sqle;
			 	}
	  }
	  
	  public void collapseExtraData() {
		  
		    // Fades from 1 to 0 over 200 ms and hides the panel only when the fade ends. A second
		    // tap during the fade still sees VISIBLE and starts another collapse.
		    Animation fadeOut = new AlphaAnimation(1, 0);
		    fadeOut.setInterpolator(new AccelerateInterpolator()); 
		    fadeOut.setDuration(200);
		 
		    fadeOut.setAnimationListener(new Animation.AnimationListener()
		    {
		        public void onAnimationEnd(Animation animation)
		        {
		        	currExtraBtm.setVisibility(View.GONE);
		        	extraTopArrowIV.setImageResource(getResources().getIdentifier("arrow_down" , "drawable", APPLICATION_CONTEXT.getPackageName()));
		        }
		        public void onAnimationRepeat(Animation animation) {}
		        public void onAnimationStart(Animation animation) {}
		    });
		    currExtraBtm.startAnimation(fadeOut);   
	  }
	  
	  public void showExtraData() {
		    // The 500 ms fade is attached here and plays when the panel becomes visible in the
		    // next step.
		    Animation fadeIn = new AlphaAnimation(0, 1);
		    fadeIn.setInterpolator(new DecelerateInterpolator()); 
		    fadeIn.setDuration(500);
		 
		    currExtraBtm.setAnimation(fadeIn);
		    currExtraBtm.setVisibility(View.VISIBLE);
		    // The up arrow marks the open state, and collapseExtraData swaps it back to
		    // arrow_down.
		    extraTopArrowIV.setImageResource(getResources().getIdentifier("arrow_up" , "drawable", APPLICATION_CONTEXT.getPackageName()));
	  }
	  
	  /**
	   * Icons use the drawable named "w" plus the "icon" value. A missing key throws
	   * JSONException, which is logged: fields set before that key show new values, and the rest
	   * keep their old ones.
	   */
	  public void fillCurrentWeather(JSONObject currentObj) {
			
			try{

			    if(SCREEN_WIDTH <= 320) {
				
			    }
			    // Reopens the extra panel when the helper reports that it was left open.
			    if(myDbHelper.showExtraOrNot()) {
			    	showExtraData();
	            }

				curr_temp.setText(currentObj.getString("temp") + Configs.deg_text);
				curr_feels.setText(currentObj.getString("feels") + Configs.deg_text);
				
			    curr_cond.setText(currentObj.getString("cond"));
			    curr_icon.setImageResource(getResources().getIdentifier("w" + currentObj.getString("icon") , "drawable", APPLICATION_CONTEXT.getPackageName()));
 
			    curr_precip.setText(currentObj.getString("precipam") + Configs.precam_text);
			    curr_wind.setText(currentObj.getString("wdir")+" "+currentObj.getString("wspd") + Configs.km_text);
			   
			    curr_pressure.setText(currentObj.getString("pressure") + Configs.press_text);
			    curr_humid.setText(currentObj.getString("humid")+ "%");
			    
			    // Screens of 480 dp or more also get the UV description, and below that only the
			    // index is shown.
			    if(SCREEN_WIDTH >= 480) {
			    	curr_uv.setText(currentObj.getString("uv") + " - "+ currentObj.getString("uv_desc"));
			    } else {
			    	curr_uv.setText(currentObj.getString("uv"));
			    }
			    
			    curr_visib.setText(currentObj.getString("visib") + Configs.km_text);
			    
			    JSONObject todayObj = currentObj.getJSONObject("day");
			    JSONObject tonightObj = currentObj.getJSONObject("night");
			    
			    today_temp.setText(todayObj.getString("temp") + Configs.deg_text);
			    today_icon.setImageResource(getResources().getIdentifier("w" + todayObj.getString("icon"), "drawable", APPLICATION_CONTEXT.getPackageName()));
			    today_precippc.setText(todayObj.getString("precippc") + "%"); 

			    if(SCREEN_WIDTH >= 480) {
			        today_cond.setText(todayObj.getString("condL"));
			    } else {
			    	today_cond.setText(todayObj.getString("cond"));
			    }
			    
			    today_wind.setText(todayObj.getString("wspd") + Configs.km_text);
			    today_tstorm.setText(todayObj.getString("tstormpc") + "%");
			    
			    
			    tonight_temp.setText(tonightObj.getString("temp") + Configs.deg_text);
			    tonight_icon.setImageResource(getResources().getIdentifier("w" + tonightObj.getString("icon"), "drawable", APPLICATION_CONTEXT.getPackageName()));
			    tonight_precippc.setText(tonightObj.getString("precippc") + "%");
			    
			    if(SCREEN_WIDTH >= 480) {
			        tonight_cond.setText(tonightObj.getString("condL"));
			    } else {
			    	tonight_cond.setText(tonightObj.getString("cond"));
			    }
			    
			    tonight_wind.setText(tonightObj.getString("wspd") + Configs.km_text);
			    tonight_tstorm.setText(tonightObj.getString("tstormpc") + "%");

				
				} catch(JSONException e){
				  e.printStackTrace();
				}
	  }
	  
	  /**
	   * Rebuilds the weekly list, with one inflated row per array element in array order and a
	   * thin separator before the first row. An empty array leaves the container empty, and a bad
	   * element stops the loop with earlier rows kept.
	   */
	  public void fillDailyWeather(JSONArray dailyArr) {
			try{
		
				LinearLayout.LayoutParams params;

				weekContainer.removeAllViews();
				for( int i = 0; i < dailyArr.length(); i++){
					JSONObject dayNightNode = dailyArr.getJSONObject(i);

						//DAY TEMP LOW/HIGH
			 	    	JSONObject dayNode = dayNightNode.getJSONObject("day");
				        JSONObject nightNode = dayNightNode.getJSONObject("night");
				
					    String date = dayNightNode.getString("date");
					    String dayName = dayNightNode.getString("dname");
					  
					  LayoutInflater inflater = (LayoutInflater)  getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					  View view = inflater.inflate(R.layout.week_day_night, null);
					  
					  //DAY NAME
					  TextView dayNameTV = view.findViewById(R.id.day_name);
					  dayNameTV.setText(dayName);
					  
					  //DAY DATE
					  TextView dayDateTV = view.findViewById(R.id.day_date);

					  if(SCREEN_WIDTH >= 480) {
					      dayDateTV.setText(date);
					  }
					  
					  //DAY HIGH
					  TextView dayHighTV = view.findViewById(R.id.day_high);
					  // The high comes from the day node with no unit, and the low comes from the
					  // night node with "ºC" appended.
					  dayHighTV.setText(dayNode.getString("temp"));

					  //DAY LOW
					  TextView dayLowTV = view.findViewById(R.id.day_low);
					  dayLowTV.setText(nightNode.getString("temp")+"ºC");

					  //DAY PRECIP
					  TextView dayPrecipTV = view.findViewById(R.id.day_precip);
					  dayPrecipTV.setText(dayNode.getString("precippc") + "%");

					  //DAY WIND
					  TextView dayWindTV = view.findViewById(R.id.day_wind);
					  dayWindTV.setText(dayNode.getString("wdir")+" "+ dayNode.getString("wspd") + Configs.km_text);
					  
					  //DAY COND
					  TextView dayCondTV = view.findViewById(R.id.day_cond);
					  if(SCREEN_WIDTH >= 480 ) {
						  dayCondTV.setText(dayNode.getString("condL"));
					  } else {
						  dayCondTV.setText(dayNode.getString("cond"));
					  }
					  

				      //DAY THUNDER
					  TextView dayTstormTV = view.findViewById(R.id.day_tstorm);
					  dayTstormTV.setText(dayNode.getString("tstormpc")+"%");
										
					  //WIDE SCREENS: SHOW THUNDER ROW
					  if(SCREEN_WIDTH >= 480) {
						  LinearLayout tstormWrap = view.findViewById(R.id.row_tstorm_wrap) ;
						  LinearLayout windWrap = view.findViewById(R.id.row_wind_wrap) ;
						  tstormWrap.setVisibility(View.VISIBLE);
						  windWrap.setBackgroundColor(Color.parseColor("#FFF0F5"));
					  }
									
					  //DAY ICON
					  ImageView dayIconTV = view.findViewById(R.id.day_icon);
					  // Uses PACKAGE_NAME, which onCreate sets before any load starts.
					  dayIconTV.setImageResource(getResources().getIdentifier("w" + dayNode.getString("icon") , "drawable", PACKAGE_NAME));
	  
					if(i == 0) {
				        LinearLayout separator = new LinearLayout(APPLICATION_CONTEXT);
				        // dpToPx(1) gives a one-dp line, for example 3 px at density 3.0.
				        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(1));
				        separator.setLayoutParams(params);
				        separator.setBackgroundColor(Color.parseColor("#efefef"));
				        weekContainer.addView(separator);
					}
			        weekContainer.addView(view);
				}//END FOR
			}catch(JSONException e){
				  e.printStackTrace();
			}
	  }
	  
	  public StringRequest genStringRequest(final String cityId)  {	
			  
		  	// The dialog is shown before the request exists, so every request has a dialog for its
		  	// callbacks to dismiss.
		  	showPDialog();
		  	
		  	// Each URL part is stored reversed, and reverse() puts it back in order.
		  	StringBuffer protSB = new StringBuffer(APPLICATION_CONTEXT.getString(R.string.the_prot)).reverse();
		  	StringBuffer rootSB = new StringBuffer(APPLICATION_CONTEXT.getString(R.string.the_root)).reverse();
		  	StringBuffer pathSB = new StringBuffer(APPLICATION_CONTEXT.getString(R.string.the_path)).reverse();
		  	
		  	String protStr = protSB.toString();
		  	String rootStr = rootSB.toString();
		  	// The path comes from a reversed literal, and its ":id" token is replaced with the
		  	// requested city id.
		  	String pathStr = new StringBuffer("di:=dic?php.teg/8reob/").reverse().toString().replace(":id", cityId);
		  	
		  	// The full address is protocol, then root, then path.
		  	String daAddr = protStr + rootStr + pathStr;

		  	System.out.println(daAddr); 
		  	
			StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, daAddr,
			        new Response.Listener<String>() {
			    @Override
			    public void onResponse(String response) {
			    	// An empty body skips all handling.
			    	if (!response.isEmpty() ) {
						 try{
							 System.out.println(response);
							 
							 JSONObject jsonobj = new JSONObject(response);
							 JSONObject currentObj = jsonobj.getJSONObject("current"); 
							    
							  JSONArray forecastArr = jsonobj.getJSONArray("forecast");
	
							  // The timestamp uses the same pattern that getWeatherCity parses
							  // when it checks the cache age.
							  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							  Date dateNow = new Date();
							  String nowDt = sdf.format(dateNow);
							  
							  HashMap<String, String> cacheMap = new HashMap<String, String>();
							  cacheMap.put("json_str", response);
							  cacheMap.put("dt", nowDt);
							  
						      // put replaces any older entry for the same city. A missing
						      // "current" or "forecast" key throws above this step, so a malformed
						      // body is never cached.
						      Configs.STRING_CACHE.put(cityId, cacheMap);
						    	
							  fillCurrentWeather(currentObj);
							  fillDailyWeather(forecastArr);
							  
							  hidePDialog();
							 
							  refreshContainer.setVisibility(View.GONE);
							  weekExplainRow.setVisibility(View.VISIBLE);
							  
							  scrollMainSV();
							  requestAdmobDisplay();

						} catch (JSONException e) {
						      e.printStackTrace();
						      // A body without the expected keys leads to the refresh container
						      // and hides the column labels, just as a network error does.
						      hidePDialog();
						      refreshContainer.setVisibility(View.VISIBLE);
						      weekExplainRow.setVisibility(View.INVISIBLE);
						}
			     }
			    }
			}, new Response.ErrorListener() {
			    @Override
			    public void onErrorResponse(VolleyError error) {
				// Keeps the failed city as the last city, so the refresh container retries it.
				updateLastCityId(cityId);
				hidePDialog();
				refreshContainer.setVisibility(View.VISIBLE);
				weekExplainRow.setVisibility(View.INVISIBLE);
			    }
			}){
				@Override
				 public Map<String, String> getHeaders() throws AuthFailureError { 
				    Map<String, String> params = new HashMap<String, String>(); 
				    params.put("Accept", "application/json");
				    params.put("Content-type", "application/json");
			        // Asks the server for gzip, which parseNetworkResponse always expects.
			        params.put("Accept-Encoding", "gzip,deflate");
				    params.put("User-Agent", "Android MetFrance");
				    return params;
			    }
				@Override
			    protected Response<String> parseNetworkResponse(NetworkResponse response)
			    {
			        StringBuilder output = new StringBuilder();
			        try
			        {
			            // The body is always treated as gzip. A body that is not gzip raises an
			            // IOException here, and the resulting ParseError goes to the error
			            // listener.
			            GZIPInputStream gStream = new GZIPInputStream(new ByteArrayInputStream(response.data));
			            InputStreamReader reader = new InputStreamReader(gStream);
			            BufferedReader in = new BufferedReader(reader,16384);
			            String read;
			            while((read = in.readLine()) != null)
			            {
			                // Each line gets "\n" back, and JSON parsing treats it as whitespace.
			                output.append(read).append("\n");
			            }
			            reader.close();
			            in.close();
			            gStream.close();
			        }
			        catch (IOException e)
			        {
			            return Response.error(new ParseError());
			        }
			        // Cache headers are still parsed, but setShouldCache(false) below keeps the
			        // response out of Volley's cache.
			        return Response.success(output.toString(), HttpHeaderParser.parseCacheHeaders(response));
			    }
			};
			
			stringRequest.setShouldCache(false);
			return stringRequest;
	  }
	  
	  public void scrollMainSV() {
		  if(!isFirstLaunch ) {
			  final ScrollView mainScroll = findViewById(R.id.main_scroll);
			  // Posting waits for layout, then scrolls 45 dp down. This is skipped on the first
			  // launch.
			  mainScroll.post(new Runnable() { public void run() { mainScroll.scrollTo(0, dpToPx(45)); } });
		  }
	  }
	  
	  public void requestAdmobDisplay() {
		  if(Configs.ADMOB_ENABLED) {
			  displayAdmob(Configs.ADMOB_ID);      
          } else {
        	  // Hides the ad wrapper when ads are disabled in Configs.
        	  admobBottomWrap.setVisibility(View.GONE);
          }
	  }
	  
	  public void displayAdmob(String admob_id) {

		    // An ad is added only while the refresh container is hidden, meaning after a
		    // successful load. The wrapper becomes visible only once an ad has loaded.
		    if(refreshContainer.getVisibility() != View.VISIBLE) {
			     admobBottomWrap.removeAllViews();
		         AdView adView = new AdView(this);
		         adView.setAdSize(AdSize.SMART_BANNER);
		         adView.setAdUnitId(admob_id);
		         
		         AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		         
		         // Emulators receive test ads.
		         adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
	        
		         admobBottomWrap.addView(adView);
		         adView.loadAd(adRequestBuilder.build());
		         adView.setAdListener(new AdListener() {
		         
		             @Override public void onAdLoaded() {
		                 admobBottomWrap.setVisibility(View.VISIBLE);
		             }
		             @Override public void onAdFailedToLoad(int errorCode) {}
		             @Override public void onAdOpened() {}
		             @Override public void onAdLeftApplication() {}
		             @Override public void onAdClosed() {}
		         }); 
	     }
	  }
	  
	  public int dpToPx(int dpValue) {
		    // Get the screen's density scale
		    final float scale = getResources().getDisplayMetrics().density;
		    // Convert the dps to pixels, based on density scale
		    return (int) (dpValue * scale + 0.5f);
		    
	  }
	  
	  /**
	   * Adapter for the search box. originalData holds every city as maps with "cid" and "cn", and
	   * filteredData holds the current matches; it is null until the first filter run.
	   */
	  public class SearchableAdapter extends BaseAdapter implements Filterable {

			private List<Map<String,String>> originalData = null;
			private List<Map<String,String>> filteredData = null;
			
			private ItemFilter mFilter = new ItemFilter();

			private LayoutInflater mInflater;

			public SearchableAdapter(Context c, List<Map<String,String>> data ) {
				filteredData = null;
				originalData = data;
				mInflater = LayoutInflater.from(c);
			}

			@Override 
			public int getCount() {
				// A null filtered list counts as zero rows.
				return filteredData == null ? 0 : filteredData.size() ;  
			}

			@Override
			public Object getItem(int position) {
				// Returns the city name rather than the map, so the name is what a pick resolves
				// to.
				return filteredData.get(position).get("cn") ;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override  
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// New views are inflated and their two TextViews cached in a holder on the tag.
				// Recycled views reuse that holder.
				if (convertView == null) {
					// Creates a ViewHolder and store references to the two children views
		            // we want to bind data to.
					convertView = mInflater.inflate(R.layout.row_city, null);
					holder = new ViewHolder();  
					holder.cityId = convertView.findViewById(R.id.city_id);
					holder.cityName = convertView.findViewById(R.id.city_name);            
					convertView.setTag(holder);           
				}    
				else {
					// Get the ViewHolder back to get fast access to the TextViews.
		            holder = (ViewHolder) convertView.getTag(); }
					// The id is bound as well as the name because the item click listener reads it
					// back from this row.
					holder.cityId.setText(filteredData.get(position).get("cid"));
		            holder.cityName.setText(filteredData.get(position).get("cn")); 
		         return convertView;   
			}

			class ViewHolder {
				TextView cityId, cityName;
			}

			public Filter getFilter() {
				return mFilter;

			}

			private class ItemFilter extends Filter {

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {

					Filter.FilterResults results;

					if (constraint != null)
					{
						//keep the items whose name starts with the entered text
						String filterString = constraint.toString().toLowerCase();

						results = new Filter.FilterResults();

						// store the original data in list
						final List<Map<String, String>> list = originalData;

						// Set variable and result fields
						int count = list.size();
						final ArrayList<HashMap<String, String>> nlist = new ArrayList<HashMap<String, String>>(count);
						String filterableString ;

						for (int i = 0; i < count; i++) {

							filterableString = list.get(i).get("cn");

							if (filterableString.toLowerCase().startsWith(filterString)) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("cid",  list.get(i).get("cid"));
					            map.put("cn",  list.get(i).get("cn"));
					            nlist.add(nlist.size(),map);
							}
						}
						results.values = nlist;
						results.count = nlist.size();
					} else {
						results = new Filter.FilterResults();
					}

					return results;
				}

				/**
				 * Notify about filtered list to ui
				 * @param constraint text
				 * @param results filtered result
				 */
				@Override
				protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
					// Null values from a null constraint make filteredData null, and getCount then
					// reports 0 rows.
					filteredData = (List<Map<String, String>>) results.values;

					// Matches refresh the list, while no matches invalidate the data.
					if (results!= null && results.count > 0) {
						notifyDataSetChanged();}           
					else notifyDataSetInvalidated();
				}

			}
	  }
	  
	    @Override
	    public void onPause()
	    {
	    	super.onPause();
	    	// Dismisses a showing dialog when the screen pauses, so it does not outlive the
	    	// window.
	    	if(pDialog!= null && pDialog.isShowing() ) {
	    		pDialog.dismiss();
			}
			
	    }
	    
	    @Override
	    public void onStop()
	    {
	    	super.onStop();
	    	
	    	
	    }
	    
	    @Override
	    public void onDestroy()
	    {
	    	super.onDestroy();

			if(pDialog!= null && pDialog.isShowing() ) {
				pDialog.dismiss();
			}
			// Stops the queue created in getWeatherWeb. Nothing is done when no fetch ever ran.
			if(requestQueue != null) requestQueue.stop();
	    }
	  
	  /**
	   * Asks Play services to install an up-to-date security provider. A repairable error requests
	   * an error dialog for callingActivity, and unavailable services are ignored.
	   */
	  private void updateAndroidSecurityProvider(Activity callingActivity) {
	        try {
	            ProviderInstaller.installIfNeeded(this);
	        } catch (GooglePlayServicesRepairableException e) {
	            // Thrown when Google Play Services is not installed, up-to-date, or enabled
	            // Show dialog to allow users to install, update, or otherwise enable Google Play services.
	            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), callingActivity, 0);
	        } catch (GooglePlayServicesNotAvailableException e) {
	        }
	  }
	  
	  
}//END MAIN ACTIVITY
