/*
 * Shows an expandable list of food categories and their foods, limited to foods changed since a
 * deployment cutoff that also have benefit rows, in a language taken from the launching intent and
 * toggled by a button. onCreate loads an ad, prepares and opens the bundled SQLite database, reads
 * the language code, then calls displayResultList. displayResultList sets the labels for that
 * language and builds the list through getGrpData, which appends each category's foods from
 * getChldData to the shared chldlst so groups and child lists stay index-aligned. Tapping a food
 * opens a detail screen with its name, category code, path and language.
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WhatNews extends Activity {
	
	private static final String TAG = "DBExample";
	/**
	 * Opened with openOrCreateDatabase only after DataBaseHelper.createDataBase has run.
	 */
	private static final String DBNAME = "dbhealthme.sqlite";
	
	private SQLiteDatabase db;
	/**
	 * One map per category row, holding header_nm, group_nm, ctgry_typ_cd and, when non-empty,
	 * img_nm.
	 */
	private List<Map<String,String>> grouplst;
	/**
	 * One child list per group, in group order; it is filled as a side effect of getGrpData, not
	 * assigned from a return value.
	 */
	private List<List<Map<String,String>>> chldlst;
	/**
	 * Counts the groups read by the last getGrpData call and is reset to zero at its start.
	 */
	private int grpcnt = 0;
	
	String 	strPath1, strnFindIn, strnChiMdcne, strnMrdnEntry, strNatureType, strOrglnggTypTxt, strlnggTypTxt,
	strFood;
	
	int intScreenDPI;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bodybnfyexp);
		loadAds();
		openAndQueryDatabase();
		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry extras with strlnggTypTxt; with no extras the bundle is
		// null and this call throws.
		strlnggTypTxt = bundle.getString("strlnggTypTxt");
		strOrglnggTypTxt = strlnggTypTxt;
		displayResultList();	
	}

	private void loadAds(){
		// Look up the AdView as a resource and load a request.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new Ads().loadAds());
	}

	private void displayResultList(){

		TextView txtSrchItem = (TextView) findViewById(R.id.txtSrchItem);
		TextView txtPath1 = (TextView) findViewById(R.id.txtPath1);
		TextView txtPath2 = (TextView) findViewById(R.id.txtPath2);
		String strTitle;


		// Only "zh_CN" and "en" have their own strings; any other code, such as "zh_HK", falls
		// through to the default resources.
		if ((strlnggTypTxt.equals("zh_CN"))){
			strPath1 = getString(R.string.mainpage_zh_CN).toString();
			strNatureType = getString(R.string.naturetype_zh_CN).toString();
			strnMrdnEntry = getString(R.string.mrdnentry_zh_CN).toString();
			strnChiMdcne = getString(R.string.chimdcne_zh_CN).toString();
			strnFindIn = getString(R.string.mrdentrytofindin_zh_CN).toString();
			strFood = getString(R.string.food).toString();
			strTitle  = getString(R.string.whatnews).toString();
		}else {
			if ((strlnggTypTxt.equals("en"))){
				strPath1 = getString(R.string.mainpage_en).toString();
				strNatureType = getString(R.string.naturetype_en).toString();
				strnMrdnEntry = getString(R.string.mrdnentry_en).toString();
				strnChiMdcne = getString(R.string.chimdcne_en).toString();
				strnFindIn = getString(R.string.mrdentrytofindin_en).toString();
				strFood = getString(R.string.food_en).toString();
				strTitle  = getString(R.string.whatnews_en).toString();
			}else {
				strPath1 = getString(R.string.mainpage).toString();
				strNatureType = getString(R.string.naturetype).toString();
				strnMrdnEntry = getString(R.string.mrdnentry).toString();
				strnChiMdcne = getString(R.string.chimdcne).toString();
				strnFindIn = getString(R.string.mrdentrytofindin).toString();
				strFood = getString(R.string.food).toString();
				strTitle  = getString(R.string.whatnews).toString();
			}
		}

		/*Get the screen resolution:*/
		DisplayMetrics dm = getResources().getDisplayMetrics();
		intScreenDPI = dm.densityDpi;
		/*Display the search entry: */
		txtSrchItem.setText(strTitle);

		/*Display the location path:*/
		txtPath1.setText(strPath1);
		// The path line reads as the main page label followed by " > " and the title.
		txtPath2.setText(" > " + strTitle);


		/*add a click listener to the home button */
		final ImageView imgHome = (ImageView) this.findViewById(R.id.imghome);	
		imgHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent launchNewIntent = new Intent("com.alvorio.healthme.MAINLAYOUT");
				// The screen closes before the main layout is started through its action string,
				// so this screen is not left behind it.
				finish ();
				startActivity(launchNewIntent);
			}
		});	

		/*add a click listener to the language button */
		final ImageView imgEng = (ImageView) this.findViewById(R.id.imgEng);	
		imgEng.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The toggle goes from English to the device language, and from anything else to
				// "en". If the device language is also "en", it is forced to "zh_HK" so the press
				// still changes something. Each branch rebuilds the whole screen, re-running both
				// queries and re-registering these listeners.
				if ((strlnggTypTxt.equals("en"))){
					strlnggTypTxt = new GetLanguage().getLanguage();
					/*Chinese will be default lang.*/
					if ((strlnggTypTxt.equals("en"))){
						strlnggTypTxt = "zh_HK";
					}
					displayResultList();
				}else {
					strlnggTypTxt = "en"; 
					displayResultList();
				}
			}
		});	


		// The icon shows the language a press would switch to, so the Chinese icon appears while
		// English is showing.
		if ((strlnggTypTxt.equals("en"))){
			imgEng.setImageResource(R.drawable.chi);
		}else {
			imgEng.setImageResource(R.drawable.eng);
		}



		ExpandableListView expListView = (ExpandableListView)findViewById(R.id.ExpBodyBnfy);
		grouplst = new ArrayList<Map<String,String>>();
		// chldlst is replaced before getGrpData runs because getGrpData appends to it; without
		// this, a language toggle would leave the old child lists ahead of the new groups.
		chldlst = new ArrayList<List<Map<String,String>>>();
		grouplst = getGrpData();
		
		ExpandableAdapter adapter = new ExpandableAdapter(this, grouplst, chldlst);
		
		// A null indicator hides the default expand arrow; every group is expanded just below
		// anyway.
		expListView.setGroupIndicator(null);
		expListView.setAdapter(adapter);
		/*Expand by default*/
		for(int i = 0; i < adapter.getGroupCount(); i++)
			expListView.expandGroup(i);
		
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
					Bundle bundle = new Bundle();
					// The clicked group is found by re-running the category query, which relies on
					// it returning rows in the same order as when the list was built.
					String 	strgrp_nm =getGrpData().get(groupPosition).get("group_nm");
					String 	strgrp_hd_nm =getGrpData().get(groupPosition).get("header_nm");
					String	strCat_typ_cd = getGrpData().get(groupPosition).get("ctgry_typ_cd");
					// The category code is kept as a String in the map and parsed back to an int
					// for the extras.
					Integer intCat_typ_cd = Integer.valueOf(strCat_typ_cd);
					// The child name comes from re-running the food query for that category, so
					// childPosition indexes only foods with a non-empty name.
					String 	strChld_nm = getChldData(Integer.valueOf(strCat_typ_cd)).get(childPosition).get("child_nm");
					bundle.putString("fd_typ_nm", strChld_nm);
					bundle.putInt("ctgry_typ_cd", intCat_typ_cd);
					bundle.putString("strPath1", strPath1);
					bundle.putString("strlnggTypTxt", strlnggTypTxt);
					Intent intent = new Intent("com.alvorio.healthme.FOODDETAIL");
					intent.putExtras(bundle);
					startActivity(intent);
					return true;
			}
		});
		
	}
		
	private void openAndQueryDatabase() {
		DataBaseHelper myDbHelper = new DataBaseHelper(WhatNews.this);
		
		      try {
		         myDbHelper.createDataBase();
		 	} catch (IOException ioe) {
		 		// An IOException is turned into an unchecked Error, so the activity cannot go on
		 		// without the database.
		 		throw new Error("Unable to create database");
		 	}
		
		try{	
			// An open failure is only logged and leaves db null; both queries then throw inside
			// their own try blocks and return empty lists.
			this.db = openOrCreateDatabase(DBNAME, MODE_PRIVATE, null);
		} catch (Exception e) {
			Log.i(TAG,"Error " + e);
		}	
				
	}
	
	private List<Map<String,String>> getGrpData(){
		List<Map<String,String>> group = new ArrayList<Map<String,String>>();
		Map<String, String> curGroupMap = new HashMap<String, String>();
		
		try {
			// Selects distinct categories with codes 1–9 or 15–17 that have at least one food with
			// a benefit row, changed on or after a cutoff. The cutoff is the latest deployment
			// date for this environment name that is earlier than the latest deployment date
			// overall. For example, with deployments on days 3, 5 and 8 and this environment at
			// days 3 and 5, the cutoff is day 5. The environment name is spliced into the SQL as a
			// quoted literal.
			String strSql = "SELECT DISTINCT fg.ctgry_typ_nm_zh_CN, fg.ctgry_typ_nm_en, fg.ctgry_typ_nm, fg.ctgry_typ_cd, fg.img_nm " 
							+ " FROM food_category fg " 
								+ "    INNER JOIN food f "
									+ "    ON fg.ctgry_typ_cd = f.ctgry_typ_cd "
									+ "WHERE ((fg.ctgry_typ_cd BETWEEN 1 AND 9) OR fg.ctgry_typ_cd IN (15, 16, 17)) "		
									+ "AND f.chg_dt >= ( "
													+ "\tSELECT MAX(di.dply_dt) "
											+ "\t\t\t\t\t\tFROM dplymnt_info di "
											+ "\t\t\t\t\t\tWHERE di.env_txt = '" +  getString(R.string.env_nm).toString() + "' "
											+ "\t\t\t\t\t\tAND di.dply_dt < ( "
																	 + "\tSELECT MAX(di2.dply_dt) "		
																										+ "\t\t\t\t\t\t\t\t\t\t\t\tFROM dplymnt_info di2)) "
									+ "AND EXISTS (SELECT 1 "
												+ "            FROM  food_benefit fb "
												+ "            WHERE\tfb.fd_typ_cd = f.fd_typ_cd) "
									+ "ORDER BY fg.sorting_seq_nmbr ";
			Cursor c = db.rawQuery(strSql, null);
			
			int nameColumn = 0,
				ctgry_typ_cdColumn = 0,
				img_nmColumn = 0;
			//Get the column name according to the user's language type
			if ((strlnggTypTxt.equals("zh_CN"))){
				nameColumn = c.getColumnIndex("ctgry_typ_nm_zh_CN");	
			}else {
				if ((strlnggTypTxt.equals("en"))){
					nameColumn = c.getColumnIndex("ctgry_typ_nm_en");	
				}else {
					nameColumn = c.getColumnIndex("ctgry_typ_nm");
				}
			}
			ctgry_typ_cdColumn = c.getColumnIndex("ctgry_typ_cd");
			img_nmColumn = c.getColumnIndex("img_nm");
			String strGroupName = "",
					strImgNm = "";
			int		intCategoryTypeCd;
			grpcnt=0;
			// On an empty result, the first getString throws because the cursor is not on a row,
			// and the catch returns the list built so far.
			c.moveToFirst();
			 // Check if our result was valid.
		    if (c != null) {
		          // Loop through all Results
		          do {
		        	  	curGroupMap = new HashMap<String, String>(); 
			            strGroupName = c.getString(nameColumn);
						intCategoryTypeCd = c.getInt(ctgry_typ_cdColumn);	
						strImgNm = c.getString(img_nmColumn);	
						
						curGroupMap.put("header_nm",  strGroupName);
						curGroupMap.put("group_nm", strGroupName);
						curGroupMap.put("ctgry_typ_cd", String.valueOf(intCategoryTypeCd));
						// An empty image name leaves the img_nm key out of the map instead of
						// storing "".
						if (!"".equals(strImgNm)){
							curGroupMap.put("img_nm",  strImgNm);
						}
						group.add(curGroupMap);
						// Appending here, once per group row, keeps chldlst the same length and
						// order as group, which the adapter indexes by group position.
						chldlst.add(getChldData(intCategoryTypeCd));
						
						grpcnt = grpcnt + 1;
		          }while (c.moveToNext());
		    }
			c.close();
		} catch (Exception e) {
			Log.i(TAG,"Error" + e.getLocalizedMessage());

		}
		return group;
	}
	
	private List<Map<String, String>> getChldData(int intCategoryTypeCd) {
		List<Map<String, String>> child = new ArrayList<Map<String, String>>();
		
		Map<String, String> curChildMap = new HashMap<String, String>();
		
		try {
			// Applies the same cutoff and benefit filter as the category query, restricted to one
			// category whose code is embedded as a quoted literal.
			String strSql = "SELECT  f.fd_typ_nm_zh_CN, f.fd_typ_nm_en, f.fd_typ_nm, f.img_nm "
							+ "FROM food f "
								+ "INNER JOIN food_category fc "
								+ "ON fc.ctgry_typ_cd = f.ctgry_typ_cd "
								+ "WHERE f.chg_dt >= ( "
													+ "\tSELECT MAX(di.dply_dt) "
											+ "\t\t\t\t\t\tFROM dplymnt_info di "
											+ "\t\t\t\t\t\tWHERE di.env_txt = '" + getString(R.string.env_nm).toString() + "' "
											+ "\t\t\t\t\t\tAND di.dply_dt < ( "
																	 + "\tSELECT MAX(di2.dply_dt) "
											+ "\t\t\t\t\t\t\t\t\t\t\t\tFROM dplymnt_info di2)) "
								+ "AND EXISTS (SELECT 1 "
											+ "            FROM  food_benefit fb "
											+ "            WHERE\tfb.fd_typ_cd = f.fd_typ_cd) "
											+ "AND fc.ctgry_typ_cd = '" + intCategoryTypeCd + "' ";
								
			//Sort by different language
			if ((strlnggTypTxt.equals("zh_CN"))){
				strSql = strSql + "ORDER BY f.sorting_seq_nmbr";	
			}else {
				if ((strlnggTypTxt.equals("en"))){
					strSql = strSql + "ORDER BY f.fd_typ_nm_en";	
				}else {
					strSql = strSql + "ORDER BY f.sorting_seq_nmbr";	
				}
			}					
			Cursor c = db.rawQuery(strSql, null);
			int nameColumn = 0,
				img_nmColumn = 0;
				
			//Get the column name according to the user's language type
			if ((strlnggTypTxt.equals("zh_CN"))){	
				nameColumn = c.getColumnIndex("fd_typ_nm_zh_CN");
			}else {
				if ((strlnggTypTxt.equals("en"))){
					
					nameColumn = c.getColumnIndex("fd_typ_nm_en");	
				}else {
					
					nameColumn = c.getColumnIndex("fd_typ_nm");	
				}
			}		
			img_nmColumn = c.getColumnIndex("img_nm");
			String strFoodName =""
					,strImgNm ="";
			c.moveToFirst();
			 // Check if our result was valid.
		    if (c != null) {
		          // Loop through all Results
		          do {
		        	    curChildMap = new HashMap<String, String>();
			            strFoodName = c.getString(nameColumn);
						strImgNm = c.getString(img_nmColumn);
						
						//remove empty value
						if (!strFoodName.equals("")) {
							curChildMap.put("child_nm", strFoodName);
							if (!"".equals(strImgNm)) {
								curChildMap.put("child_img_nm", strImgNm);
							}
							child.add(curChildMap);	
						}				
		          } while (c.moveToNext());
		          
		    }
			c.close();
		} catch (Exception e) {
			Log.i(TAG,"Error" + e.getLocalizedMessage());
		}
		
		return child;
		
	}	
	
}
