/*
 * Shows one syndrome's groups as an expandable list, with the soup types linked to each group
 * listed under it, in the current language, and lets the user flip between English and a Chinese
 * variant. onCreate opens the bundled SQLite database and reads the language code from the intent,
 * then displayResultList fills the header, the breadcrumb path, the language button and the list.
 * getGrpData selects groups and, for each group row, calls getChldData and appends the result to
 * the shared chldlst, so group index i lines up with child list i. A child tap looks the rows up
 * again and starts the soup detail screen with the chosen soup name, the group's codes and the
 * current language.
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyndromeGroup extends Activity {
    private SQLiteDatabase db;

    Bundle bundle;
	Intent i;
	
	int pre_body_typ_cd;
	int pre_fd_typ_cd;
	String pre_fd_typ_nm;
	
	String strlnggTypTxt;
	/**
	 * Language code received at creation; unlike strlnggTypTxt it is not changed by the language
	 * button.
	 */
	String strOrglnggTypTxt;
	String strImgNm;
	String strMainTopic;
	
	String strPath1;
	String strPath2;
	String strPath3;

	/**
	 * Set from the intent's header_nm in displayResultList; getGrpData matches it against the
	 * syndrome name columns when no group name was passed.
	 */
	String syndrm_typ_nm;
	/**
	 * Group name from the intent; when non-null, getGrpData selects groups by this name instead of
	 * by syndrome.
	 */
	String syndrm_grp_nm;
	String soup_typ_nm;
	private static final String TAG = "DBExample";
	private static final String DBNAME = "dbhealthme.sqlite";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bodybnfyexp);
		
		loadAds();
		
		// The database must be open before displayResultList, because every query it triggers goes
		// through db.
		openAndQueryDatabase();
		
		// Expects extras to be present; the code is compared against "en" and "zh_CN", and any
		// other value falls back to the default name columns.
		strlnggTypTxt = getIntent().getExtras().getString("strlnggTypTxt");
		strOrglnggTypTxt = strlnggTypTxt;

		displayResultList();
	}
	 
	private void loadAds() {
		AdView adView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new Ads().loadAds();
	    adView.loadAd(adRequest);
	}
					
	private void openAndQueryDatabase() {
		
		// createDataBase prepares the database file; an IOException becomes an Error that stops
		// the activity.
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		try {
			// Opens the file by name for reading and writing; a failure is only logged and leaves
			// db null, so later queries throw inside their own try blocks and yield empty results.
			db = openOrCreateDatabase(
					DBNAME, 
					SQLiteDatabase.OPEN_READWRITE, 
					null
				);

		} catch (Exception e) {
			Log.i(TAG, "Error " + e);
		}
	}	

	/**
	 * Number of group rows read by the latest getGrpData call; reset to zero at the start of each
	 * query.
	 */
	private int grpcnt = 0;

	private void displayResultList() {

		// show items' detail
		this.i = getIntent();
		// Extras are read again on every call, including after a language toggle, so path and
		// header always start from the intent values.
		bundle = this.i.getExtras();
		
		strPath1 = bundle.getString("strPath1");
		strPath2 = bundle.getString("strPath2");
		strPath3 = bundle.getString("strPath3");
		
		String header_nm = bundle.getString("header_nm");
		syndrm_grp_nm = bundle.getString("syndrm_grp_nm");

		// *************************************************************************
		// header part
		TextView tvSrchItem;
		// English text, or an intent header of 12 or more characters, goes in the small header
		// view and the large one is blanked; for example, a 17-character English name uses the
		// small view.
		if (strlnggTypTxt.equals(("en")) || header_nm.length() >= 12) {
			TextView tvSrchItem1 = (TextView) findViewById(R.id.txtSrchItem);
			tvSrchItem1.setText("");
			
			tvSrchItem = (TextView) findViewById(R.id.txtSrchItemSmall);
		} else {
			TextView tvSrchItem1 = (TextView) findViewById(R.id.txtSrchItemSmall);
			tvSrchItem1.setText("");

			tvSrchItem = (TextView) findViewById(R.id.txtSrchItem);
		}
		TextView tvPath1 = (TextView) findViewById(R.id.txtPath1);
		TextView tvPath2 = (TextView) findViewById(R.id.txtPath2);
		TextView tvPath3 = (TextView) findViewById(R.id.txtPath3);
		
		tvSrchItem.setText(header_nm);
		
		// English hides the first two breadcrumb levels, while a non-empty strPath3 is shown in
		// every language.
		if (strlnggTypTxt.equals("en")) {
			tvPath1.setText("");
			tvPath2.setText("");
		}
		else
		{
			tvPath1.setText(strPath1);
			tvPath2.setText(" > " + strPath2);
		}

		if (strPath3 != null && !"".equals(strPath3))
			tvPath3.setText(" > " + strPath3);

		// Replaces the header text with the syndrome name in the current language, looked up from
		// whichever language version arrived in the intent.
		GetHdrText(header_nm, tvSrchItem);

		// Keeps the untranslated intent header, since the group query matches it against all three
		// language columns.
		syndrm_typ_nm = header_nm;
		// Must run before getGrpData, which copies strImgNm into every group map.
		strImgNm = getImgNm();
		
		// *************************************************************************
		// bottom part
		ImageView iveng = (ImageView) findViewById(R.id.imgEng);
		iveng.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				// From English, switch to the device language; if that is also English, zh_HK is
				// forced so a tap always leaves English. Either branch rebuilds the whole screen.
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

		// The chi image is shown while in English and the eng image otherwise, matching the
		// language a tap switches to.
		if (strlnggTypTxt.equals("en")) 
			iveng.setImageResource(R.drawable.chi);

		else
			iveng.setImageResource(R.drawable.eng);

		ImageView imhome = (ImageView) findViewById(R.id.imghome);
		imhome.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				Intent i = new Intent("com.alvorio.healthme.MAINLAYOUT");
				startActivity(i);
			}
		});

		// *************************************************************************
		// Query for all the items and build an adapter
		ExpandableListView epLv = (ExpandableListView)(findViewById(R.id.ExpBodyBnfy));
        ExpandableAdapter epMyAdp;

        // Both lists are recreated on each display because getGrpData appends to chldlst; reusing
        // the old list after a toggle would stack child lists from earlier languages.
        grouplst = new ArrayList<Map<String,String>>();
        chldlst = new ArrayList<List<Map<String,String>>>();

        // add data
	   	grouplst = getGrpData();
        epMyAdp = new ExpandableAdapter(this, grouplst, chldlst);

        // Removes the default expand arrow from group rows.
        epLv.setGroupIndicator(null);
        epLv.setAdapter(epMyAdp);

        epLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			// handle onChildClick event
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// new activities
				Bundle bundle = new Bundle();

				// Group rows are queried again in the current language; groupPosition indexes them
				// in query order.
				String group_nm = getGrpData().get(groupPosition).get("group_nm");
				String header_nm = getGrpData().get(groupPosition).get("header_nm");
				String syndrm_seq_nmbr = getGrpData().get(groupPosition).get("syndrm_seq_nmbr");
				// Codes are kept as strings in the group map and parsed back here; a non-numeric
				// value would throw NumberFormatException.
				int syndrm_typ_cd = Integer.parseInt(getGrpData().get(groupPosition).get("syndrm_typ_cd"));
				Integer syndrm_seq_nmbr1 = Integer.parseInt(syndrm_seq_nmbr);

				// getChldData matches only on the group name; its second argument is not used in
				// the query.
				String child_nm = getChldData(header_nm, group_nm).get(childPosition).get("child_nm");
				
				// The soup name is sent both as soup_typ_nm and as the next screen's header.
				bundle.putString("soup_typ_nm", child_nm); 
				bundle.putString("header_nm", child_nm); 
				bundle.putInt("syndrm_seq_nmbr", syndrm_seq_nmbr1);
				bundle.putInt("syndrm_typ_cd", syndrm_typ_cd);

				bundle.putString("strPath1", strPath1);
				bundle.putString("strPath2", strPath2);
				bundle.putString("strPath3", strPath3);
				
				// Passing the current language keeps the detail screen in the language the user
				// toggled to.
				bundle.putString("strlnggTypTxt", strlnggTypTxt);

				Intent i = new Intent("com.alvorio.healthme.SOUPDTL");
				i.putExtras(bundle);

				startActivity(i);
				// Returning true marks the child click as handled.
				return true;
			}
		});
				
	}

	private List<Map<String,String>> grouplst;
	private List<List<Map<String,String>>> chldlst;
	
	// show the syndrome name in the current language
	private void GetHdrText(String syndrm_typ_nm, TextView tvSrchItem) {
		
		// Matching any of the three language columns lets a name in any language find the row; if
		// several rows match, only the first is used.
		String locSql = " SELECT f.syndrm_typ_nm, f.syndrm_typ_nm_zh_CN, f.syndrm_typ_nm_en FROM syndrome f "
				+ "WHERE"
				 + " (f.syndrm_typ_nm_zh_CN = ?"
				 + "		OR f.syndrm_typ_nm_en = ?"
				 + "		OR f.syndrm_typ_nm = ?) "
				 ;
		
		String strIndxFld = "";

		Cursor cursor;
		try {
			cursor = db.rawQuery(locSql, new String[] {syndrm_typ_nm, syndrm_typ_nm, syndrm_typ_nm});			

			cursor.moveToFirst();
			if(cursor != null) {
				// zh_CN reads the simplified column, en the English column, and any other code,
				// such as zh_HK, the default column.
				if (strlnggTypTxt.equals("zh_CN"))
					strIndxFld = "syndrm_typ_nm_zh_CN";
				else if (strlnggTypTxt.equals("en"))
					strIndxFld = "syndrm_typ_nm_en";
				else
					strIndxFld = "syndrm_typ_nm";
				
				// When no row matches, reading the cursor throws; the catch logs it and the header
				// keeps the text set before this call.
				tvSrchItem.setText(cursor.getString(cursor.getColumnIndex(strIndxFld)));
			}

			cursor.close();
		} catch (Exception ge) {
			Log.i(TAG, "Error" + ge.getLocalizedMessage());
		}		
	}

	// get image name according to menu
	private String getImgNm() {
		String locSql= "";
		
		String strImgNmIndx = "";
		String strImgNm = null;

		Cursor cursor = null;

		// Picks the main-topic label in the current language and then looks it up in main_layout
		// against all three name columns.
		if (strlnggTypTxt.equals("zh_CN")) {
			strMainTopic = getString(R.string.maintopic_zh_CN).toString();
		}
		else if (strlnggTypTxt.equals("en")) {
			strMainTopic = getString(R.string.maintopic_en).toString();
		}
		else {
			strMainTopic = getString(R.string.maintopic).toString();
		}

		try {
			locSql = "SELECT img_nm FROM main_layout WHERE"
					 + " (item_nm = ?"
					 + " 		OR	item_nm_zh_CN = ?"
					 + " 		OR	item_nm_en = ?) "
					 ;
				
			cursor = db.rawQuery(locSql, new String[] {strMainTopic, strMainTopic, strMainTopic});			

			cursor.moveToFirst();
			if(cursor != null) {
				if (strlnggTypTxt.equals("zh_CN"))
					strImgNmIndx = "img_nm";
				else
					strImgNmIndx = "img_nm"; 
				
				strImgNm = cursor.getString(cursor.getColumnIndex(strImgNmIndx));
			}
			cursor.close();
		} catch (Exception ge) {
			Log.i(TAG, "Error" + ge.getLocalizedMessage());
			if (cursor != null) cursor.close();
		}
		// Null when no row matched or the query failed.
		return strImgNm;
	}

	/**
	 * Returns one map per group row and, as a side effect, appends that group's child list to
	 * chldlst; with no rows or on error, it returns whatever was collected before the failure.
	 */
	private List<Map<String,String>> getGrpData() {

		List<Map<String,String>> grpList = new ArrayList<Map<String,String>>();
	
		String locSql= "";
		String[] locArgs;
		
		String strIndxFld = "";

		Cursor cursor = null;

		try {
		// A group name from the intent narrows the query to that group; otherwise every group of
		// the syndrome named by syndrm_typ_nm is listed.
		if (syndrm_grp_nm != null) {
	           locSql = "SELECT sg.syndrm_typ_cd, sg.syndrm_seq_nmbr, sg.syndrm_grp_nm, sg.syndrm_grp_nm_zh_CN, sg.syndrm_grp_nm_en FROM syndrome s"
	   		 + " INNER JOIN syndrm_grp sg ON s.syndrm_typ_cd = sg.syndrm_typ_cd WHERE "
			 + " 	(sg.syndrm_grp_nm = ?"
			 + " 			OR	sg.syndrm_grp_nm_zh_CN = ?"
			 + " 			OR	sg.syndrm_grp_nm_en = ?) "
			 ;
	           locArgs = new String[] {syndrm_grp_nm, syndrm_grp_nm, syndrm_grp_nm};
		}
		else
		{
	           locSql = "SELECT sg.syndrm_typ_cd, sg.syndrm_seq_nmbr, sg.syndrm_grp_nm, sg.syndrm_grp_nm_zh_CN, sg.syndrm_grp_nm_en FROM syndrome s"
		   		 + " INNER JOIN syndrm_grp sg ON s.syndrm_typ_cd = sg.syndrm_typ_cd WHERE "
				 + " 	(s.syndrm_typ_nm = ?"
				 + " 			OR	s.syndrm_typ_nm_zh_CN = ?"
				 + " 			OR	s.syndrm_typ_nm_en = ?) "
				 ;
	           locArgs = new String[] {syndrm_typ_nm, syndrm_typ_nm, syndrm_typ_nm};
		}
		
			cursor = db.rawQuery(locSql, locArgs);			
			
			int iSyndrm_Seq_Nmbr = cursor.getColumnIndex("syndrm_seq_nmbr");
			int iSyndrm_typ_cd = cursor.getColumnIndex("syndrm_typ_cd");
			

			grpcnt = 0;			

			cursor.moveToFirst();
			if(cursor != null) {
				do {

					if (strlnggTypTxt.equals("zh_CN"))
						strIndxFld = "syndrm_grp_nm_zh_CN";
					else if (strlnggTypTxt.equals("en"))
						strIndxFld = "syndrm_grp_nm_en";
					else 
						strIndxFld = "syndrm_grp_nm";
					
					// define string group id
					Map<String, String> curGrpMap = new HashMap<String, String>();
	
					String header_nm = cursor.getString(cursor.getColumnIndex(strIndxFld));
					String syndrm_typ_cd = cursor.getString(iSyndrm_typ_cd);
					String syndrm_seq_nmbr = cursor.getString(iSyndrm_Seq_Nmbr);
					
					// fall back to the default name when no translation exists
					if (header_nm == null)
						header_nm = cursor.getString(cursor.getColumnIndex("syndrm_grp_nm"));

					curGrpMap.put("header_nm", header_nm);
					// group_nm is the display-language name, which getChldData can match because
					// it checks all three group-name columns.
					curGrpMap.put("group_nm", header_nm);
					curGrpMap.put("syndrm_typ_cd", syndrm_typ_cd);
					curGrpMap.put("syndrm_seq_nmbr", syndrm_seq_nmbr);
					// Every group gets the same main-topic image name.
					curGrpMap.put("img_nm", strImgNm);
					grpList.add(curGrpMap);
	
					// get children row
					chldlst.add(getChldData(header_nm, syndrm_typ_nm));
					grpcnt++;
					
				} while (cursor.moveToNext());
			}

			cursor.close();
			
		} catch (Exception ge) {
			Log.i(TAG, "Error" + ge.getLocalizedMessage());
			if (cursor != null) cursor.close();
		}
		return grpList;
	}


	// Method which queries db to return details on children of each
	// group in the expandable View List.
	private List<Map<String,String>> getChldData(String header_nm, String syndrm_typ_nm) {
		
		String locSql = "";

		List<Map<String,String>> chldList = new ArrayList<Map<String,String>>();
	
		Cursor cursor = null;
		// Query for all the children items and build an adapter
		try {

			// The join through syndrm_grp_soup on both type code and sequence number keeps only
			// the soups linked to this exact group.
			locSql = "SELECT st.soup_typ_cd, st.soup_typ_nm, st.soup_typ_nm_zh_CN FROM syndrm_grp sg"
			 		 + " INNER JOIN syndrm_grp_soup sgs ON sgs.syndrm_typ_cd = sg.syndrm_typ_cd"
					 + " INNER JOIN soup_typ st ON st.soup_typ_cd = sgs.soup_typ_cd"
					 + " AND sgs.syndrm_seq_nmbr = sg.syndrm_seq_nmbr"
					 + " WHERE"
					 + " ("
					 + "	sg.syndrm_grp_nm = ?"
					 + " 		OR	sg.syndrm_grp_nm_zh_CN = ?"
					 + " 		OR	sg.syndrm_grp_nm_en = ?) "
					 ;
			
			cursor = db.rawQuery(locSql, new String[] {header_nm, header_nm, header_nm});			

			int iSoup_typ_nm;

			String strIndxFld = "";

			// Only zh_CN has its own soup-name column; English and every other code read
			// soup_typ_nm.
			if (strlnggTypTxt.equals("zh_CN"))
				strIndxFld = "soup_typ_nm_zh_CN";
			else if (strlnggTypTxt.equals("en"))
				strIndxFld = "soup_typ_nm";
			else 
				strIndxFld = "soup_typ_nm";

			iSoup_typ_nm = cursor.getColumnIndex(strIndxFld);
			
			// With no matching rows, reading the first row throws and the catch returns the empty
			// list.
			cursor.moveToFirst();
			if(cursor != null) {
				do {
					Map<String, String> curChldMap = new HashMap<String, String>();
					
					curChldMap.put("child_nm", cursor.getString(iSoup_typ_nm));
					chldList.add(curChldMap);
	
				} while (cursor.moveToNext());
			}

			cursor.close();

		} catch (Exception ge) {
			Log.i(TAG, "Error" + ge.getLocalizedMessage());
			if (cursor != null) cursor.close();
		}
		
		return chldList;
	}	

	
	@Override
	protected void onDestroy() {
		// Closes the connection opened in onCreate.
		if (db != null)
			db.close();
		super.onDestroy();
	}
}
