/*
 * Shows nature types read from a bundled SQLite database as expandable groups, each listing the
 * foods of that nature with a remark for each food, and opens a food detail screen when a food is
 * tapped. onCreate prepares and opens the database, takes the language code from the launching
 * intent, then builds the screen in displayResultList. The code held in strlnggTypTxt picks the
 * name column every query reads: the zh_CN or en column for those two codes, and the default
 * column for any other. Tapping the language icon changes that code and runs displayResultList
 * again, which rebuilds groups, children, listeners and adapter, while the one connection stays
 * open until onDestroy.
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Lists the food natures with their foods in an expandable list **/
public class FoodNature extends Activity {
	
	/**
	 * One connection shared by every query on this screen; if opening throws it stays null, and
	 * each query's catch block logs the error that follows.
	 */
	private SQLiteDatabase db;
	private static final String DBNAME = "dbhealthme.sqlite";
	private static final String TAG = "DBExample";		
		
	/**
	 * Index-aligned pair given to the adapter: grouplst holds one map per nature, and chldlst at
	 * the same index holds that nature's food maps.
	 */
	private List<Map<String, String>> grouplst;
	private List<List<Map<String,String>>> chldlst;
	
	private int grpcnt = 0;
	/**
	 * strlnggTypTxt is the language shown now and changes on each toggle; strOrglnggTypTxt keeps
	 * the code passed in at launch.
	 */
	String strlnggTypTxt;
	String strOrglnggTypTxt;
	Intent intent;
	Bundle bundle;
	String strHeaderNm;
	String strTfrTo;
	int intCtgryTypCd;
	int intMode;
	int pre_body_typ_cd;
	String pre_body_typ_nm;
	int pre_fd_typ_cd;
	String pre_fd_typ_nm;
	
	/**
	 * strPath1 to strPath3 come from the launching intent, appear in the toast and are passed on
	 * to the detail screen.
	 */
	String strPath1;
	String strPath2;
	String strPath3;
	String strPath4;
	
  	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.mrdnentry);
        loadAds();
                
        openAndQueryDatabase();
        // The launching intent must carry extras including strlnggTypTxt; with no extras
        // getExtras() returns null and this line throws.
        strlnggTypTxt = getIntent().getExtras().getString("strlnggTypTxt");
        strOrglnggTypTxt = strlnggTypTxt;
        displayResultList();
    }
       
	private void loadAds() {
		Ads ads = new Ads();
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = ads.loadAds();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);   	
	}
	
    // To create and open the database
    private void openAndQueryDatabase() {
   	
	// createDataBase has to succeed before the file is opened by name; its IOException is rethrown
	// as an Error that nothing here catches, while a failure to open below is only logged.
	DataBaseHelper myDbHelper = new DataBaseHelper(this);
	
	try {
 
	myDbHelper.createDataBase();
 
	} catch (IOException ioe) {
 
	throw new Error("Unable to create database");
 
	}
 
	try {
 
	 db = this.openOrCreateDatabase(DBNAME, MODE_PRIVATE, null);
	 
	} catch (Exception e) {
	    Log.i(TAG, "Error " + e);
	   
	}
    }
    /**
     * Reads everything from the intent extras and the current strlnggTypTxt each time, so a second
     * run after a toggle rebuilds the screen with the launch header and paths but the new
     * language.
     */
    private void displayResultList() {   
   
    	intent = getIntent();
  	    bundle = intent.getExtras();    	    

  	    strHeaderNm = bundle.getString("header_nm");
  	    intCtgryTypCd = bundle.getInt("ctgry_typ_cd");
  	    strPath1 = bundle.getString("strPath1");
  	    strPath2 = bundle.getString("strPath2");
  	    strPath3 = bundle.getString("strPath3");
  	    
    	TextView tv = (TextView) findViewById(R.id.txtSrchItem);
    	// Shows the header as passed in; GetHdrText then replaces it with the translated name, and
    	// if no row matches, the read fails, is logged, and this raw text stays.
    	tv.setText(strHeaderNm);
    	

       	if (strlnggTypTxt.equals("zh_CN")) {
       		strTfrTo = getString(R.string.transferto_zh_CN).toString();
       	}else
       		if (strlnggTypTxt.equals("en")) {
           		strTfrTo = getString(R.string.transferto_en).toString();
           	}else{
           		strTfrTo = getString(R.string.transferto).toString();
           	}  
       	
       	GetHdrText(strHeaderNm, tv);
       	
        ImageView img = (ImageView)findViewById(R.id.imghome);                        
        img.setOnClickListener(new View.OnClickListener()                  
        {
     	    public void onClick(View v)                     
     	    {                              
     	        Intent myIntent = new Intent("com.alvorio.healthme.MAINLAYOUT");              
     	        startActivity(myIntent);                
     	    }
     	});
        
        final ImageView imgEng = (ImageView)findViewById(R.id.imgEng);         	     	
     	imgEng.setOnClickListener(new View.OnClickListener()                  
     	    {
     	         public void onClick(View v)                        
     	         {                     
     	        	// From English it switches to the device language; if the device is itself
     	        	// English (en_US, for example, which GetLanguage maps to en) it uses zh_HK so
     	        	// the toggle still leaves English, and zh_HK reads the default name columns.
     	        	// From any other code it switches to en. Each branch then rebuilds the screen.
     	        	if (strlnggTypTxt.equals("en")) {
     	                strlnggTypTxt = new GetLanguage().getLanguage();
     	                if (strlnggTypTxt.equals("en")){
     	                	strlnggTypTxt = "zh_HK";
     	                }	 
     	                displayResultList();
     	        	 }else{
     	        		 strlnggTypTxt = "en";
     	        		 displayResultList();
     	        	 }	 
     	         }                   
     	    });
     	
     	if (strlnggTypTxt.equals("en")) {
     		imgEng.setImageResource(R.drawable.chi);
     	}else
     		imgEng.setImageResource(R.drawable.eng);
   	 
    	ExpandableListView expListView2 = ( ExpandableListView)findViewById(R.id.MrdnEntry);        
	        grouplst = new ArrayList< Map<String,String> >();
	        // chldlst must be emptied before getGrpData, which appends one child list per group;
	        // otherwise a rebuild after a toggle would keep the old children in front and pair
	        // them with the wrong groups.
	        chldlst = new ArrayList<List<Map<String,String>>>();
	               
	        grouplst = getGrpData();
	        
	        // Set up our adapter

	        ExpandableAdapter adapter = new ExpandableAdapter(this,grouplst, chldlst);
	        // create the adapter by passing your ArrayList data

	        expListView2.setGroupIndicator(null);
	        
	        expListView2.setAdapter( adapter );
	 
	        /**
	         * Call back function when Child list being clicked
	         */
	        expListView2.setOnChildClickListener(new ExpandableListView.OnChildClickListener() 
	        {

				// Rather than reading the adapter's lists, it runs the queries again: the group at
				// groupPosition gives the nature name, and that name's food list gives the child
				// at childPosition. Positions match the shown rows only while strlnggTypTxt and
				// the data are what the list was built from.
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) 
				{
					List< Map<String, String> > lstGrp = getGrpData();
					Map<String, String> map2 = lstGrp.get(groupPosition);
		
					String str2 = map2.get("group_nm");			
					// reload the children of the clicked group
					 List< Map<String, String> > lstChld = getChldData(str2);					 
					// selecting the value of child stored in the arraylist	
					 String strChildNm;
					 Bundle mbundle = new Bundle();
					 Map<String, String> itemChld = lstChld.get(childPosition);
					 				 				
					 strChildNm = itemChld.get("child_nm");		
					 mbundle.putInt("ctgry_typ_cd", intCtgryTypCd);			 
					 mbundle.putString("fd_typ_nm", strChildNm);
					 mbundle.putString("strPath1", strPath1);		
					 mbundle.putString("strPath2", strPath2);						
					 mbundle.putString("strPath3", strPath3);	
					 mbundle.putString("strlnggTypTxt", strlnggTypTxt);							 
					 Intent myIntent = new Intent("com.alvorio.healthme.FOODDETAIL");
					 myIntent.putExtras(mbundle);
					 
					 // With paths Home, Food and Warm and a food named Ginger, the toast reads the
					 // prefix followed by (Home > Food > Warm > Ginger).
					 final Toast toast = Toast.makeText(v.getContext(),
							 strTfrTo+" ("+strPath1+" > "+strPath2+" > "+strPath3+" > "+strChildNm+")", Toast.LENGTH_LONG);
					 toast.show();
					 startActivity(myIntent);
					 
				return true;
				}
	        });           
    }

    /**
     * Finds the mrdn_entry_typ row whose default, zh_CN or en name equals the given text, so a
     * header in any of the three languages matches, and shows the first such row's name in the
     * current language.
     */
    private void GetHdrText(String strHdrNm, TextView tv) 
    {
    	// look up the header name in the current language
    	String strSQL = 
    			" SELECT met.mrdn_entry_nm,  met.mrdn_entry_nm_zh_CN, met.mrdn_entry_nm_en " +
    					" FROM  mrdn_entry_typ met " +    						
    					" WHERE (met.mrdn_entry_nm = ? " +
    					"		OR met.mrdn_entry_nm_zh_CN = ? " +
    					"		OR met.mrdn_entry_nm_en = ?) " + 
    					"";
    	Cursor cursor;
    	try{
    		cursor = db.rawQuery(strSQL, new String[] {strHdrNm, strHdrNm, strHdrNm});
            cursor.moveToFirst();
    	    if (cursor != null)
    	    {
    		  int colNumber;
    		  colNumber = cursor.getColumnIndex("mrdn_entry_nm");
    		  
    		  if (strlnggTypTxt.equals("zh_CN")) {
    			  colNumber = cursor.getColumnIndex("mrdn_entry_nm_zh_CN");
    		  }else
    			  if (strlnggTypTxt.equals("en")) {
    				  colNumber = cursor.getColumnIndex("mrdn_entry_nm_en");
    			  }
    		    
    		    tv.setText(cursor.getString(colNumber));    		  
    	    }
   	        cursor.close();   
    	   
    	} catch (Exception e){
          	Log.i(TAG, "Error" + e.getLocalizedMessage());
    	};     	
    }
    
    //Extract Group Data
    private  List<Map<String,String>> getGrpData() 
    {	    	
    	// Lists nature rows that have a sorting number, in that order, fetching each one's foods
    	// at once; each child list is appended to chldlst right after its group, which keeps the
    	// two lists aligned. Returns the groups read so far if an error stops the loop.
    	List<Map<String,String>> lstGroup = new ArrayList<Map<String,String>>();    	   	
    	Map<String, String> curGroupMap = new HashMap<String, String>();

    	    	
    	String strSQL;
    	Cursor cursor = null;
    	int colNumber;
    	
    	strSQL = "SELECT nt.ntr_typ_cd, nt.ntr_typ_nm, nt.ntr_typ_nm_zh_CN, nt.ntr_typ_nm_en " +
    			" FROM nature_typ nt " +
    			" WHERE sorting_seq_nmbr IS NOT NULL " +
    			" ORDER BY sorting_seq_nmbr";
    	     	     	
    	try {
          	cursor = db.rawQuery(strSQL, null);
    	    colNumber = cursor.getColumnIndex("ntr_typ_nm");
    	    if (strlnggTypTxt.equals("zh_CN")) {
    	    	colNumber = cursor.getColumnIndex("ntr_typ_nm_zh_CN");
    	    }else
    	  	    if (strlnggTypTxt.equals("en")) {
    	    	  colNumber = cursor.getColumnIndex("ntr_typ_nm_en");
    	    	}  
    	    
    	    grpcnt = 0;   	
    	    cursor.moveToFirst();
    	    if (cursor != null){      
    	      do{    
    	        curGroupMap = new HashMap<String, String>();
   	        
    	        String cur_nature = cursor.getString(colNumber);
    	  
    	        curGroupMap.put("header_nm", cur_nature);
    	        // group_nm is the key onChildClick reads back to find the group's foods.
    	        curGroupMap.put("group_nm", cur_nature);  // group item list    	      
    	        
    	        curGroupMap.put("remark", "  ");
    	        lstGroup.add(curGroupMap);    	        
    	     
    	        // Child List
    	        chldlst.add( getChldData(cur_nature));         	           
    	        grpcnt++;
    	        
    	      } while (cursor.moveToNext());    	    	    		
  	        }  
    	    cursor.close();
    	    
   		} catch (Exception e){
           	Log.i(TAG, "Error" + e.getLocalizedMessage());
           	if (cursor != null) cursor.close();
   		};

	return lstGroup;	
    }
    
	  //  Extract Child Data
	 private  List<Map<String,String>> getChldData( String strGroup) 
	 { 	
		 // Collects the foods of the nature whose default, zh_CN or en name equals strGroup,
		 // ordered by the food's sorting number, as maps of child_nm and child_rmk_nm; returns
		 // what was read so far if a read fails.
		 List<Map<String,String>> lstChild = new ArrayList<Map<String,String>>();
		 Map<String, String> curChildMap = new HashMap<String, String>();	 
		 String strSQL;
		 int colNumber;
		 int colNumber2;
		 int colNumber3;
		 Cursor cursor = null;
	    	
		 strSQL = "SELECT f.fd_typ_cd, f.fd_typ_nm, fd_typ_nm_zh_CN, fd_typ_nm_en, nt.ntr_typ_nm, nt.ntr_typ_nm_zh_CN, nt.ntr_typ_nm_en " +
			 	" FROM food f " + 
			    "   INNER JOIN nature_typ nt " +
				" 	ON nt.ntr_typ_cd = f.ntr_typ_cd " +
				" WHERE	( nt.ntr_typ_nm = ? " +
				" 			OR nt.ntr_typ_nm_zh_CN = ? " +
				" 			OR nt.ntr_typ_nm_en = ?)  " +
				" ORDER BY f.sorting_seq_nmbr"; 
		
		 try{   	    	        	    	  
	    	    	    	     
	    	cursor = db.rawQuery(strSQL, new String[] {strGroup, strGroup, strGroup});    	    	    	  
	   	    colNumber = cursor.getColumnIndex("fd_typ_cd");    	    		
	   	    colNumber2 = cursor.getColumnIndex("fd_typ_nm");
	   	    colNumber3 = cursor.getColumnIndex("ntr_typ_nm");
	   	    if (strlnggTypTxt.equals("zh_CN")) {
	   	    	colNumber2 = cursor.getColumnIndex("fd_typ_nm_zh_CN");
	   	    	colNumber3 = cursor.getColumnIndex("ntr_typ_nm_zh_CN");
	   	    }else
	   	  	    if (strlnggTypTxt.equals("en")) {
	   	    	  colNumber2 = cursor.getColumnIndex("fd_typ_nm_en");
	   	    	  colNumber3 = cursor.getColumnIndex("ntr_typ_nm_en");
	   	    	}  
	   	    cursor.moveToFirst();    	    
	   	    if (cursor != null) {   	      
	   	    	do{	 
		   	    	curChildMap = new HashMap<String, String>();
		   	    	int iFoodTypCd = cursor.getInt(colNumber); 
		   	    	String strFoodTypNm = cursor.getString(colNumber2);	
		   	    	cursor.getString(colNumber3);
		   	    	// fall back to the default name when no translation exists
		   	    	if (strFoodTypNm == null) {
		   	    	   strFoodTypNm = cursor.getString(cursor.getColumnIndex("fd_typ_nm"));
		   	    	}   
		   	    	// Each food runs its own GetMeridianEntry lookup on the shared connection with
		   	    	// the food code and current language, so a group of n foods adds n lookups.
		   	    	String strMrdnEntryNm = new GetMeridianEntry().getMrdnEntryLst(iFoodTypCd, db, strlnggTypTxt);	  	    		   	        	       	    	   	    		  	
	    		
		   	    	// child
		   	    	curChildMap.put("child_nm", strFoodTypNm );
		   	    	// child's remark
		   	        curChildMap.put("child_rmk_nm", strMrdnEntryNm); 
			        lstChild.add(curChildMap);
	   	       	} while (cursor.moveToNext());
	   	    } 
	   	    cursor.close(); 
	      		    	  
		} catch (Exception e){
	      	Log.i(TAG, "Error" + e.getLocalizedMessage());
	      	if (cursor != null) cursor.close();
		};		 
		 
	return lstChild;
	}

    /**
     * The null check covers the case where opening failed in onCreate.
     */
    @Override
    protected void onDestroy() {
        if (db != null)
            db.close();
        super.onDestroy();
    }
}
