/*
 * Builds the app's home screen: it prepares and opens the local SQLite database, reads four flags
 * through DataBaseHelper, and may launch a deployment note or tutorial before filling a list from
 * the main_layout table. The display language comes from the "healthme" shared preferences,
 * falling back to GetLanguage, and picks both the localized strings and the table columns shown.
 * Search, the language toggle, settings and list taps each start another activity by intent action
 * string, passing the language code and header or path labels in a Bundle. The Back key and the
 * exit menu item move the task to the back instead of finishing it.
 */
package com.alvorio.healthme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainLayout extends Activity {
    /**
     * Opened in openAndQueryDatabase and then used by the flag update, the tutorial check and the
     * list query; if opening throws, the failure is only logged and this stays unset.
     */
    private SQLiteDatabase db;
    private static final String DBNAME = "dbhealthme.sqlite";
    private static final String TAG = "DBExample";
    EditText etSrch;
    TextView tvSrchItem;
    /**
     * Localized labels filled by displayResultList; the list click handler forwards them as the
     * strPath1, strPath2 and header_nm extras.
     */
    private String strlnggTypTxt, strMainTopic, strBenefit, strMainPage
    		, strSoup;
    /**
     * These four flags are set once by openAndQueryDatabase, and onCreate and getData call equals
     * on them, so that method has to run before either.
     */
    private String strExitingUsr;
    private String copy_db_flg;
    private String chkSelfUseFlg;
    /**
     * Text compared with the search box input; a match sets self_use_flg in db_info before the
     * search continues.
     */
    private String selfusecode;
    int intScreenDPI;
    private String paid_vrsn_flg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainlayoutlv);

        // The database is prepared and the flags are read before anything checks copy_db_flg or
        // queries tables.
        loadAds();
    	openAndQueryDatabase();

    	// When the helper reports the copy flag as "Y", the deployment note is shown, and db_info
    	// is updated first if the self-use flag is also "Y".
    	if(copy_db_flg.equals("Y")){
            if(chkSelfUseFlg.equals("Y")){
                updateSelfUseFlg();
            }
            Intent intent;
            try {
                intent = new Intent("com.alvorio.healthme.DEPLOYMENTNOTE");
                startActivity(intent);
            } catch (Exception e) {
                // A failure to start the note is only logged, so the home screen still loads.
                Log.i(TAG, "Error" + e.getLocalizedMessage());
            }
    	}
    	// The tutorial may be started here, before the list below is built.
    	checkteachstep();

        displayResultList();
    }
	private void loadAds() {
		//call ads here
		AdView adView = (AdView) this.findViewById(R.id.adView);
		// Ads builds the AdRequest that the banner view then loads.
		AdRequest adRequest = (new Ads().loadAds());
		adView.loadAd(adRequest);
	}
    /**
     * Saves strlnggTypTxt under "language" so later launches and the toggle reuse it; commit
     * writes synchronously.
     */
    private void SetLanguage()
    {
		   SharedPreferences sharedPref = getSharedPreferences("healthme",Activity.MODE_PRIVATE);   
		   Editor editor = sharedPref.edit();    
		   editor.putString("language", strlnggTypTxt);    
		   editor.commit();
    }
    private void updateSelfUseFlg()
    {
    	// No WHERE clause, so every row of db_info gets the flag.
    	db.execSQL("UPDATE db_info SET self_use_flg = 'Y'");
    }
    /**
     * Reads teach_nmbr from the first db_info row. Any exception while reading, for example from
     * an empty result, is logged and leaves the number at 0.
     */
    private void checkteachstep(){
        int int_teach_nmbr = 0;
        try {
            String sql = "SELECT teach_nmbr FROM db_info ";
            Cursor tn = db.rawQuery(sql, null);
            tn.moveToFirst();
            if(tn != null){
                int_teach_nmbr = tn.getInt(tn.getColumnIndex("teach_nmbr"));
            }
            else{
                int_teach_nmbr = 0;
            }
            tn.close();
        }catch (Exception e) {
            Log.i(TAG, "Error" + e.getLocalizedMessage());
        }

        // With no recorded teach number and the existing-user check passing, the tutorial starts
        // at page 0.
        if (int_teach_nmbr == 0 && strExitingUsr != "Y") {
            Bundle b = new Bundle();
            b.putInt("teach_nmbr", int_teach_nmbr);
            b.putInt("page_nmbr", 0);
            Intent intent = new Intent("com.alvorio.healthme.TEACH");
            intent.putExtras(b);
            startActivity(intent);
        }
    }
    /**
     * Rebuilds the whole screen: it is called from onCreate and again after each language toggle,
     * re-reading the saved language and reattaching every listener and the adapter.
     */
    private void displayResultList() {
    	Resources res = getResources();
    	DisplayMetrics metrics = res.getDisplayMetrics();
    	intScreenDPI = metrics.densityDpi; 
    	//Get Language

    	SharedPreferences prefs = getSharedPreferences("healthme",Activity.MODE_PRIVATE);    
    	// The empty default means no language is saved yet, so on first run the detected language
    	// is stored.
    	strlnggTypTxt = prefs.getString("language", "");
    	if(strlnggTypTxt.equals(""))
    	{
    		strlnggTypTxt = new GetLanguage().getLanguage();
    		SetLanguage();
    	}

        tvSrchItem = (TextView) findViewById(R.id.txtSrchItem);
        String strSrchItem, strSrchHnt;
        // Three-way choice: "zh_CN" and "en" pick their own strings, and any other code, such as
        // "zh_HK", uses the base resources; getData selects table columns by the same rule.
        if(strlnggTypTxt.equals("zh_CN")){
        	strSrchItem = getString(R.string.app_name_zh_CN).toString();
        	strSrchHnt = getString(R.string.srchhnt_zh_CN).toString();
            strMainPage = getString(R.string.mainpage_zh_CN).toString();
            strBenefit = getString(R.string.benefit_zh_CN).toString();
            strMainTopic = getString(R.string.maintopic_zh_CN).toString();
            strSoup = getString(R.string.soup_zh_CN).toString();
        }
        else if (strlnggTypTxt.equals("en")){
        	strSrchItem = getString(R.string.app_name_en).toString();
        	strSrchHnt = getString(R.string.srchhnt_en).toString();
        	strMainPage = getString(R.string.mainpage_en).toString();
            strBenefit = getString(R.string.benefit_en).toString();
            strMainTopic = getString(R.string.maintopic_en).toString();
            strSoup = getString(R.string.soup_en).toString();
        }
        else{
        	strSrchItem = getString(R.string.app_name).toString();
        	strSrchHnt = getString(R.string.srchhnt).toString();
        	strMainPage = getString(R.string.mainpage).toString();
            strBenefit = getString(R.string.benefit).toString();
            strMainTopic = getString(R.string.maintopic).toString();
            strSoup = getString(R.string.soup).toString();
        }
        selfusecode = getString(R.string.selfusecode);
        tvSrchItem.setText(strSrchItem);
        // DENSITY_XXHIGH is 480 dpi, so a 320 dpi screen gets 20 px left and 5 px right padding,
        // while 480 dpi and above keep the layout's own padding.
        if(intScreenDPI<DisplayMetrics.DENSITY_XXHIGH) {
        	tvSrchItem.setPadding(20,0, 5, 0);
        }
        etSrch = (EditText) findViewById(R.id.etSrch);
    	etSrch.setHint(strSrchHnt);
    	// On key down, Enter or D-pad center clicks the search image, so the keyboard and a tap
    	// share one search path; other keys return false so the field still receives typing.
    	etSrch.setOnKeyListener(new OnKeyListener() {
		
    		@Override
    		public boolean onKey(View v, int keyCode, KeyEvent event) {
    			if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
 	                    switch (keyCode) {
 	                        case KeyEvent.KEYCODE_DPAD_CENTER:
 	                        case KeyEvent.KEYCODE_ENTER:
 	                            ImageView imgSrch = (ImageView) findViewById(R.id.imgSrch);
 	                            imgSrch.performClick();
 	                            return true;
 	                        default:
 	                            break;
 	                        }
 	                }
 	                return false;
    		}
    	});
        final ListView lv = (ListView) findViewById(R.id.lvMainLayout);
        ImageView imgSrch = (ImageView) findViewById(R.id.imgSrch);
        imgSrch.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				final Bundle b = new Bundle();
				// An empty box does nothing. Matching the self-use code still runs the search,
				// with that text as the header.
				if (etSrch.getText().length()> 0){
                    if(etSrch.getText().toString().equals(selfusecode.toString())){
                        updateSelfUseFlg();
                    }
					b.putString("header_nm", etSrch.getText().toString());
					// Cleared before launching, so the box is empty when the user returns.
					etSrch.setText("");
					try {
					// If no view has focus, the exception from hiding the keyboard is only logged
					// and the search still starts.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(MainLayout.this.getCurrentFocus().getWindowToken(), 0);
			        }catch (Exception e) {
			            Log.i(TAG, "Error" + e.getLocalizedMessage());
			        }
					b.putString("strlnggTypTxt",strlnggTypTxt);
					final Intent intent = new Intent ("com.alvorio.healthme.QUICKSEARCH");
					intent.putExtras(b);
					startActivity(intent); 
				}
            }
        });
        ImageView imgEng = (ImageView) findViewById(R.id.imgEng);
        // Toggles between English and another language: from "en" it goes to the device language,
        // and if that is also "en" it uses "zh_HK", so the toggle always leaves English. For
        // example, a current "zh_CN" becomes "en", and "en" on an English device becomes "zh_HK".
        // The choice is saved and the screen is rebuilt.
        imgEng.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (strlnggTypTxt.equals("en"))
				{
					strlnggTypTxt = new GetLanguage().getLanguage();
					if (strlnggTypTxt.equals("en"))
						strlnggTypTxt = "zh_HK";
					SetLanguage();
					displayResultList();
				}
				else
				{
					strlnggTypTxt = "en";
					SetLanguage();
					displayResultList();
				}
				
			}
        });
        // The icon shows the language a tap would switch to: chi while English is active, eng
        // otherwise.
        if (strlnggTypTxt.equals("en")){
        	imgEng.setImageResource(R.drawable.chi);
        }
        else{
        	imgEng.setImageResource(R.drawable.eng);
        }
        ImageView imgSettings = (ImageView) findViewById(R.id.imgSettings);
        imgSettings.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
                Intent intent;
                Bundle b = new Bundle();
                b.putString("strlnggTypTxt",strlnggTypTxt);
                intent = new Intent("com.alvorio.healthme.SETTINGS");
                intent.putExtras(b);
                // This screen is finished before settings starts, so it is not kept beneath
                // settings.
                finish();
                startActivity(intent);
			}
        });
 
        // Keys and view ids pair by position: img goes to imgLeft, title to title, item_desc_txt
        // to tvdesc; the _id value in each map is not bound to a view.
        String[] arrData = {"img", "title", "item_desc_txt"};
    	int[] arrView= {R.id.imgLeft, R.id.title, R.id.tvdesc};
        SimpleAdapter lvadptr = new SimpleAdapter(this,
            getData(),// The data to bind to
            R.layout.mainlayout,// The layout to create
            arrData,
            arrView);
        lv.setAdapter(lvadptr);
        // Position is the row order from getData, sorted by srting_cd, not _id, so changing that
        // query's filter or order changes which row opens which screen. The title extra is always
        // the literal "fd_typ_nm".
        lv.setOnItemClickListener(new OnItemClickListener() {
        	Intent intent;
              public void onItemClick(AdapterView<?> parent,
                  final View view,
                  int position,
                  long id) {
            	  final Bundle b = new Bundle();
            	  b.putString("title", "fd_typ_nm");
              switch (position) {
	              case 0:
	            	  intent = new Intent("com.alvorio.healthme.WHATNEWS");
	            	  b.putString("strPath1",strMainPage);
	            	  b.putString("strlnggTypTxt",strlnggTypTxt);
	            	  intent.putExtras(b);
	            	  startActivity(intent); 
	            	  break;
	              case 1:
	            	  intent = new Intent("com.alvorio.healthme.FOODCATAGORY");
	            	  b.putString("strPath1",strMainPage);
	            	  b.putString("strlnggTypTxt",strlnggTypTxt);
	            	  intent.putExtras(b);
	            	  startActivity(intent); 
	            	  break;
	              case 2:
	            	  // This screen receives only the language code, with no path labels.
	            	  intent = new Intent("com.alvorio.healthme.BODY");
	            	  b.putString("strlnggTypTxt",strlnggTypTxt);
	            	  intent.putExtras(b);
	            	  startActivity(intent); 
	            	  break;
	              case 3:
	            	  intent = new Intent("com.alvorio.healthme.BENEFIT");
	            	  b.putString("strPath1",strMainPage);
	            	  b.putString("strPath2",strBenefit);
	            	  b.putString("header_nm",strBenefit);
	            	  b.putString("strlnggTypTxt",strlnggTypTxt);
	            	  intent.putExtras(b);
	            	  startActivity(intent); 
	            	  break;
	              // Both this row and the next pass the main topic label as strPath2 and as
	              // header_nm.
	              case 4:
	            	  intent = new Intent("com.alvorio.healthme.SYNDROME");
	            	  b.putString("strPath1",strMainPage);
	            	  b.putString("strPath2",strMainTopic);
	            	  b.putString("header_nm",strMainTopic);
	            	  b.putString("strlnggTypTxt",strlnggTypTxt);
	            	  intent.putExtras(b);
	            	  startActivity(intent); 
	            	  break;
	              case 5:
	            	  intent = new Intent("com.alvorio.healthme.VITAMINS");
	            	  b.putString("strPath1",strMainPage);
	            	  b.putString("strPath2",strMainTopic);
	            	  b.putString("header_nm",strMainTopic);
	            	  b.putString("strlnggTypTxt",strlnggTypTxt);
	            	  intent.putExtras(b);
	            	  startActivity(intent); 
	            	  break;
            }
          }
        });
        
   }
    /**
     * createDataBase must succeed before the open: an IOException becomes an Error that ends the
     * activity, while a failure of openOrCreateDatabase on DBNAME in app-private storage is only
     * logged. The four flags are then read through the same helper.
     */
    private void openAndQueryDatabase() 
    {
		DataBaseHelper DbHelper = new DataBaseHelper(this);
		
		try {
			DbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}		
		try {
			db = this.openOrCreateDatabase(DBNAME,MODE_PRIVATE, null);
		}catch (Exception e) {
            Log.i(TAG, "Error " + e);
		}
		strExitingUsr = DbHelper.chkExitingUsr();
		copy_db_flg = DbHelper.chkCopyDbFlg();
        chkSelfUseFlg = DbHelper.chkSelfUseFlg();
        paid_vrsn_flg = DbHelper.getPaidVrsnFlg();
    }
    /**
     * Whenever a result is delivered, this screen finishes and the task moves to the back.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	finish();
    	moveTaskToBack(true);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //By  returning true here, we are NOT calling finish() in our activities
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            MainLayout.this.moveTaskToBack(true);
            return true;
          } else {
            return super.onKeyDown(keyCode, event);
          }
    }
    /**
     * Builds one map per main_layout row, holding the drawable id, the localized title and
     * description, and _id, in the adapter's key names.
     */
    private List<Map<String, Object>> getData() {
        final List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;
        
        try {
          String sql;
          // Both branches run the same query, so paid_vrsn_flg does not change which of the six
          // ids are listed.
          if(paid_vrsn_flg.equals("N")) {
              sql = "SELECT * FROM main_layout WHERE _id IN (2, 3, 4, 7, 8, 9) ORDER BY srting_cd ";
          }
          else{
              sql = "SELECT * FROM main_layout WHERE _id IN (2, 3, 4, 7, 8, 9) ORDER BY srting_cd  ";
          }
    	  Cursor c = db.rawQuery(sql, null);
              int int_id = c.getColumnIndex("_id");
          int int_title, int_desc_txt;	
          // Column choice mirrors the string choice in displayResultList: "zh_CN", "en", otherwise
          // the base columns.
          if (strlnggTypTxt.equals("zh_CN")){
          	int_title = c.getColumnIndex("item_nm_zh_CN");
          	int_desc_txt = c.getColumnIndex("item_desc_txt_zh_CN");
          }
          else if (strlnggTypTxt.equals("en")){
          	int_title = c.getColumnIndex("item_nm_en");
          	int_desc_txt = c.getColumnIndex("item_desc_txt_en");
          }
          else{
          	int_title = c.getColumnIndex("item_nm");
          	int_desc_txt = c.getColumnIndex("item_desc_txt");
          }

	  	  int int_img_nm = c.getColumnIndex("img_nm");
          c.moveToFirst();
          if (c != null) 
          {
              do 
	          {
	        	  Integer int_ret_id;
                  Integer int_img;
        		  String str_ret_title;
	        	  String str_ret_desc_txt;
                  String str_img_nm;
	        	  map = new HashMap<String, Object>();
	        	  int_ret_id = c.getInt(int_id);
	        	  str_ret_title = c.getString(int_title);
	        	  str_ret_desc_txt = c.getString(int_desc_txt);
	        	  str_img_nm = c.getString(int_img_nm);
	        	  // A row with no img_nm falls back to the healthmeiconpaid drawable.
	        	  if(str_img_nm == null) {
                      str_img_nm = "healthmeiconpaid";
	        	  }
		          // The name is resolved at runtime, and getIdentifier returns 0 when no drawable
		          // has that name.
		          int_img = getResources().getIdentifier("com.alvorio.healthme:drawable/"+ str_img_nm, null, null);
		          map.put("img", int_img);
                  map.put("title", str_ret_title);
		          map.put("item_desc_txt", str_ret_desc_txt);
		          map.put("_id", int_ret_id);
		          data.add(map);
	          }while (c.moveToNext());
          }
          c.close();
      }catch (Exception e) {
          Log.i(TAG, "Error" + e.getLocalizedMessage());
      }
        return data;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(com.alvorio.healthme.R.menu.memenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// Deployment note reopens the screen shown after a database copy; exit moves the task
			// back like the Back key.
			case R.id.dplynote:
				startActivity(new Intent("com.alvorio.healthme.DEPLOYMENTNOTE"));
				break;
			case R.id.mnexit:
				MainLayout.this.moveTaskToBack(true);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
