/*
 * Lists syndrome types from the Syndrome table in the current language, shows a header name looked
 * up in the food table, and opens the syndrome group screen when a row is tapped. onCreate opens
 * the database, reads the language code from the launching intent, and calls displayResultList. On
 * every call that method reads header_nm and the breadcrumb from the intent again, lets GetHdrText
 * replace the header with its name in the current language, and fills the list from getData. The
 * language button changes strlnggTypTxt and calls displayResultList again. The db field is opened
 * once in onCreate and closed in onDestroy.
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

public class Syndrome extends Activity{
	private static final String TAG = "DBExample";
	private SQLiteDatabase db;
	private static final String DBNAME = "dbhealthme.sqlite";
	/**
	 * strPath1 and strPath2 hold the breadcrumb parts that are passed on when a row is tapped.
	 */
	String strPath1, strPath2, strlnggTypTxt, strOrglnggTypTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bnftlv);
		
		loadAds();
		openAndQueryDatabase();
		// get the language text
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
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
    	Bundle extras = getIntent().getExtras();
	     
        // header_nm may be in any of the three languages, which is why GetHdrText matches it
        // against all three name columns.
        String header_nm = extras.getString("header_nm");   						
		strPath1 = extras.getString("strPath1");	
		strPath2 = extras.getString("strPath2");	
       
        TextView tvSrchItem = (TextView) findViewById(R.id.txtSrchItem);
        TextView tvPath1 = (TextView) findViewById(R.id.txtPath1);
		TextView tvPath2 = (TextView) findViewById(R.id.txtPath2);
				
        tvSrchItem.setText(header_nm);
        tvPath1.setText(strPath1);         
        // The second breadcrumb part is always the header name, replacing the strPath2 read from
        // the intent.
        strPath2 = header_nm;
        tvPath2.setText(" > "+strPath2); 
                		
		// If no food row matches, the lookup throws inside GetHdrText, the error is logged, and
		// the header keeps the header_nm text set above.
		GetHdrText(header_nm, tvSrchItem);
		
		ImageView imghome = (ImageView) findViewById(R.id.imghome);			
        imghome.setOnClickListener (new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	Intent main = new Intent("com.alvorio.healthme.MAINLAYOUT");
	        	// finish runs before startActivity, so this screen leaves the back stack and Back
	        	// does not return to it.
	        	finish();
	            startActivity(main); 
	        }});  
        
        ImageView imgEng = (ImageView) findViewById(R.id.imgEng);			
        // From en the code becomes the device language, or zh_HK if the device is also English;
        // from any other code it becomes en.
        imgEng.setOnClickListener (new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// toggle the language and display the syndrome list again
	    		if (strlnggTypTxt.equals("en")) {
	    			GetLanguage clsLanguageTxt = new GetLanguage();
	    			strlnggTypTxt = clsLanguageTxt.getLanguage();
	    			if (strlnggTypTxt.equals("en"))
	    				strlnggTypTxt = "zh_HK";    					
	    			displayResultList();
	    		} else {
	    			strlnggTypTxt = "en";
	    			displayResultList();
	    		}
	        }});
        
        if (strlnggTypTxt.equals("en")) {	
        	imgEng.setImageResource(R.drawable.chi);
        }        
        else {
        	imgEng.setImageResource(R.drawable.eng);
        }  
        
        ListView lvBnfy =(ListView)findViewById(R.id.lvBnfy);
	    SimpleAdapter adapter=new SimpleAdapter(this, this.getData(), R.layout.itemrow, 
	    		new String[] {"syndrm_typ_nm"},
	    		new int[]{R.id.tvField1});			
		lvBnfy.setAdapter(adapter);
		lvBnfy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position,long id) {
				Bundle bundle = new Bundle();
			    // The cast matches the boxed int that getData stores; getData is queried again, so
			    // position must index rows in the same order as the shown list.
			    int cd = (Integer)(getData().get(position).get("syndrm_typ_cd"));
			    bundle.putInt("syndrm_typ_cd", cd);
				String bnft_typ_nm = (String)(getData().get(position).get("syndrm_typ_nm"));
				// The same name goes out under three keys: as the group title, as the header, and
				// as the third breadcrumb part.
				bundle.putString("bnft_typ_nm", bnft_typ_nm);
				bundle.putString("header_nm", bnft_typ_nm);
				bundle.putString("strPath1", strPath1);
				bundle.putString("strPath2", strPath2);
				bundle.putString("strPath3", bnft_typ_nm);
				bundle.putString("strlnggTypTxt", strlnggTypTxt);
				Intent intent = new Intent("com.alvorio.healthme.SYNDROMEGROUP");
				intent.putExtras(bundle);
				startActivity(intent);	
			}	
		});	    
    }
    
	/**
	 * Takes the first food row whose Chinese, English or base name equals str_nm and shows its
	 * name for the current code: zh_CN uses fd_typ_nm_zh_CN, en uses fd_typ_nm_en, any other code
	 * uses fd_typ_nm. For example, an English name under code zh_HK matches through fd_typ_nm_en
	 * and shows fd_typ_nm.
	 */
	private void GetHdrText(String str_nm, TextView tview) {
		String strHdr = "";
		Cursor c = null;
		int colChinese, colEng;
		
		try {	
			String query =   	
					" SELECT f.fd_typ_nm, f.fd_typ_nm_zh_CN, f.fd_typ_nm_en" +
					" FROM food f" +
					" WHERE (f.fd_typ_nm_zh_CN = ?" +
					"\t\tOR f.fd_typ_nm_en = ?" +
					"\t\tOR f.fd_typ_nm = ?) ";			

			// The same value is bound to all three placeholders, one for each name column.
			c = db.rawQuery(query, new String[] {str_nm, str_nm, str_nm});					        
		    
			//This moves the cursor to the first row
			c.moveToFirst();

			 if (c != null) {
			    	if (strlnggTypTxt.equals("zh_CN")) {
			    		colChinese = c.getColumnIndex("fd_typ_nm_zh_CN");
				        strHdr = c.getString(colChinese);		        
			    	}
			    	else {
			    		if (strlnggTypTxt.equals("en")) {
			    			colEng = c.getColumnIndex("fd_typ_nm_en");
			    			strHdr = c.getString(colEng);		 
			    		}
			    		else {
			    			colChinese = c.getColumnIndex("fd_typ_nm");
					        strHdr = c.getString(colChinese);				
			    		}		        
			    	}        		        
			 }				

			 tview.setText(strHdr);
			 
			 c.close();
		} catch (Exception se) {
	    	Log.i(TAG,"Error"+se.getLocalizedMessage());    		
	    	if (c != null) c.close();
		}			
	}
	
	private void openAndQueryDatabase() {
        DataBaseHelper myDbHelper = new DataBaseHelper(this);
   	 
        try {
        	myDbHelper.createDataBase();
	 	} catch (IOException ioe) {
	 		// createDataBase must succeed before the file is opened; a failed open is only logged
	 		// and leaves db null.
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
		Cursor c;
		String query;
		int colCd;
		int colNm;
		
		try {				
		    // SELECT * returns every column, so indices are looked up by name below.
		    query = "SELECT * FROM Syndrome";
		    c = db.rawQuery(query, null);
		    colCd = c.getColumnIndex("syndrm_typ_cd");
		    
			// Unlike the soup list, this table has an English column: zh_CN and en pick their own
			// columns and any other code uses the base name.
			if (strlnggTypTxt.equals("zh_CN")) {							        
			    colNm = c.getColumnIndex("syndrm_typ_nm_zh_CN");
			}
			else {
				if (strlnggTypTxt.equals("en")) {							        
					colNm = c.getColumnIndex("syndrm_typ_nm_en");
				}
				else {
					colNm = c.getColumnIndex("syndrm_typ_nm");
				}
		    }
			
			//This moves the cursor to the first row
			c.moveToFirst();

			if (c != null) {
			 // Loop through all Results
			 do {
			    	 row = new HashMap <String,Object>();
				 // get the syndrome data from that row and add it to the data
				 int cd = c.getInt(colCd);
				 String strDesc = c.getString(colNm);		        
				 row.put("syndrm_typ_cd", cd);
				 row.put("syndrm_typ_nm", strDesc);	
				 data.add(row);
			 }while(c.moveToNext());
		 	}
			
			c.close();
		} catch (Exception se) {
	    	// Failures are logged and the rows collected so far are returned.
	    	Log.i(TAG,"Error"+se.getLocalizedMessage());  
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
