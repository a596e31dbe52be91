/*
 * Shows a list of soups, each paired with its syndrome name, in the current language, read from
 * the bundled SQLite database, and opens a soup detail screen when a row is tapped. onCreate opens
 * the database first, then reads the language code from the launching intent and calls
 * displayResultList. That method sets the breadcrumb texts, wires the home and language buttons,
 * and fills the list from getData. The language button changes strlnggTypTxt and calls
 * displayResultList again, which rebuilds the adapter and listeners. The db field is opened once
 * in onCreate, used by every getData call, and closed in onDestroy.
 */
package com.alvorio.healthme;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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

public class SoupItem extends Activity {
	private static final String TAG = "DBExample";
	private SQLiteDatabase db;
	private static final String DBNAME = "dbhealthme.sqlite";
	private String strMainPage;
	private String strFood;
	private String strSoup;
	/**
	 * strlnggTypTxt holds the current language code and changes with the language button;
	 * strOrglnggTypTxt keeps the code as first received.
	 */
	String strlnggTypTxt, strOrglnggTypTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soupitemlv);
		
		loadAds();
		openAndQueryDatabase();
		// get the language text
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras with this key, because displayResultList calls
		// equals on the value.
		strlnggTypTxt = bundle.getString("strlnggTypTxt");
		strOrglnggTypTxt = strlnggTypTxt;
				
		displayResultList();
	}
	
	private void loadAds() {
		// Find the Ad View as defined in our Layout.
		AdView adView = (AdView) findViewById(R.id.adView);
	 
		// Initiate a generic request to load it with an ad.
		final AdRequest adRequest = new Ads().loadAds();
	 
		// Load the Ad View with the ad request.
		adView.loadAd(adRequest);
	}

	private void displayResultList() {
		
		TextView tvSrchItem = (TextView) findViewById(R.id.txtSrchItem);
        TextView tvPath1 = (TextView) findViewById(R.id.txtPath1);
		TextView tvPath2 = (TextView) findViewById(R.id.txtPath2);
		
		// Any code other than zh_CN or en, for example zh_HK, falls through to the default
		// strings.
		if (strlnggTypTxt.equals("zh_CN")) {		
			strMainPage = getString(R.string.mainpage_zh_CN).toString();
			strSoup = getString(R.string.soup_zh_CN).toString();
		} 
		else {
			if (strlnggTypTxt.equals("en")) {		
				strMainPage = getString(R.string.mainpage_en).toString();
				strSoup = getString(R.string.soup_en).toString();
			}
			else {
				strMainPage = getString(R.string.mainpage).toString();
				strSoup = getString(R.string.soup).toString();
			}
		}
		
		tvSrchItem.setText(strSoup);
		tvPath1.setText(strMainPage);
		tvPath2.setText(" > "+strSoup);
		
		ImageView imghome = (ImageView) findViewById(R.id.imghome);			
        imghome.setOnClickListener (new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	Intent main = new Intent("com.alvorio.healthme.MAINLAYOUT");
	            startActivity(main); 
	        }});  
        
        ImageView imgEng = (ImageView) findViewById(R.id.imgEng);			
        // From en the code becomes the device language, or zh_HK if the device is also English;
        // from any other code it becomes en.
        imgEng.setOnClickListener (new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	//display soup list
	    		if (strlnggTypTxt.equals("en")) {
	    			GetLanguage clsLanguageTxt = new GetLanguage();
	    			strlnggTypTxt = clsLanguageTxt.getLanguage();
	    			// the device language, or zh_HK if that is also English
	    			if (strlnggTypTxt.equals("en")) {
	    				strlnggTypTxt = "zh_HK";
	    			}
	    			displayResultList();
	    		} else {
	    			strlnggTypTxt = "en";
	    			displayResultList();
	    		}
	        }});
        
        // The icon is picked from the current code: chi while it is en, eng otherwise.
        if (strlnggTypTxt.equals("en")) {	
        	imgEng.setImageResource(R.drawable.chi);
        }        
        else {
        	imgEng.setImageResource(R.drawable.eng);
        }  

        // show the list		
		ListView lvSoupItem =(ListView) findViewById(R.id.lvSoupItem);
	    SimpleAdapter adapter=new SimpleAdapter(this, this.getData(), R.layout.itemrow, 
	    		new String[] {"soup_typ_nm","syndrm_typ_nm"},
	    		new int[]{R.id.tvField1,R.id.tvField4});			
		lvSoupItem.setAdapter(adapter);
		lvSoupItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position,long id) {
				Bundle bundle = new Bundle();
			    // Each getData call runs the query again, so position indexes a fresh list that
			    // lines up with the shown one only while the query returns the same rows in the
			    // same order.
			    String soup_typ_nm = (String)(getData().get(position).get("soup_typ_nm"));
			    String header_nm = (String)(getData().get(position).get("syndrm_typ_nm"));
			    
			    // The current language travels with the extras so the SOUPDTL screen opens in the
			    // same language.
			    bundle.putString("strPath1", strMainPage);
			    bundle.putString("soup_typ_nm", soup_typ_nm);	
			    bundle.putString("header_nm", header_nm);	
			    bundle.putString("strPath2", header_nm);
				bundle.putString("strlnggTypTxt", strlnggTypTxt);
				// pass the bundle class to another class
				Intent intent = new Intent("com.alvorio.healthme.SOUPDTL");
				intent.putExtras(bundle);
				startActivity(intent);	
				}	
			});
		}

	private void openAndQueryDatabase() {
		
        DataBaseHelper myDbHelper = new DataBaseHelper(this);
   	 
        try {
 
        	// createDataBase must succeed before the file is opened; an IOException stops the app
        	// with an Error, while a failed open is only logged and leaves db null.
        	myDbHelper.createDataBase();
 
	 	} catch (IOException ioe) {
	 		throw new Error("Unable to create database");
	 	}
 
	 	try {
 
	 		db = this.openOrCreateDatabase(DBNAME, MODE_PRIVATE, null);	 
	 	}catch(Exception sqle){
	 
	 		Log.i(TAG, "Error "+sqle);
		 
	 	}
	}

	private List <Map<String,Object>>getData() {
		List <Map<String,Object>> data = new ArrayList <Map<String,Object>>();
		Map <String,Object> row = new HashMap <String,Object>();
		Cursor c = null;
		
		int colSoupTypNm;
		int colSyndrmTypNm;
		
		try {				
			// Joins each soup type to its syndrome, keeps only rows whose food_soup_flg is 'Y',
			// and sorts by the base syndrome name whatever the language.
			String sql = "SELECT soup_typ_nm, syndrm_typ_nm, soup_typ_nm_zh_CN, syndrm_typ_nm_zh_CN FROM soup_typ st INNER JOIN syndrome s ON st.syndrm_typ_cd = s.syndrm_typ_cd AND food_soup_flg = 'Y' ORDER BY syndrm_typ_nm ";
			
			c = db.rawQuery(sql, null);
			
			// Only zh_CN reads the _zh_CN columns; every other code, en included, reads the base
			// columns, since this query selects no English column.
			if (strlnggTypTxt.equals("zh_CN")) {							        
			    colSoupTypNm= c.getColumnIndex("soup_typ_nm_zh_CN");
			    colSyndrmTypNm = c.getColumnIndex("syndrm_typ_nm_zh_CN");
			}
			else {
		        colSoupTypNm= c.getColumnIndex("soup_typ_nm");
		        colSyndrmTypNm = c.getColumnIndex("syndrm_typ_nm");
			}		    
			
			//This moves the cursor to the first row
			c.moveToFirst();

			if (c != null) {
			    // Loop through all Results
			    do {
			    	 row = new HashMap <String,Object>();
			    	// get the soup data from that row and add it to the data
				    String soup_typ_nm = c.getString(colSoupTypNm);  
				    String syndrm_typ_nm = c.getString(colSyndrmTypNm);  
				    
				    row.put("soup_typ_nm", soup_typ_nm);	
				    row.put("syndrm_typ_nm", syndrm_typ_nm);
				    data.add(row);
			    }while(c.moveToNext());
			}
			
			c.close();
												    
		} catch (Exception se) {
	    	Log.i(TAG,"Error"+se.getLocalizedMessage());  
	    	if (c != null) c.close();
	    	
		}
	    
		
		return data;
	}	
	
	@Override
	protected void onDestroy() {
		// Closes the connection opened in openAndQueryDatabase.
		if (db != null)
			db.close();
		super.onDestroy();
	}
}
