/*
 * Lists the food categories and foods linked to one benefit, read from a bundled SQLite database.
 * onCreate opens the database, reads the language code from the launching intent and calls
 * displayResultList. That method localises labels and breadcrumbs, fills group and child lists by
 * querying, and binds them to an ExpandableAdapter with every group expanded. A language toggle
 * rewrites strlnggTypTxt and calls displayResultList again, while strOrglnggTypTxt keeps the
 * launch language. Tapping a food looks up its category code and opens the food detail screen,
 * passing a breadcrumb path and the language.
 */
package com.alvorio.healthme;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodBenefit extends Activity {	

	private static final String TAG = "DBExample";
	private static final String DBNAME = "dbhealthme.sqlite";
	int intScreenDPI;
	/**
	 * Starts as the intent's "header_nm" and is then replaced by GetHdrText with the localised
	 * name; queries match it against all three name columns, so either form finds the benefit.
	 */
	String pre_header_nm;
	TextView txtSrchItem;
	private SQLiteDatabase db;
	/**
	 * Counts the groups built by the last non-empty getGrpData run.
	 */
	private int grpcnt = 0;
	private List<Map<String, String>> grouplst;
	/**
	 * Filled as a side effect of getGrpData, one child list per group in the same order.
	 */
	private List<List<Map<String, String>>> chldlst;
	/**
	 * strOrglnggTypTxt keeps the launch language, and getGrpData orders groups by it even after a
	 * toggle.
	 */
	String strMainPage, strBenefit, strlnggTypTxt, strOrglnggTypTxt;
	String strHelping, strFood;
	String strPath1, strPath2, strPath3, strProvideLater, strTfrTo;
	Intent intent;
	Bundle bundle;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foodbnfyexp);

		loadAds();
		openAndQueryDatabase();

		// The launching intent must carry extras with "strlnggTypTxt" and "header_nm"; the
		// database has to be open before displayResultList runs its queries.
		strlnggTypTxt = getIntent().getExtras().getString("strlnggTypTxt");
		strOrglnggTypTxt = strlnggTypTxt;

		displayResultList();
	}
	
	private void loadAds(){
		AdView adView = (AdView) this.findViewById(R.id.adView);
		Ads ads = new Ads();
		adView.loadAd(ads.loadAds());
	}

	/**
	 * DataBaseHelper prepares the database file first; if that fails with IOException the activity
	 * ends with an Error, while a failure to open is only logged and leaves db null.
	 */
	private void openAndQueryDatabase() {
		DataBaseHelper dbHelper = new DataBaseHelper(this);
		try {
            dbHelper.createDataBase();
	    } catch (IOException ioe) {
	    	throw new Error("Unable to create database");
	    }
	    try {
            db = openOrCreateDatabase(DBNAME, MODE_PRIVATE, null);
		} catch (Exception e) {
			Log.i(TAG, "Error "+ e);
		}
    }

	/**
	 * Can run repeatedly: each call rebuilds labels, lists, adapter and listeners from the current
	 * strlnggTypTxt and pre_header_nm.
	 */
	private void displayResultList() {
		ExpandableListView expListView = (ExpandableListView) findViewById(R.id.ExpFoodBnfy);
		intent = getIntent();
		bundle = intent.getExtras();
		intScreenDPI = getResources().getDisplayMetrics().densityDpi;
		pre_header_nm = bundle.getString("header_nm");

		// Any code other than "zh_CN" or "en", such as "zh_HK", takes the default strings.
		if (strlnggTypTxt.equals("zh_CN")) {
			strMainPage = getString(R.string.mainpage_zh_CN).toString();
			strBenefit = getString(R.string.benefit_zh_CN).toString();
			strProvideLater = getString(R.string.providelater_zh_CN).toString();
			strTfrTo = getString(R.string.transferto_zh_CN).toString();
			strHelping = getString(R.string.helping).toString();
			strFood = getString(R.string.food).toString();
		} else if (strlnggTypTxt.equals("en")) {
			strMainPage = getString(R.string.mainpage_en).toString();
			strBenefit = getString(R.string.benefit_en).toString();
			strProvideLater = getString(R.string.providelater_en).toString();
			strTfrTo = getString(R.string.transferto_en).toString();
			strHelping = getString(R.string.helping_en).toString();
			strFood = getString(R.string.food_en).toString();
		} else {
			strMainPage = getString(R.string.mainpage).toString();
			strBenefit = getString(R.string.benefit).toString();
			strProvideLater = getString(R.string.providelater).toString();
			strTfrTo = getString(R.string.transferto).toString();
			strHelping = getString(R.string.helping).toString();
			strFood = getString(R.string.food).toString();
		}

		strPath1 = strMainPage;
		strPath2 = strBenefit;
		strPath3 = pre_header_nm;
		
		// Length is measured on the incoming name before GetHdrText swaps in the localised one; 15
		// or more characters selects the smaller header view.
		if(pre_header_nm.length() >= 15){
			txtSrchItem = (TextView) findViewById(R.id.txtSrchItemSmall);
		}
		else{
			txtSrchItem = (TextView) findViewById(R.id.txtSrchItem);
		}
		// Besides setting the header text, this overwrites pre_header_nm, which the group label,
		// queries and child clicks then use.
		GetHdrText(pre_header_nm,txtSrchItem);
		
		TextView txtGroupNm = (TextView) findViewById(R.id.txtGroupNm);
		if (strlnggTypTxt.equals("en")) {
			txtGroupNm.setText("Foods help " + pre_header_nm);
			// English shows the second part only; a toggle from Chinese clears the other two.
			((TextView) findViewById(R.id.txtPath1)).setText("");
			TextView txtPath2 = (TextView) findViewById(R.id.txtPath2);
			txtPath2.setText(strPath2);
			((TextView) findViewById(R.id.txtPath3)).setText("");
		} else {
			// Builds the phrase as helping text, benefit name, "的", food text and a full-width
			// colon.
			txtGroupNm.setText(strHelping + pre_header_nm + "的" + strFood
					+ "：");
			TextView txtPath1 = (TextView) findViewById(R.id.txtPath1);
			txtPath1.setText(strPath1);
			TextView txtPath2 = (TextView) findViewById(R.id.txtPath2);
			txtPath2.setText(" > " + strPath2);
			TextView txtPath3 = (TextView) findViewById(R.id.txtPath3);
			txtPath3.setText(" > " + pre_header_nm);
		}

		ImageView imgHome = (ImageView) findViewById(R.id.imghome);
		imgHome.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent("com.alvorio.healthme.MAINLAYOUT");
				// The current screen is finished before the main screen is started by its intent
				// action.
				finish();
				startActivity(intent);
			}
		});

		
		ImageView imgEng = (ImageView) findViewById(R.id.imgEng);
		imgEng.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// From English the toggle switches to the device language via GetLanguage; if that
				// is also "en" it forces "zh_HK", so a tap from English always leaves English.
				// From any other language the toggle switches to "en".
				if(strlnggTypTxt.equals("en")){
					GetLanguage lang = new GetLanguage();
					strlnggTypTxt = lang.getLanguage();
					if(strlnggTypTxt.equals("en")){
						strlnggTypTxt = "zh_HK";
					}
					displayResultList();
				}
				else{
					strlnggTypTxt = "en";
					displayResultList();
				}
			}
		});		
		
		if(strlnggTypTxt.equals("en")){
			imgEng.setImageResource(R.drawable.chi);
		}
		else{
			imgEng.setImageResource(R.drawable.eng);
		}

		// chldlst must be a new list before getGrpData runs, because getGrpData appends to it; the
		// empty grouplst is replaced by getGrpData's result.
		grouplst 	= new ArrayList<Map<String, String>>();
		chldlst 	= new ArrayList<List<Map<String, String>>>();
		grouplst 	= getGrpData();
		ExpandableAdapter EXPadapter = new ExpandableAdapter(this,grouplst,chldlst);

		// The built-in indicator is removed because the adapter draws its own expand or collapse
		// image.
		expListView.setGroupIndicator(null);
		expListView.setAdapter(EXPadapter);
		for (int i =0 ; i <EXPadapter.getGroupCount() ; ++i) {
			expListView.expandGroup(i);
		}

		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The group name is re-read by running the group query again rather than from the
				// adapter, and that run appends another set of child lists to chldlst.
				String group_nm = getGrpData().get(groupPosition).get("group_nm");
					// Compares references: the placeholder group stores this same strProvideLater
					// object as its name, so taps on it do nothing.
					if (group_nm != strProvideLater){
					Bundle bundle = new Bundle();
					String child_nm = getChldData(group_nm, pre_header_nm).get(childPosition).get("child_nm");
					int intCtgry_typ_cd = 0;
						// Finds the category code by matching the food name against any language
						// column; the first row is used.
						String strSql = "SELECT f.ctgry_typ_cd "
							+"FROM food f "
							+"WHERE (f.fd_typ_nm = ? "
							+"		OR f.fd_typ_nm_zh_CN = ? "
							+"		OR f.fd_typ_nm_en = ?) ";
						Cursor cur = db.rawQuery(strSql, new String[] {child_nm, child_nm, child_nm});
						cur.moveToFirst();
						intCtgry_typ_cd = cur.getInt(cur.getColumnIndex("ctgry_typ_cd"));
						cur.close();
					bundle.putString("fd_typ_nm", child_nm);
					bundle.putInt("ctgry_typ_cd", intCtgry_typ_cd);
					bundle.putString("strPath1", strPath1);
					// The detail screen's path becomes main page > food > group name, and strPath2
					// and strPath3 change on this screen too.
					strPath2 = strFood;
					bundle.putString("strPath2", strPath2);
					strPath3 = group_nm;
					bundle.putString("strPath3", strPath3);
					bundle.putString("strlnggTypTxt", strlnggTypTxt);
	
					Toast.makeText(v.getContext(), strTfrTo + " ("+strPath1+" > "+strPath2+" > "+strPath3+" > "+child_nm+")", Toast.LENGTH_LONG).show();
					intent = new Intent("com.alvorio.healthme.FOODDETAIL");
					intent.putExtras(bundle);
					startActivity(intent);
				}
				return true;
				}
		});

	}

	/**
	 * Looks up the benefit row matching strHdrText in any language column and picks the name
	 * column for strlnggTypTxt. It falls back to bnft_typ_nm when the localised value is null.
	 * With no matching row, getString throws; the exception is caught and logged, and both the
	 * header text and pre_header_nm stay unchanged.
	 */
	private void GetHdrText(String strHdrText,TextView txtSrchItem) {
		String sql="SELECT  bnft_typ_nm, bnft_typ_nm_zh_CN, bnft_typ_nm_en FROM benefit_typ bt " +
		"WHERE (bt.bnft_typ_nm = ?" +
		"		OR bt.bnft_typ_nm_zh_CN = ?" +
		"		OR bt.bnft_typ_nm_en = ?) ";
		
		try {
			Cursor cursor = db.rawQuery(sql, new String[] {strHdrText, strHdrText, strHdrText});
			int indexHeaderName;
			cursor.moveToFirst();
			String HeaderName = "";
			if(cursor!=null){
				if(strlnggTypTxt.equals("zh_CN")){
					indexHeaderName = cursor.getColumnIndex("bnft_typ_nm_zh_CN");
				}
				else if(strlnggTypTxt.equals("en")){
					indexHeaderName = cursor.getColumnIndex("bnft_typ_nm_en");
				}
				else{
					indexHeaderName = cursor.getColumnIndex("bnft_typ_nm");
				}	
				HeaderName = cursor.getString(indexHeaderName);
				if (HeaderName == null){
					indexHeaderName = cursor.getColumnIndex("bnft_typ_nm");
					HeaderName = cursor.getString(indexHeaderName);
				}
				txtSrchItem.setText(HeaderName);
				pre_header_nm = HeaderName;
			}
			cursor.close();
		} catch (Exception e) {
			Log.i(TAG, "Error" + e.getLocalizedMessage());
		}

	}

	/**
	 * Builds one group per distinct food category linked to the benefit, ordered by category
	 * sequence and then by food name in the launch language. Each group's children come from
	 * getChldData, which are appended to chldlst in the same step.
	 */
	private List<Map<String, String>> getGrpData() {
		List<Map<String, String>> GroupLst 	= new ArrayList<Map<String, String>>();
		Map<String,String> m = new HashMap<String, String>();

		try {
			String Ctgry_typ_nm="",Ctgry_dtl_txt="";
			int IndCtgry_typ_nm, IndCtgry_dtl_txt, ind_img_nm;
			String sql="SELECT DISTINCT fc.ctgry_typ_nm, fc.ctgry_typ_nm_zh_CN, fc.ctgry_typ_nm_en, " +
			"		fc.ctgry_typ_cd, " +
			"		fc.ctgry_dtl_txt, fc.ctgry_dtl_txt_zh_CN,  fc.ctgry_dtl_txt_en, " +
			"		fc.img_nm " +
			"FROM benefit_typ bt " +
			"INNER JOIN food_benefit fb ON fb.bnft_typ_cd = bt.bnft_typ_cd " +
			"INNER JOIN food f ON f.fd_typ_cd = fb.fd_typ_cd " +
			"INNER JOIN food_category fc ON f.ctgry_typ_cd = fc.ctgry_typ_cd " +
			"WHERE (bt.bnft_typ_nm = ? " +
			"		OR bt.bnft_typ_nm_zh_CN = ? " +
			"		OR	bt.bnft_typ_nm_en = ?) ";
			if (strOrglnggTypTxt.equals("zh_CN")){
				sql = sql +"ORDER BY fc.sorting_seq_nmbr, f.fd_typ_nm_zh_CN ";}
			else if (strOrglnggTypTxt.equals("en")){
				sql = sql +"ORDER BY fc.sorting_seq_nmbr, f.fd_typ_nm_en ";}
			else {
				sql = sql +"ORDER BY fc.sorting_seq_nmbr, f.fd_typ_nm";}
			
			Cursor cursor = db.rawQuery(sql, new String[] {pre_header_nm, pre_header_nm, pre_header_nm});
			String img_nm="";

			
			// No matching categories yields a single placeholder group named strProvideLater with
			// one placeholder child.
			if (cursor.getCount() == 0){
				m = new HashMap<String, String>();
				
				m.put("group_nm", strProvideLater);
				GroupLst.add(m);
				chldlst.add(getChldData(strProvideLater,strProvideLater));
			}
			else{
				if(strlnggTypTxt.equals("zh_CN")){
					IndCtgry_typ_nm 	= cursor.getColumnIndex("ctgry_typ_nm_zh_CN");
					IndCtgry_dtl_txt 	= cursor.getColumnIndex("ctgry_dtl_txt_zh_CN");
				}
				else if(strlnggTypTxt.equals("en")){
					IndCtgry_typ_nm 	= cursor.getColumnIndex("ctgry_typ_nm_en");
					IndCtgry_dtl_txt 	= cursor.getColumnIndex("ctgry_dtl_txt_en");
				}
				else{
					IndCtgry_typ_nm 	= cursor.getColumnIndex("ctgry_typ_nm");
					IndCtgry_dtl_txt 	= cursor.getColumnIndex("ctgry_dtl_txt");
				}				
				ind_img_nm		= cursor.getColumnIndex("img_nm");
				grpcnt=0;
				cursor.moveToFirst();	
				if(cursor!=null)				
				{
					do{
					m = new HashMap<String, String>();
	
					Ctgry_typ_nm 	= cursor.getString(IndCtgry_typ_nm);
					// English rows leave the remark empty.
					if(strlnggTypTxt.equals("en")){Ctgry_dtl_txt="";}
					else{					
					Ctgry_dtl_txt 	= cursor.getString(IndCtgry_dtl_txt);}
					img_nm 			= cursor.getString(ind_img_nm);
					 
					m.put("group_nm", Ctgry_typ_nm);
					m.put("remark", Ctgry_dtl_txt);
					m.put("img_nm", img_nm);
					GroupLst.add(m);
					chldlst.add(getChldData(Ctgry_typ_nm,pre_header_nm));
					grpcnt=grpcnt+1;
					}while(cursor.moveToNext());		
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.i(TAG, "Error" + e.getLocalizedMessage());
		}
		return GroupLst;
	}

	/**
	 * Returns the foods linked to both the benefit HeaderName and the category group_nm, each
	 * matched in any language column. The placeholder group gets a single child with an empty name
	 * and no query.
	 */
	private List<Map<String, String>> getChldData(String group_nm, String HeaderName) {
		List<Map<String, String>> ChldLst 	= new ArrayList<Map<String, String>>();
		String  child_img_nm = "";
		Map<String,String> m = new HashMap<String, String>();
		if (group_nm.equals(strProvideLater)){
			m = new HashMap<String, String>();				
			m.put("child_nm", "");
			ChldLst.add(m);
		}
		else{
			try {
				String Child_nm="";
				int chldIndChild_nm;
				int ind_img_nm;
				String sql="SELECT f.fd_typ_cd, f.fd_typ_nm, f.fd_typ_nm_zh_CN, f.fd_typ_nm_en, f.img_nm " +
				"FROM benefit_typ bt " +
				"INNER JOIN food_benefit fb ON fb.bnft_typ_cd = bt.bnft_typ_cd " +
				"INNER JOIN food f ON f.fd_typ_cd = fb.fd_typ_cd " +
				"INNER JOIN food_category fc ON fc.ctgry_typ_cd = f.ctgry_typ_cd " +
				"WHERE (bt.bnft_typ_nm = ? " +
				"			OR bt.bnft_typ_nm_zh_CN = ? " +
				"			OR bt.bnft_typ_nm_en = ?) " +
				"AND (	fc.ctgry_typ_nm = ?  " +
				"			OR fc.ctgry_typ_nm_zh_CN = ?  " +
				"			OR fc.ctgry_typ_nm_en = ?) "; 		
				// English sorts by English name and "zh_CN" by sorting_seq_nmbr; other languages
				// add no ORDER BY, so row order is left to SQLite.
				if (strlnggTypTxt.equals("en")){
					sql = sql + " ORDER BY f.fd_typ_nm_en ASC";
				}
				else if (strlnggTypTxt.equals("zh_CN")){
					sql = sql + " ORDER BY f.sorting_seq_nmbr ASC";
				}
				Cursor cursor = db.rawQuery(sql, new String[] {HeaderName, HeaderName, HeaderName,
						group_nm, group_nm, group_nm});

				if(strlnggTypTxt.equals("zh_CN")){
					chldIndChild_nm 	= cursor.getColumnIndex("fd_typ_nm_zh_CN");
				}
				else if(strlnggTypTxt.equals("en")){
					chldIndChild_nm 	= cursor.getColumnIndex("fd_typ_nm_en");
				}
				else{
					chldIndChild_nm 	= cursor.getColumnIndex("fd_typ_nm");
				}				
				ind_img_nm = cursor.getColumnIndex("img_nm");
				cursor.moveToFirst();

				if(cursor!=null)				
				{
					do {
						m = new HashMap<String, String>();
						Child_nm 		= cursor.getString(chldIndChild_nm);
						child_img_nm 	= cursor.getString(ind_img_nm);
						
						// Foods with no name in the chosen language are skipped, e.g. a food
						// lacking an English name is absent in English.
						if (Child_nm != null){
							m.put("child_nm", Child_nm);
							// An empty image name is not stored, so the adapter treats it as
							// missing and prefixes ". " to the name.
							if (!"".equals(child_img_nm)) {m.put("child_img_nm", child_img_nm);}
							ChldLst.add(m);
						}
					}while(cursor.moveToNext());		
				}
				cursor.close();
				
			} catch (Exception e) {
				Log.i(TAG, "Error" + e.getLocalizedMessage());
			}
		}
		return ChldLst;
	}

				
	/**
	 * The database handle opened in openAndQueryDatabase is closed here when it exists.
	 */
	@Override
	protected void onDestroy() {
		if (db != null)
			db.close();
		super.onDestroy();
	}
}
