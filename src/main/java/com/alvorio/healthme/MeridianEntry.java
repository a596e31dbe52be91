/*
 * Shows a two-level expandable list read from the bundled SQLite database: each group is a row of
 * mrdn_entry_typ, and its children are the food names linked to it through food_mrdn_entry,
 * labelled in the chosen language. onCreate loads an ad, opens the database into db, reads the
 * language extra and calls displayResultList. displayResultList fills the breadcrumb path, wires
 * the home and language buttons and builds the list. getGrpData appends one child list to chldlst
 * for each group it returns, so the two lists stay index-aligned for the adapter, and tapping a
 * child opens the food detail screen with its name, the path and the language.
 */
package com.alvorio.healthme;

import android.app.Activity;
import android.content.Context;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeridianEntry extends Activity
{
	/**
	 * Opened once in onCreate and shared by every query; it stays null if opening fails, and it is
	 * closed in onDestroy.
	 */
	private SQLiteDatabase db;
	private static final String DBNAME = "dbhealthme.sqlite";
	private static final String TAG = "DBExample";
	/**
	 * Group rows for the adapter; each map carries the header_nm, group_nm and remark keys.
	 */
	private List<Map<String, String>> grouplst;
	/**
	 * Child lists, one per group, in the same order as grouplst; getGrpData appends to it, so it
	 * must be a fresh list before each call.
	 */
	private List<List<Map<String, String>>> chldlst;
	
	Intent	intent;
	Bundle 	bundle;

	int 	intCtgryTypCd;
	int		intMode;
	
	String	strHeaderNm;

	String	strTfrTo;
	

	String	strPath1;
	String	strPath2;
	String	strPath3;
	String	strPath4;
	
	/**
	 * strOrglnggTypTxt keeps the language the screen was opened with and decides the path layout;
	 * strlnggTypTxt is the current display language, which the language button toggles.
	 */
	String strOrglnggTypTxt, strlnggTypTxt;
	
	String pre_fd_typ_nm, pre_body_typ_nm;
	int pre_fd_typ_cd, pre_body_typ_cd;
	
    /**
     * Number of groups added by the last getGrpData pass.
     */
    private int grpcnt = 0;

	@Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.mrdnentry);
     
        loadAds();
        
        openAndQueryDatabase();
        
        //Retrieve lanugage 
        Intent myIntent = getIntent();
        // The launching intent must carry the strlnggTypTxt extra, since every label, column
        // choice and the language button depend on it.
        strlnggTypTxt = myIntent.getExtras().getString("strlnggTypTxt");
        
        // This copy is taken before any toggle, so the path formatting keeps following the opening
        // language.
        strOrglnggTypTxt = strlnggTypTxt;
        
        displayResultList();
    }


	private void loadAds() {
		
		AdView adView = (AdView)this.findViewById(R.id.adView);
		// Initiate a generic request to load it with an ad
		Ads ad = new Ads();
		AdRequest adRequest = ad.loadAds();
		adView.loadAd(adRequest);
		
	}

    private void openAndQueryDatabase() {
    	 try {
 	    	    DataBaseHelper myDbHelper = new DataBaseHelper(this);
 	          	    	 
 	 	    	 // Prepares the database file before it is opened below; if this throws an
 	 	    	 // IOException, the activity stops with an Error instead of running without data.
 	 	    	 myDbHelper.createDataBase();
 	    } catch (IOException ioe) {
 	 
 	    	throw new Error("Unable to create database");
 	 
 	    }
 		try {
 			// Opens the prepared file by name in private mode; a failure is only logged and leaves
 			// db null.
 			this.db = openOrCreateDatabase(DBNAME, android.content.Context.MODE_PRIVATE, null);
 	    } catch (Exception sqle) {
 	    	Log.i(TAG, "Error " + sqle);
 	    }    
    }
    
    /**
     * Rebuilds the whole screen from the intent extras and the current strlnggTypTxt; the language
     * button calls it again, so every view text, listener and adapter is set afresh on each call.
     */
    private void displayResultList() 
    {
    	// Retrieve intent
    	intent 		= getIntent();
    	bundle 		= intent.getExtras();

        
    	strHeaderNm = bundle.getString("header_nm");
		intCtgryTypCd = bundle.getInt("ctgry_typ_cd");     
		// The path parts are re-read from the bundle on every call, so the " > " prefixes added
		// below never pile up across language toggles.
		strPath1 = bundle.getString("strPath1");
		strPath2 = bundle.getString("strPath2");
		strPath3 = bundle.getString("strPath3");

		
    	TextView tvPath0 = (TextView)findViewById(R.id.txtSrchItem);
    	TextView tvPath1 = (TextView)findViewById(R.id.txtPath1);
    	TextView tvPath2 = (TextView)findViewById(R.id.txtPath2);
    	TextView tvPath3 = (TextView)findViewById(R.id.txtPath3);
    	TextView tvPath4 = (TextView)findViewById(R.id.txtPath4);
    	
    	// The layout follows the opening language, not the current one. Opened in English with
    	// strPath3 "Meridian", the path shows only "> Meridian". Opened in another language with
    	// strPath2 "Topic" and header "Entry", it shows " > Topic" and " > Entry", and a null part
    	// is left without a prefix.
    	if (strOrglnggTypTxt.equals("en"))
    	{
    		strPath1 = "";
    		strPath2 = "";
    		strPath3 = "> " + strPath3;
    		strPath4 = "";
    	}
    	else
    	{
        	if (strPath2 != null)
        		strPath2 = " > "+ strPath2;
        	if (strPath3 != null)
        		strPath3 = " > "+ strPath3;
        	
        	strPath4 =	" > " + strHeaderNm;
    	}
    	
    	// Set category menu path
    	tvPath1.setText(strPath1);
    	tvPath2.setText(strPath2);
    	tvPath3.setText(strPath3);
    	tvPath4.setText(strPath4);
    	
		// Get language setting
		if (strlnggTypTxt.equals("zh_CN"))
			strTfrTo = getString(R.string.transferto_zh_CN).toString();
		else if (strlnggTypTxt.equals("en"))
			strTfrTo = getString(R.string.transferto_en).toString();
		else
			strTfrTo = getString(R.string.transferto).toString();
		
    	// Sets the title label from the current language.
    	GetHdrText(strHeaderNm, tvPath0);
    	
    	//Define home image
    	ImageView imghome = (ImageView) findViewById(R.id.imghome);
        imghome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent("com.alvorio.healthme.MAINLAYOUT");
		        startActivity(myIntent);
			}
		});	
        
    	//Define eng image
        ImageView imgeng = (ImageView) findViewById(R.id.imgEng);
        imgeng.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// From English, it switches to the GetLanguage value, falling back to zh_HK when
				// that is also English, so the toggle always leaves English; from any other
				// language, it switches to English. In both cases the screen is rebuilt.
				if (strlnggTypTxt.equals("en"))
				{
					GetLanguage g = new GetLanguage();
					strlnggTypTxt = g.getLanguage();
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
        
        // The button shows the language it would switch to.
        if (strlnggTypTxt.equals("en"))
        	imgeng.setImageResource(R.drawable.chi);
        else
        	imgeng.setImageResource(R.drawable.eng);

    	// Load list
        ExpandableListView explst = (ExpandableListView) findViewById(R.id.MrdnEntry);
       
        grouplst 	= new ArrayList<Map<String, String>>();
        // Reset before getGrpData, which appends one child list per group to chldlst.
        chldlst 	= new ArrayList<List<Map<String, String>>>();
        
         //Group data
        grouplst 	= getGrpData();

        //Create adapter
        ExpandableAdapter mAdapter = new ExpandableAdapter(
        							this,
        							grouplst,
        							chldlst
        							);
        // set ExpandableListView adapter.
        explst.setGroupIndicator(null);
        explst.setAdapter(mAdapter);

        // On click child   
       explst.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // Re-reads the groups in the current language to map the tapped position back to a
            // group name, then re-queries that group's children to find the tapped food.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                    long id) {
            	
            	Bundle bundle = new Bundle();

            	//Get group name
				String group_nm = getGrpData().get(groupPosition).get("group_nm");

				// Get selected record
				List<Map<String, String>> chlddtl = getChldData(group_nm);

				// Get values
				String child_nm = chlddtl.get(childPosition).get("child_nm");

				// Pass category code to next page
				bundle.putInt("ctgry_typ_cd", intCtgryTypCd);
				
				// For example, with strTfrTo "Go to", empty strPath1 and strPath2, strPath3 ">
				// Meridian" and child "Ginger", the toast below reads "Go to (> Meridian >
				// Ginger)".
				bundle.putString("fd_typ_nm", child_nm);
	    	   	bundle.putString("strPath1",strPath1);
	    	   	bundle.putString("strPath2",strPath2);
	    	   	bundle.putString("strPath3",strPath3);
	    	   	bundle.putString("strlnggTypTxt", strlnggTypTxt);

	    	   	// Call Food detail activity page
				Intent myintent = new Intent("com.alvorio.healthme.FOODDETAIL");
				myintent.putExtras(bundle);
				
				Context context = v.getContext();
				Toast toast = Toast.makeText(context, strTfrTo + " (" + strPath1 + strPath2 + strPath3 + " > " + child_nm + ")", Toast.LENGTH_LONG);
				toast.show();
						
				startActivity(myintent);
				
				// Returning true marks the click as handled.
				return true;
            	
            }
        });
		
	}
	
	/**
	 * Picks the mrdnentry title string for zh_CN or en, and the default resource for any other
	 * language.
	 */
	private void GetHdrText(String strHeaderNm, TextView tvSrchItem) 
	{
		// Set multi language
		if (strlnggTypTxt.equals("zh_CN"))
		{
			tvSrchItem.setText(getString(R.string.mrdnentry_zh_CN).toString());
		}
		else if (strlnggTypTxt.equals("en")) 
		{
			tvSrchItem.setText(getString(R.string.mrdnentry_en).toString());
		}
		else
		{
			tvSrchItem.setText(getString(R.string.mrdnentry).toString());
		}   
	}

	private List<Map<String, String>> getGrpData() 
	{
	    List<Map<String, String>> group_data = new ArrayList<Map<String, String>>();
	    Map<String, String> map = new HashMap<String, String>();
		String sql ="";
	    
		try {
			// Search # relative item
			sql = "SELECT mrdn_entry_cd, mrdn_entry_nm, mrdn_entry_nm_zh_CN, mrdn_entry_nm_en FROM mrdn_entry_typ";
						
			Cursor c = db.rawQuery(sql, null);
			
			int group_idx = 0;
	    	// Chooses which name column becomes the group label; any language other than zh_CN or
	    	// en uses the base column.
	    	if (strlnggTypTxt.equals("zh_CN"))
	    	{
		    	group_idx = c.getColumnIndex("mrdn_entry_nm_zh_CN");
	    	}
	    	else if (strlnggTypTxt.equals("en"))
	    	{
		    	group_idx = c.getColumnIndex("mrdn_entry_nm_en");
	    	}
	    	else
	    	{
		    	group_idx = c.getColumnIndex("mrdn_entry_nm");
	    	}

			grpcnt = 0;
			
			c.moveToFirst();
			
			// Check cursor is null or not
			if(c!=null){
			    do{    	
			    	map = new HashMap<String, String>();
			    	String groupname = c.getString(group_idx);
			    	// header_nm and group_nm hold the same label; group_nm is the key the click
			    	// handler reads back.
			    	map.put("header_nm", groupname);
			    	map.put("group_nm", groupname);
			    	map.put("remark", "  ");
			    	// The group row and its child list, added just below, are appended together,
			    	// so child list i belongs to group i.
			    	group_data.add(map);

			    	// Get group name for generating child data
			    	String group_nm = groupname;
	 
				    //set "child_name" data to child.
				    chldlst.add(getChldData(group_nm));
				    grpcnt++;

			    }while(c.moveToNext());
			}

			c.close();

		} catch (Exception e ) {
			// A query or cursor error is logged, and the groups collected so far are returned.
			Log.i(TAG, "Error" + e.getLocalizedMessage() );
		}

	    return group_data;
	}
	
	/**
	 * Returns the foods linked to one meridian entry, each as child_nm plus child_rmk_nm (its
	 * nature name), ordered by entry code and then nature code.
	 */
	private List<Map<String, String>> getChldData(String group_nm) {
	    
		List<Map<String, String>> child_data = new ArrayList<Map<String, String>>();
	    Map<String, String> map = new HashMap<String, String>();
	    String sql = "";
	    
	    Cursor c = null;
	    try {
	    	// Search relative item; the group name is bound as an argument
	    	sql = "SELECT f.fd_typ_nm, fd_typ_nm_zh_CN, fd_typ_nm_en, nt.ntr_typ_nm, nt.ntr_typ_nm_zh_CN, nt.ntr_typ_nm_en " +
	    		  "FROM food_mrdn_entry fm " +
				  "	INNER JOIN food f " +
				  "	on f.fd_typ_cd = fm.fd_typ_cd " +				  
				  "	INNER JOIN mrdn_entry_typ met " +
				  "	ON	met.mrdn_entry_cd = fm.mrdn_entry_cd " + 
				  "   INNER JOIN nature_typ nt ON nt.ntr_typ_cd = f.ntr_typ_cd " +
				  "WHERE	(met.mrdn_entry_nm = ? " +
				  "			OR met.mrdn_entry_nm_zh_CN = ? " +
				  "			OR met.mrdn_entry_nm_en = ?) " +
				  " ORDER BY met.mrdn_entry_cd, nt.ntr_typ_cd";						
	     	
	    	// The same name is bound to all three name columns, so a group label in any language
	    	// finds its entry.
	    	c = db.rawQuery(sql, new String[] { group_nm, group_nm, group_nm });
	    	
	    	// These defaults apply only if no language branch sets the indexes; each branch below
	    	// overrides both.
	    	int fd_idx = 0;
	    	int ntr_idx = 1;
	    	if (strlnggTypTxt.equals("zh_CN"))
	    	{
		    	fd_idx = c.getColumnIndex("fd_typ_nm_zh_CN");
		    	ntr_idx = c.getColumnIndex("ntr_typ_nm_zh_CN");
	    	}
	    	else if (strlnggTypTxt.equals("en"))
	    	{
		    	fd_idx = c.getColumnIndex("fd_typ_nm_en");
		    	ntr_idx = c.getColumnIndex("ntr_typ_nm_en");
	    	}
	    	else
	    	{
		    	fd_idx = c.getColumnIndex("fd_typ_nm");
				ntr_idx = c.getColumnIndex("ntr_typ_nm");
	    	}

	    	c.moveToFirst();

	    	String remark = null;

			// Check cursor is null or not
			if(c!=null){
			    do{    	
			    	map = new HashMap<String, String>();
			 	
			        String childname 	= c.getString(fd_idx);
			        remark 			= c.getString(ntr_idx);
			        
			        // Falls back to the base food name when the localized column is empty for this
			        // row.
			        if (childname == null)
			        	childname = c.getString(c.getColumnIndex("fd_typ_nm"));
			        
			        map.put("child_nm", childname);
			    	map.put("child_rmk_nm", remark);
			        
			        child_data.add(map);
			       
			    } while(c.moveToNext());
			}
		
			c.close();

		} catch (Exception e ) {
			Log.i(TAG, "Error" + e.getLocalizedMessage() );
			// The cursor is also closed on the error path, and the partial list is returned.
			if (c != null) c.close();
		}
	    
	    return child_data;
	}	

	
	
    /**
     * Closes the shared database when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (db != null)
            db.close();
        super.onDestroy();
    }
}
