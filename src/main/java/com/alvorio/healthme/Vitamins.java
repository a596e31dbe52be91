/*
 * Lists the vitamins that have at least one benefit record, named in the current language, and
 * opens the benefit screen for a tapped vitamin. onCreate loads ads, opens the bundled database
 * and reads the language code from the intent, then displayResultList sets the title, breadcrumbs,
 * home and language buttons, and the list. The language button changes strlnggTypTxt and reruns
 * displayResultList, which queries the list again in the new language.
 */
package com.alvorio.healthme;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

public class Vitamins extends Activity {
    private SQLiteDatabase db;

	int intScreenDPI;

	/**
	 * Language code received at creation; it stays unchanged when the button toggles
	 * strlnggTypTxt.
	 */
	String strOrglnggTypTxt;
	private String strlnggTypTxt;
	
	private String strVitamins;
	private String strMainPage;

	private static final String TAG = "DBExample";
	private static final String DBNAME = "dbhealthme.sqlite";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vitaminslv);
		loadAds();

		openAndQueryDatabase();
		
		// Extras must be present; the code selects the name columns and string resources used
		// below.
		strlnggTypTxt = getIntent().getExtras().getString("strlnggTypTxt");
		strOrglnggTypTxt = strlnggTypTxt;
		
		displayResultList();
	}
	 
	private void loadAds() {
		AdView adView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new Ads().loadAds();
	    adView.loadAd(adRequest);
	}
				
	private void displayResultList() {

		DisplayMetrics dm = getResources().getDisplayMetrics();
		intScreenDPI = dm.densityDpi;

		TextView textView = (TextView) findViewById(R.id.txtSrchItem);
		TextView txtPath1 = (TextView) findViewById(R.id.txtPath1);
		TextView txtPath2 = (TextView) findViewById(R.id.txtPath2);

		// zh_CN and en pick their own strings; any other code, such as zh_HK, uses the default
		// resources.
		if (strlnggTypTxt.equals("zh_CN")) {
			strMainPage = getString(R.string.mainpage_zh_CN).toString();
			strVitamins = getString(R.string.vtmns_zh_CN).toString();
		}
		else if (strlnggTypTxt.equals("en"))
		{
			strMainPage = getString(R.string.mainpage_en).toString();
			strVitamins = getString(R.string.vtmns_en).toString();
		}
		else {
			strMainPage = getString(R.string.mainpage).toString();
			strVitamins = getString(R.string.vtmns).toString();
		}
		
		textView.setText(strVitamins);
	
		txtPath1.setText(strMainPage);
		txtPath2.setText(" > " + strVitamins);

		// *************************************************************************
		// if user click on the home button
		ImageView imhome = (ImageView) findViewById(R.id.imghome);
		imhome.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				Intent i = new Intent("com.alvorio.healthme.MAINLAYOUT");
				startActivity(i);
			}
		});

		// *************************************************************************
		// bottom part
		ImageView iveng = (ImageView) findViewById(R.id.imgEng);
		iveng.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				// From English, switch to the device language, forcing zh_HK if that is also
				// English, so every tap changes language before the screen is rebuilt.
				if (strlnggTypTxt.equals("en")) {
					strlnggTypTxt = new GetLanguage().getLanguage();
			    	if (strlnggTypTxt.equals("en")) {
			    		strlnggTypTxt = "zh_HK";
			    	} 
					displayResultList();
				}
				else 
				{
					strlnggTypTxt = "en";
					displayResultList();
				}
			}
		});

		// The chi image appears while in English and the eng image otherwise, matching the
		// language a tap switches to.
		if (strlnggTypTxt.equals("en")) 
			iveng.setImageResource(R.drawable.chi);

		else
			iveng.setImageResource(R.drawable.eng);

		// *************************************************************************
		// Query for all the items and build an adapter
		SimpleAdapter adapter = new SimpleAdapter(this, getData(), // The rows
																	// to display
				R.layout.itemrow, // The view to use to display each row
				
				// The names of the database columns to use to
				// populate the view's text fields
				new String[] {
						"vtmns_typ_nm"}, 
				
				// The reference to the text fields inside the layout
				new int[] {
						R.id.tvField1}); 

		
		ListView lvVitaminsItem = (ListView) (findViewById(R.id.lvVitaminsItem));

		lvVitaminsItem.setAdapter(adapter);

		//Set what happens when the user clicks on any row 
		lvVitaminsItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			// handle onItemClickListener event
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {

				// new activities
				Bundle bundle = new Bundle();
				
				// The click queries getData again; positions match the list because the query has
				// a fixed ORDER BY. The code was boxed to Integer when stored, so the cast holds.
				Integer vtmns_typ_cd = (Integer) getData().get(position).get("vtmns_typ_cd");
				String vtmns_typ_nm = (String) getData().get(position).get("vtmns_typ_nm");
						 
				// Breadcrumb labels in the current language are passed so the benefit screen can
				// show the path.
				bundle.putString("strPath1", strMainPage);
				bundle.putString("strPath2", strVitamins);

				bundle.putInt("vtmns_typ_cd", vtmns_typ_cd); 
				bundle.putString("header_nm", vtmns_typ_nm); 
				bundle.putString("vtmns_typ_nm", vtmns_typ_nm); 

				bundle.putString("strlnggTypTxt", strlnggTypTxt);

				Intent i = new Intent("com.alvorio.healthme.VITAMINSBENEFIT");
				i.putExtras(bundle);
				startActivity(i);
			}
		});

	}

	
	private List<Map<String,Object>> getData() {
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		Map<String, Object> map = new HashMap<String, Object>();

		String locSql = "";

		Cursor cursor = null;
		try {

			// EXISTS keeps only vitamins with benefit rows, so a tap never opens an empty benefit
			// screen; order_seq_nmbr fixes the display order.
			locSql = "SELECT DISTINCT v.vtmns_typ_cd, v.vtmns_typ_nm, v.vtmns_typ_nm_zh_CN, v.vtmns_typ_nm_en FROM vitamins v"
					+ " WHERE EXISTS (SELECT * FROM vtmns_bnft vb "
					+ "              WHERE v.vtmns_typ_cd = vb.vtmns_typ_cd) ORDER BY v.order_seq_nmbr";
			
			cursor = db.rawQuery(locSql, null);			

			int iVtmns_Typ_Cd = cursor.getColumnIndex("vtmns_typ_cd");
			int iVtmns_Typ_Nm;

			String strIndxFld = "";

			// zh_CN and en read their own name columns; any other code reads the default column.
			if (strlnggTypTxt.equals("zh_CN"))
				strIndxFld = "vtmns_typ_nm_zh_CN";
			else if (strlnggTypTxt.equals("en"))
				strIndxFld = "vtmns_typ_nm_en";
			else 
				strIndxFld = "vtmns_typ_nm";

			iVtmns_Typ_Nm = cursor.getColumnIndex(strIndxFld);
		
			// With no rows, reading the first row throws and the catch returns the empty list.
			cursor.moveToFirst();
			
			if(cursor != null){
				do {
					map = new HashMap<String, Object>();
					
					int vtmns_typ_cd = cursor.getInt(iVtmns_Typ_Cd);
					String vtmns_typ_nm = cursor.getString(iVtmns_Typ_Nm);
					
					map.put("vtmns_typ_cd", vtmns_typ_cd);
					map.put("vtmns_typ_nm", vtmns_typ_nm);
					list.add(map);
				} while (cursor.moveToNext());
			}

			cursor.close();
			
		} catch (Exception ge) {
			Log.i(TAG, "Error" + ge.getLocalizedMessage());
			if (cursor != null) cursor.close();
		}
		
		// Empty when the query fails, which leaves the list view blank.
		return list;
	}


	private void openAndQueryDatabase() {
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		try {
			// A failure to open is only logged and leaves db null, so getData logs an error and
			// returns an empty list.
			db = openOrCreateDatabase(DBNAME, MODE_PRIVATE, null);
		} catch (Exception e) {
			Log.i(TAG, "Error " + e);
		}

	}

	@Override
	protected void onDestroy() {
		// Releases the connection opened in onCreate.
		if (db != null)
			db.close();
		super.onDestroy();
	}
}
