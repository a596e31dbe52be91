/*
 * Shows the details of one soup, using a bundled SQLite database and the extras of the launching
 * intent. onCreate opens the database, reads the soup name, syndrome codes, language and
 * breadcrumb strings from the extras, and builds the preparation text. That text picks the layout:
 * the detail layout shows the text above the ingredient list, and the plain food-category layout
 * is used when it is null. displayResultList then fills the header, breadcrumb, localized labels
 * and list adapter, and runs again each time the language button is pressed. The fields db,
 * strlnggTypTxt, vd_txt, showvideo and strReasonableAmt are shared between these steps, so each
 * must be set before the step that reads it.
 */
package com.alvorio.healthme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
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

public class SoupDtl extends Activity {
	
	/**
	 * Log tag for the errors that the query methods catch and log.
	 */
	private static final String TAG = "DBExample";
	/**
	 * File name passed to openOrCreateDatabase after DataBaseHelper.createDataBase has run.
	 */
	private static final String DBNAME = "dbhealthme.sqlite";
	/**
	 * Opened in openAndQueryDatabase, read by every query method, and closed in onDestroy.
	 */
	private SQLiteDatabase db;
	Intent intent;
	/**
	 * strlnggTypTxt is the current language code. "zh_CN" and "en" get their own columns and
	 * strings, and any other value uses the default ones. showvideo, strReasonableAmt, strMainPage
	 * and strFood hold the labels chosen for that language.
	 */
	String strImgNm, strFood, strOrglnggTypTxt, strlnggTypTxt, strReasonableAmt, strMainPage, showvideo, vd_txt, strHowToDoTxt;
	String pre_soup_typ_nm, self_use_flg;
	/**
	 * Bundle.getInt returns 0 for a missing key, so a missing syndrome code reads as 0.
	 * getSymptonNm treats 0 as no selected syndrome.
	 */
	int pre_syndrm_seq_nmbr, pre_syndrm_typ_cd, intScreenDPI;
	Bundle bundle;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run first, because getHowToDo and displayResultList both query db.
        openAndQueryDatabase();

        GetLanguage gl = new GetLanguage();
        // The language from GetLanguage is replaced a few lines below by the one passed in the
        // extras.
        strlnggTypTxt = gl.getLanguage();
        
        intent = getIntent();
        
		bundle = intent.getExtras();
		pre_soup_typ_nm = bundle.getString("soup_typ_nm");
		pre_syndrm_seq_nmbr = bundle.getInt("syndrm_seq_nmbr");
		pre_syndrm_typ_cd = bundle.getInt("syndrm_typ_cd");
		strlnggTypTxt = bundle.getString("strlnggTypTxt");
		// Keeps the language as first received, because strlnggTypTxt changes when the language
		// button is pressed.
		strOrglnggTypTxt = strlnggTypTxt;
		
		// Runs after strlnggTypTxt is read from the extras, because it picks the language column
		// of the preparation text.
		strHowToDoTxt = getHowToDo(pre_soup_typ_nm);
        
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Read by displayResultList to decide how much of the breadcrumb fits on screen.
        intScreenDPI = metrics.densityDpi;
        
        // A null result means the soup has no preparation text and no illness names, and it is
        // also the result when that query fails.
        if(strHowToDoTxt == null)
		{
        	setContentView(R.layout.foodcatagorylv);
		}
		else
		{
	        setContentView(R.layout.soupdtllv);
	        TextView txtHowToDoTxt = (TextView) findViewById(R.id.txtHowToDoTxt);
	        txtHowToDoTxt.setText(strHowToDoTxt);
		}
        
        // Runs after setContentView because it looks up R.id.adView, so both layouts must contain
        // that view.
        loadAds();
        
        displayResultList();

    }

	private void loadAds() 
    {
        Ads ad = new Ads();
    	
        AdView adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = ad.loadAds();
        adView.loadAd(adRequest);
     }
	
    private void openAndQueryDatabase() {
    	DataBaseHelper db_helper = new DataBaseHelper(this);
    	try {
    		// A failure to copy or create the database becomes an Error, which stops the activity
    		// from starting.
    		db_helper.createDataBase();
    	} catch (IOException ioe) {
    		throw new Error("Unable to create database");
    	}
    	try {
    		// A failure here is only logged, and db stays null.
    		db = openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
    	}catch(Exception e) {
    		Log.i(TAG, "Error " + e);
    	}

        // Get the result of Self Use Flag
        self_use_flg = db_helper.getSelfUseFlg();
    }

	/**
	 * Runs from onCreate and again after each language toggle. Each run rebuilds the breadcrumb,
	 * labels, header, listeners and list adapter from the current strlnggTypTxt.
	 */
	private void displayResultList() {
		
		String[] strPath = new String[5];
		
        strPath[0] = bundle.getString("strPath1");
        strPath[1] = bundle.getString("strPath2");
        strPath[2] = bundle.getString("strPath3");
        strPath[3] = bundle.getString("strPath4");
        strPath[4] = bundle.getString("strPath5");
        
        // The soup name is the default last crumb, and the branches below decide which slot it
        // goes into.
        String strPath5_low = pre_soup_typ_nm;
        
        // Example: with strPath1 "Main", strPath2 "Soup", strPath3 "Cat" and strPath4 null, the
        // last branch sets strPath[3] to the soup name and blanks the rest. If strPath3 is
        // missing, only two crumbs remain. If strPath4 is set but strPath5 is not, the soup name
        // becomes the fifth crumb. If both are set, it goes in the sixth slot.
        if (strPath[2] == null)
        {
        	strPath[3] = "";
        	strPath[4] = "";
        	strPath5_low = "";
        }
        else if (strPath[3] != null)
        {
        	if (strPath[4] == null)
        	{
        		strPath[4] = pre_soup_typ_nm;
        		strPath5_low = "";
        	}
        	else if (strPath[4] != null && strPath5_low == null)
        		strPath5_low = pre_soup_typ_nm;
        }
        else
        {
        	strPath[3] = pre_soup_typ_nm;
        	strPath[4] = "";
        	strPath5_low = "";
        }

    	TextView txtSrchItem = (TextView) findViewById(R.id.txtSrchItem);
    	TextView txtPath1 = (TextView) findViewById(R.id.txtPath1);
        TextView txtPath2 = (TextView) findViewById(R.id.txtPath2);
        TextView txtPath3 = (TextView) findViewById(R.id.txtPath3);
        TextView txtPath4 = (TextView) findViewById(R.id.txtPath4);
        TextView txtPath5 = (TextView) findViewById(R.id.txtPath5);
        TextView txtPath6 = (TextView) findViewById(R.id.txtPath6);
        
        txtSrchItem.setText(pre_soup_typ_nm);
        txtPath1.setText("..");
        txtPath2.setText("");
        txtPath3.setText("");
        
        // On DENSITY_XXHIGH or denser screens, crumbs four to six are shown with " > " separators.
        // Other screens show one crumb: the fifth if it is set, otherwise the second.
        if (intScreenDPI >= DisplayMetrics.DENSITY_XXHIGH)
        {
            // != compares references. The "" literals assigned above are the same interned object
            // as this literal, so the crumbs blanked in this method are skipped.
            if (strPath[3] != "")
                txtPath4.setText(" > " + strPath[3]);
            if (strPath[4] != "")
                txtPath5.setText(" > " + strPath[4]);
            if (strPath5_low != "")
                txtPath6.setText(" > " + strPath5_low);
        }
        else
        {
            if (strPath[4] != "")
            	txtPath5.setText(strPath[4]);
            else
            	txtPath2.setText(strPath[1]);
        }
        
        // These labels must be set before the adapter is built: getSoupData reads showvideo and
        // strReasonableAmt, and the click handlers put strMainPage and strFood into the next
        // screen's breadcrumb.
        if (strlnggTypTxt.equals("zh_CN"))
        {
        	strMainPage = getString(R.string.mainpage_zh_CN).toString();
        	strReasonableAmt  = getString(R.string.reasonableamt_zh_CN).toString();
        	showvideo = getString(R.string.showvideo).toString();
        	strFood = getString(R.string.food).toString();
        }
        else if (strlnggTypTxt.equals("en"))
        {
        	strMainPage = getString(R.string.mainpage_en).toString();
        	strReasonableAmt  = getString(R.string.reasonableamt_en).toString();
        	showvideo = getString(R.string.showvideo_en).toString();
        	strFood = getString(R.string.food_en).toString();
        }
        else
        {
        	strMainPage = getString(R.string.mainpage).toString();
        	strReasonableAmt  = getString(R.string.reasonableamt).toString();
        	showvideo = getString(R.string.showvideo).toString();
        	strFood = getString(R.string.food).toString();
        }
        
        // Replaces the raw name set above with the name column for the current language, and keeps
        // the raw name if the lookup fails.
        GetHdrText(pre_soup_typ_nm, txtSrchItem);
        
		ImageView imgHome = (ImageView) findViewById(R.id.imghome);
		imgHome.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Finishes this screen before starting the main layout by its action name.
				Intent i = new Intent("com.alvorio.healthme.MAINLAYOUT");
				finish();
				startActivity(i);
			}
		});        

		ImageView imgEng = (ImageView) findViewById(R.id.imgEng);
		imgEng.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// From "en" it switches to the device language, or to "zh_HK" when the device
				// language is also "en", so every press changes the language. From any other
				// language it switches to "en". The preparation text built in onCreate is not
				// rebuilt, so it stays in its first language.
				if (strlnggTypTxt.equals("en"))
				{
					GetLanguage gl = new GetLanguage();
					strlnggTypTxt = gl.getLanguage();
					
					if (strlnggTypTxt.equals("en"))
						strlnggTypTxt = "zh_HK";
					
					displayResultList();
				}
				else
				{
					strlnggTypTxt = "en";
					displayResultList();
				}
			}
		});

        // When the language is "en" the button shows the chi drawable, and otherwise the eng
        // drawable.
        if(strlnggTypTxt.equals("en"))
        	imgEng.setImageResource(R.drawable.chi);
        else
        	imgEng.setImageResource(R.drawable.eng);

        // Sets vd_txt before getSoupData reads it. A null result means no video row is added to
        // the list.
        vd_txt = chkIsVdRdy (pre_soup_typ_nm);
        
        if(strHowToDoTxt == null)
        {
            ListView lvFoodCtgry = (ListView) findViewById(R.id.lvFoodCtgry);

            // Plain layout: each row binds the drawable id from img_nm to imgLeft and the food
            // name to tvField1.
            SimpleAdapter soupAdapter = new SimpleAdapter(this, getSoupData(), R.layout.itemrowpic, 
                    new String[] { "img_nm", "fd_typ_nm" }, 
                    new int[] {R.id.imgLeft, R.id.tvField1});
            lvFoodCtgry.setAdapter(soupAdapter);
		    lvFoodCtgry.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		        @Override
		        public void onItemClick(AdapterView<?> parent, View view,
		                int position, long id) {

		    		Bundle bundle = new Bundle();
		        	// Calls getSoupData again and uses the click position to find the row's data.
		        	String strFdTypNm = (String) getSoupData().get(position).get("fd_typ_nm");
		        	
		        	// The video row is recognized by its label, which is the only key it holds. It
		        	// opens the YouTube scheme with the stored vd_txt.
		        	if (strFdTypNm.equals(showvideo))
		        	{
		        		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + vd_txt));
		        		startActivity(intent);
		        	}
		        	else
		        	{
			        	String strCgryNm = (String) getSoupData().get(position).get("ctgry_typ_nm");
			        	
			        	// Only food rows reach this branch, and each of them holds an Integer
			        	// fd_typ_cd.
			        	bundle.putInt("fd_typ_cd", (Integer) getSoupData().get(position).get("fd_typ_cd"));
			    		bundle.putString("fd_typ_nm", strFdTypNm);
			    		bundle.putString("header_nm", strFdTypNm);
			    		// The food detail screen gets a three-level breadcrumb: the main page, the
			    		// food label and the food's category name.
			    		bundle.putString("strPath1", strMainPage);
			    		bundle.putString("strPath2", strFood);
			    		bundle.putString("strPath3", strCgryNm);
			    		bundle.putString("strlnggTypTxt", strlnggTypTxt);
		    			
		    			Intent i = new Intent("com.alvorio.healthme.FOODDETAIL");
		    			i.putExtras(bundle);
		    			startActivity(i);
		        	}
		        	
		            return;
		        }

		    });
            
        }
        else
        {
        // Detail layout: the adapter also binds the amount and the unit. A row whose amount is 0
        // has only the reasonable-amount label under unit_typ_nm.
        ListView lvSoupDtl = (ListView) findViewById(R.id.lvSoupDtl);
        	SimpleAdapter soupAdapter = new SimpleAdapter(this, getSoupData(), R.layout.soupdtlpic, 
        			new String[] { "img_nm", "fd_typ_nm", "unit_amt", "unit_typ_nm" }, 
        			new int[] { R.id.imgLeft, R.id.fd_typ_nm, R.id.unit_amt, R.id.unit_typ_nm});
                lvSoupDtl.setAdapter(soupAdapter);
        		lvSoupDtl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view,
		                int position, long id) {
		
		    		Bundle bundle = new Bundle();
		        	// Works the same way as the food-category list handler above, including the
		        	// separate handling of the video row.
		        	String strFdTypNm = (String) getSoupData().get(position).get("fd_typ_nm");

		        	if (strFdTypNm.equals(showvideo))
		        	{
		        		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + vd_txt));
		        		startActivity(intent);
		        	}
		        	else
		        	{
			        	String strCgryNm = (String) getSoupData().get(position).get("ctgry_typ_nm");

			    		bundle.putInt("fd_typ_cd", (Integer) getSoupData().get(position).get("fd_typ_cd"));
			    		bundle.putString("fd_typ_nm", strFdTypNm);
			    		bundle.putString("header_nm", strFdTypNm);
			    		bundle.putString("strPath1", strMainPage);
			    		bundle.putString("strPath2", strFood);
			    		bundle.putString("strPath3", strCgryNm);
			    		bundle.putString("strlnggTypTxt", strlnggTypTxt);
		    			
		    			Intent i = new Intent("com.alvorio.healthme.FOODDETAIL");
		    			i.putExtras(bundle);
		    			startActivity(i);
		        	}
		        	
		            return;
		        }
		
		    });
        }
	}

	private void GetHdrText(String pre_soup_typ_nm, TextView txtSrchItem)
    {
		// Finds the soup by either its default or zh_CN name. "zh_CN" shows the zh_CN column, and
		// "en" and all other languages show soup_typ_nm.
		String sql = " SELECT st.soup_typ_nm, st.soup_typ_nm_zh_CN " +
			  " FROM  soup_typ st " +
			  " WHERE (st.soup_typ_nm_zh_CN = ?" +
			  "		OR st.soup_typ_nm = ?) ";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { pre_soup_typ_nm, pre_soup_typ_nm });
			// If no row matches, moveToFirst returns false and getString throws. The catch logs
			// the error and the header keeps the text set earlier.
			cursor.moveToFirst();
			
			if (cursor != null){
				int intsoup_typ_nm = 0;
                
				if (strlnggTypTxt.equals("zh_CN"))
				{
	               	intsoup_typ_nm = cursor.getColumnIndex("soup_typ_nm_zh_CN");
				}
				else if (strlnggTypTxt.equals("en"))
                {
                   	intsoup_typ_nm = cursor.getColumnIndex("soup_typ_nm");
                }
				else
                {
	               	intsoup_typ_nm = cursor.getColumnIndex("soup_typ_nm");
                }
                
                String soup_typ_nm = cursor.getString(intsoup_typ_nm);
				txtSrchItem.setText(soup_typ_nm);
			}
			cursor.close();
		} 
		catch (Exception e) {
			Log.i(TAG, "Error" + e.getLocalizedMessage());
			if (cursor != null) cursor.close();
		}
	}
	
    private String getHowToDo(String pre_soup_typ_nm) {
		// Builds the text in the order syndrome line, illness line, preparation steps, joined by
		// blank lines. Example: "Topic: X", "Illness: A, B" and "Boil" give "Topic: X\n\nIllness:
		// A, B\n\nBoil".
		String how_to_do_txt = null;
		
		String sql = "SELECT st.soup_typ_cd, st.how_to_do_txt_zh_CN, st.how_to_do_txt " +
			  "FROM soup_typ st " +
			  "WHERE (" + 
			  "	st.soup_typ_nm = ? " +
			  "	OR st.soup_typ_nm_zh_CN = ?) " +
			  "AND st.how_to_do_txt <> ''";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { pre_soup_typ_nm, pre_soup_typ_nm });
			int soup_typ_cd;
			if (cursor.moveToFirst())
			{
				int inthow_to_do_txt = 0;
				soup_typ_cd = cursor.getInt(cursor.getColumnIndex("soup_typ_cd"));
				
				// Pick the column by language
				if (strlnggTypTxt.equals("zh_CN"))
				{
					inthow_to_do_txt = cursor.getColumnIndex("how_to_do_txt_zh_CN");
				}
				else
				{
					inthow_to_do_txt = cursor.getColumnIndex("how_to_do_txt");
				}
				
				how_to_do_txt = cursor.getString(inthow_to_do_txt);
			}
			else
			{
				// The fallback matches soup_typ_nm only. When nothing matches, getInt throws, and
				// the catch returns null.
				sql = "SELECT st.soup_typ_cd FROM soup_typ st WHERE st.soup_typ_nm = ? ";
				cursor.close();
				cursor = db.rawQuery(sql, new String[] { pre_soup_typ_nm });
				cursor.moveToFirst();
				
				soup_typ_cd = cursor.getInt(cursor.getColumnIndex("soup_typ_cd"));
			}
			cursor.close();
			
			// Prepend illness names if any
			String strSymptomNm = AppendSympton();
			
			// Illness names alone are enough to produce text, even when the soup has no
			// preparation steps.
			if (strSymptomNm != null)
			{
				if (how_to_do_txt == null)
					how_to_do_txt = strSymptomNm;
				else
					how_to_do_txt = strSymptomNm + "\n\n" + how_to_do_txt;
			}
			
			// Prepend syndrome names
			if (how_to_do_txt != null)
			{
				// The syndrome line is added only when some text already exists, so syndromes
				// alone still give null.
				how_to_do_txt = getSymptonNm(soup_typ_cd) + "\n\n" + how_to_do_txt;
			}
		
		} 
		catch (Exception e) {
			Log.i(TAG, "Error" + e.getMessage());
			if (cursor != null) cursor.close();
			return null;
		}

		return how_to_do_txt;
	}      

    // Get syndrome names, prefixed with the special topic label
    private String getSymptonNm(int soup_typ_cd) {
		// Returns the syndrome names joined by ", " after the localized special-topic label, ""
		// when the query finds no rows, and null when it throws.
		String sql = "", strSymptomNm = "";
		String strSpecialAdvice;

		// A nonzero syndrome code from the extras selects that one syndrome. Code 0 lists every
		// distinct syndrome linked to the soup through syndrm_grp_soup.
		if(pre_syndrm_typ_cd != 0)
			sql = "SELECT syndrm_typ_nm, syndrm_typ_nm_zh_CN, syndrm_typ_nm_en " +
			  	"FROM syndrome " +
			  	"WHERE syndrm_typ_cd = '" +  pre_syndrm_typ_cd + "'";
		else
			sql = "SELECT DISTINCT s.syndrm_typ_nm, syndrm_typ_nm_zh_CN, syndrm_typ_nm_en " +
			  	"FROM syndrm_grp_soup sgs " +
			  	"INNER JOIN syndrome s ON s.syndrm_typ_cd = sgs.syndrm_typ_cd " +
			  	"WHERE soup_typ_cd = '" + soup_typ_cd + "'";
		try {
			Cursor cursor = db.rawQuery(sql, null);
			
	        cursor.moveToFirst();
	        // moveToFirst on an empty result leaves no current row, so the getCount check keeps
	        // the do-while from reading one.
	        if(cursor != null && cursor.getCount()>0) 
	        {
		        do { 
					int intsyndrm_typ_nm = 0;
	                
	                if (!strlnggTypTxt.equals("zh_CN") && !strlnggTypTxt.equals("en"))
		               	intsyndrm_typ_nm = cursor.getColumnIndex("syndrm_typ_nm");
	                else if(strlnggTypTxt.equals("zh_CN"))
		               	intsyndrm_typ_nm = cursor.getColumnIndex("syndrm_typ_nm_zh_CN");
	                else if(strlnggTypTxt.equals("en"))
		               	intsyndrm_typ_nm = cursor.getColumnIndex("syndrm_typ_nm_en");
	                
	                // The first name goes in as it is, and each later name is added after ", ".
	                // For example, names X and Y give "X, Y" and then "Topic: X, Y".
	                if (strSymptomNm.length() == 0)
	        			strSymptomNm = cursor.getString(intsyndrm_typ_nm);
	                else
	        			strSymptomNm = strSymptomNm + ", " + cursor.getString(intsyndrm_typ_nm);
	            } while(cursor.moveToNext());
	
	            if (strlnggTypTxt.equals("zh_CN"))
	            {
	            	strSpecialAdvice  = getString(R.string.specialtopic_zh_CN).toString();
	            	strSymptomNm = strSpecialAdvice + ": " + strSymptomNm;
	            }
	            else if (strlnggTypTxt.equals("en"))
	            {
	            	strSpecialAdvice  = getString(R.string.specialtopic_en).toString();
	            	strSymptomNm = strSpecialAdvice + ": " + strSymptomNm;
	            }
	            else
	            {
	            	strSpecialAdvice  = getString(R.string.specialtopic).toString();
	            	strSymptomNm = strSpecialAdvice + ": " + strSymptomNm;
	            }
	        }

			cursor.close();
		} 
		catch (Exception e) {
			Log.i(TAG, "Error" + e.getMessage());
			return null;
		}

		return strSymptomNm;
	}      

    // Run Query, get Illness Name
    private String AppendSympton() {
		// Lists the illnesses of the syndrome group given by both the type code and the sequence
		// number from the extras. It returns null when there are no rows or the query throws.
		String strSymptomNm = null;
		String strAppendFd = "", strIll = "";
		
		String sql = "SELECT it.ill_typ_nm, it.ill_typ_nm_zh_CN, it.ill_typ_nm_en " +
			  "FROM syndrm_grp_dtl sgd " +
			  "INNER JOIN illness_typ it ON it.ill_typ_cd = sgd.ill_typ_cd " +
			  "WHERE syndrm_typ_cd = '" + pre_syndrm_typ_cd + "' AND syndrm_seq_nmbr = '" + pre_syndrm_seq_nmbr + "' ";
		try {
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
	        if(cursor != null && cursor.getCount()>0) 
	        {
	        	int intill_typ_nm = 0;
	        	
                // The column is chosen once, because the language cannot change while this loop
                // runs.
                if (strlnggTypTxt.equals("zh_CN"))
	               	intill_typ_nm = cursor.getColumnIndex("ill_typ_nm_zh_CN");
                else if (strlnggTypTxt.equals("en"))
	               	intill_typ_nm = cursor.getColumnIndex("ill_typ_nm_en");
                else
	               	intill_typ_nm = cursor.getColumnIndex("ill_typ_nm");

		        do { 
	                // If Chinese or English name is empty, show default Chinese
	                String strFix;
	                
	            	// Reference comparison again: the first row meets the initial "" literal and
	            	// adds the localized illness label, and each later row adds ", ". Example:
	            	// rows A and B give "Illness: A, B".
	            	if(strAppendFd != "")
						strAppendFd = strAppendFd + ", ";
	                else if (strlnggTypTxt.equals("zh_CN"))
	                {
	                	strFix  = getString(R.string.illness_zh_CN).toString();
	                	strAppendFd = strAppendFd + strFix  + ": ";
	                }
	                else if (strlnggTypTxt.equals("en"))
	                {
	                	strFix  = getString(R.string.illness_en).toString();
	                	strAppendFd = strAppendFd + strFix  + ": ";
	                }
	                else
	                {
	                	strFix  = getString(R.string.illness).toString();
	                	strAppendFd = strAppendFd + strFix  + ": ";
	                }

	                // A null value in the localized column falls back to the default ill_typ_nm
	                // column.
	                strIll = cursor.getString(intill_typ_nm);
	                
	                if (strIll == null)
		                strIll = cursor.getString(cursor.getColumnIndex("ill_typ_nm")); 
	                
	                strAppendFd = strAppendFd + strIll;
	            } while(cursor.moveToNext());

	            strSymptomNm = strAppendFd;
	        }
	        cursor.close();
		} 
		catch (Exception e) {
			Log.i(TAG, "Error" + e.getMessage());
			return null;
		}
		
		return strSymptomNm;
	}    

    // Check if Video Ready
	private String chkIsVdRdy(String pre_soup_typ_nm) {

		// Matches the soup against all three of its name columns, and on a match it also stores
		// the video id in the vd_txt field.
		String strSQLcmd;
		
	    strSQLcmd = "SELECT vd_txt " +
	    			"FROM soup_typ st " +
	    			"WHERE (st.soup_typ_nm = ? " +
	    			"		OR st.soup_typ_nm_zh_CN = ? " +
	    			"		OR st.soup_typ_nm_en = ?)";
		// A missing soup name is matched as the text "null", as in getSoupData.
		String strSoupTypNm = String.valueOf(pre_soup_typ_nm);
		Cursor cursor = db.rawQuery(strSQLcmd,
				new String[] { strSoupTypNm, strSoupTypNm, strSoupTypNm });
		cursor.moveToFirst();
		int intvd_txt = cursor.getColumnIndex("vd_txt");
		
		// getCount guards the read, because the result of moveToFirst is not checked. A row with a
		// null vd_txt is treated as having no video.
		if (cursor.getCount() > 0 && cursor.getString(intvd_txt) != null)
		{
			vd_txt =  cursor.getString(intvd_txt);
			cursor.close();
			return vd_txt;
		}
	
		cursor.close();
		return null;
	}

	private List<Map<String, Object>> getSoupData() {
		// Builds one map per list row for the SimpleAdapter. The video row, when present, comes
		// first, so the row positions in the click handlers count it.
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        Map<String, Object> m;

        Bundle extras = getIntent().getExtras();
        
        if (vd_txt != null && self_use_flg.equals("Y"))
        {
	        m = new HashMap<String, Object>();
	        m.put("fd_typ_nm", showvideo);
	        
	        data.add(m);
        }
		
		// Query the foods of the soup
        String sql = "";

        // soup_typ_cd reads as 0 when the extra is missing, which turns off the match by code in
        // the WHERE clause.
        String soup_typ_nm = extras.getString("soup_typ_nm");
        int soup_typ_cd = extras.getInt("soup_typ_cd");
        String ctgry_typ_nm;
        int intfd_typ_cd;
        int intfd_typ_nm;
        int intctgry_typ_nm;
        int intunit_typ_nm;
        String fd_typ_nm, unit_typ_nm;
        int unit_amt;
        String img_nm;
        int intUnitAmt;
        Cursor cursor = null;
        
		try {
	        sql = "SELECT f.fd_typ_cd, f.fd_typ_nm, f.fd_typ_nm_zh_CN, f.fd_typ_nm_en, sd.unit_amt, ut.unit_typ_nm, ut.unit_typ_nm_zh_CN, ut.unit_typ_nm_en, fc.ctgry_typ_nm, fc.ctgry_typ_nm_zh_CN, fc.ctgry_typ_nm_en, f.img_nm "; 
	        sql = sql + "  FROM soup_dtl sd "; 
	        sql = sql + "INNER JOIN soup_typ st ON st.soup_typ_cd = sd.soup_typ_cd "; 
	        sql = sql + " LEFT JOIN food f ON f.fd_typ_cd = sd.fd_typ_cd "; 
	        sql = sql + " LEFT JOIN food_category fc ON fc.ctgry_typ_cd = f.ctgry_typ_cd "; 
	        sql = sql + " LEFT JOIN unit_typ ut ON ut.unit_typ_cd = sd.unit_typ_cd ";
	        // Rows match by soup code when the code is above 0, or else by the soup name in either
	        // name column. Example: with code 0 and name "Foo", only soups named "Foo" in
	        // soup_typ_nm or soup_typ_nm_zh_CN match.
	        sql = sql + "WHERE (sd.soup_typ_cd = " + soup_typ_cd + " AND " + soup_typ_cd + " > 0 ) "; 
	        sql = sql + "		OR (";
	        sql = sql + "	(st.soup_typ_nm = ? ";
	        sql = sql + "			OR st.soup_typ_nm_zh_CN = ?) ";
	        sql = sql + "		AND ? IS NOT NULL)"; 

	        // A missing soup name is matched as the text "null"
	        String strSoupTypNm = String.valueOf(soup_typ_nm);
	        cursor = db.rawQuery(sql, new String[] { strSoupTypNm, strSoupTypNm, strSoupTypNm });
	
	        
	        // Picks the language columns for food, category and unit. The default-language food
	        // name is read again per row when the localized one is null.
	        if (strlnggTypTxt.equals("zh_CN"))
	        {
	           	intfd_typ_nm = cursor.getColumnIndex("fd_typ_nm_zh_CN");
	           	intctgry_typ_nm = cursor.getColumnIndex("ctgry_typ_nm_zh_CN");
	           	intunit_typ_nm = cursor.getColumnIndex("unit_typ_nm_zh_CN");
	        }
            else if (strlnggTypTxt.equals("en"))
            {
               	intfd_typ_nm = cursor.getColumnIndex("fd_typ_nm_en");
               	intctgry_typ_nm = cursor.getColumnIndex("ctgry_typ_nm_en");
               	intunit_typ_nm = cursor.getColumnIndex("unit_typ_nm_en");
            }
            else
            {
               	intfd_typ_nm = cursor.getColumnIndex("fd_typ_nm");
               	intctgry_typ_nm = cursor.getColumnIndex("ctgry_typ_nm");
               	intunit_typ_nm = cursor.getColumnIndex("unit_typ_nm");
            }
	        
	        intfd_typ_cd = cursor.getColumnIndex("fd_typ_cd");
	        intUnitAmt = cursor.getColumnIndex("unit_amt");
	        int intimg_nm = cursor.getColumnIndex("img_nm");
	
	        // When the query returns no rows, the first getInt throws. The catch logs the error
	        // and returns whatever rows were added before that, which is at most the video row.
	        cursor.moveToFirst();
	        if(cursor != null) 
	        {
		        do { 
		        	m = new HashMap<String, Object>();
		        	int fd_typ_cd = cursor.getInt(intfd_typ_cd);
	                fd_typ_nm = cursor.getString(intfd_typ_nm);
	                ctgry_typ_nm = cursor.getString(intctgry_typ_nm);
	                unit_amt = cursor.getInt(intUnitAmt);
	                unit_typ_nm = cursor.getString(intunit_typ_nm);
	                img_nm = cursor.getString(intimg_nm);
	                
	                m.put("fd_typ_cd", fd_typ_cd);
	                // If Chinese or English name is empty, show default Chinese
	                if (fd_typ_nm != null)
		                m.put("fd_typ_nm", fd_typ_nm);
	                else
	                {
		                fd_typ_nm = cursor.getString(cursor.getColumnIndex("fd_typ_nm"));
		                m.put("fd_typ_nm", fd_typ_nm);
	                }
	                
	                m.put("ctgry_typ_nm", ctgry_typ_nm);

	        		// getInt reads a NULL amount as 0 as well. Either way the row shows the
	        		// reasonable-amount label instead of a number and unit.
	        		if (unit_amt == 0)
	                	m.put("unit_typ_nm", strReasonableAmt);
	                else
	                {
	            		m.put("unit_amt", unit_amt);
	                	m.put("unit_typ_nm", unit_typ_nm);

	                }
	                
	                // When Image Name null
	                if (img_nm == null)
	                	img_nm = "healthmeicon";
	                
	                // Resolves the drawable id by name, falling back to healthmeicon when the row
	                // has no image name. getIdentifier gives 0 when no drawable has that name.
	                m.put("img_nm", getResources().getIdentifier("com.alvorio.healthme:drawable/" + img_nm, null, null) );
	                
	                data.add(m);
	            } while(cursor.moveToNext());
	        }
	        cursor.close();
		} catch (Exception e) {
			Log.i(TAG, "Error" + e.getMessage());
			if (cursor != null) cursor.close();
		}
        
        return data;
    }	

	@Override
	protected void onDestroy() {
		// Closes the database shared by all the query methods, and skips the call when it failed
		// to open.
		if (db != null)
			db.close();
		super.onDestroy();
	}
}
