/*
 * Shows the foods of one category from a bundled SQLite database, chosen by the header name and
 * codes passed in the launching Intent, and lets the user open a food, switch language or go home.
 * onCreate opens the database first, because displayResultList and every query helper read the db
 * field. displayResultList picks one of three layouts by header (Chinese medicine, vegetable,
 * anything else). It then fills either an expandable list from getGrpData and getChldData or a
 * flat list from getData, and GetHdrText sets the title. The language code in strlnggTypTxt
 * selects the name columns each query reads, a language toggle rebuilds the whole screen by
 * calling displayResultList again, and clicks start other screens with a Bundle carrying the
 * breadcrumb path, category code and language.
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodItem extends Activity 
{	

	/**
	 * Opened in onCreate and closed in onDestroy; every query helper reads it, and if opening
	 * failed it stays null, so their queries throw into their own catch blocks and nothing is
	 * shown.
	 */
	private SQLiteDatabase db;
	private List<Map<String, String>> grouplst;	
	/**
	 * Child rows for the vegetable view; getGrpData appends one entry per group in the same order
	 * it builds the groups, so index i here belongs to group i.
	 */
	private List<List<Map<String, String>>> chldlst;	
	
	/**
	 * Breadcrumb levels shown at the top and handed on to each screen started from here; strPath3
	 * becomes this screen's own header.
	 */
	String strPath1;
	String strPath2;
	String strPath3;
	TextView txtSrchItem;
	private static final String TAG = "DBExample";
	//Database name
	private static final String DBNAME = "dbhealthme.sqlite";
	String sort_typ_flg;
	int ctgry_typ_cd;
	String pre_header_nm;
	String strHdrRmk;
	String strSrtTypNm;
	/**
	 * Number of groups added by the last getGrpData call.
	 */
	private int grpcnt = 0;
	/**
	 * Current display language: "zh_CN" and "en" pick their own columns and strings, and any other
	 * value, such as "zh_HK", uses the default ones.
	 */
	String strlnggTypTxt;
	/**
	 * Language the screen was opened with; the toggle does not change it, so getData keeps its
	 * first sort order after a switch.
	 */
	String strOrglnggTypTxt;
	String strMainPage, strNatureType, strPenOrder, strMrdnEntry;
	String strChimdce, msgpenorder, strFood;
	/**
	 * Screen density in dpi; decides how much of the breadcrumb is shown and, for screens opened
	 * in English, the sort order of the food list.
	 */
	int intScreenDPI;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Must run before displayResultList, whose queries all go through db.
		openAndQueryDatabase();

		Bundle extras = getIntent().getExtras();		
		// The extras must carry this key, since displayResultList calls equals on the value
		// straight away.
		strlnggTypTxt = extras.getString("strlnggTypTxt");
		strOrglnggTypTxt = strlnggTypTxt;
		
        displayResultList();  
	}
	
	private void openAndQueryDatabase() 
	{
		DataBaseHelper myDbHelper = new DataBaseHelper(this);	
	    try 
	    {
			// A failure here throws Error rather than an exception, so the activity stops instead
			// of running without its data.
			myDbHelper.createDataBase();
		} 
		catch (IOException ioe) 
		{		 
			throw new Error("Unable to create database");		 
		}
	    
		try 
		{ 
			// Opens the database by name in the app's private storage; an exception is only logged
			// and db stays null.
			this.db = this.openOrCreateDatabase(DBNAME, MODE_PRIVATE, null);
		} 
		catch (Exception e) 
		{
			Log.i(TAG, "Error " + e);
		}		
	}

	/**
	 * Runs from onCreate and again on each language toggle; each run re-reads the extras, inflates
	 * a fresh layout and attaches new listeners, so nothing from the previous run is kept.
	 */
	private void displayResultList() 
	{        
		Bundle extras;
		
		extras = getIntent().getExtras();
		ctgry_typ_cd =  extras.getInt("ctgry_typ_cd");
		pre_header_nm = extras.getString("header_nm");
		strHdrRmk = extras.getString("header_remark");
		strSrtTypNm = extras.getString("sorting_typ_nm");
		
		// Localized labels
		if(strlnggTypTxt.equals("zh_CN"))
		{
			// In zh_CN the food and meridian-entry labels still come from the default resources;
			// any code other than zh_CN or en uses the default set.
			strMainPage = getString(R.string.mainpage_zh_CN).toString();
			strNatureType = getString(R.string.naturetype_zh_CN).toString();
			strPenOrder = getString(R.string.penorder_zh_CN).toString();
			strChimdce = getString(R.string.chimdcne_zh_CN).toString();
			msgpenorder = getString(R.string.msgpenorder_zh_CN).toString();
			strFood = getString(R.string.food).toString();
			strMrdnEntry = getString(R.string.mrdnentry).toString();
		}
		else if(strlnggTypTxt.equals("en"))
		{
			strMainPage = getString(R.string.mainpage_en).toString();
			strNatureType = getString(R.string.naturetype_en).toString();
			strPenOrder = getString(R.string.penorder_en).toString();
			strChimdce= getString(R.string.chimdcne_en).toString();
			msgpenorder = getString(R.string.msgpenorder_en).toString();
			strFood = getString(R.string.food_en).toString();	
			strMrdnEntry = getString(R.string.mrdnentry_en).toString();
		}
		else
		{			
			strMainPage = getString(R.string.mainpage).toString();
			strNatureType = getString(R.string.naturetype).toString();
			strPenOrder = getString(R.string.penorder).toString();
			strChimdce= getString(R.string.chimdcne).toString();
			msgpenorder = getString(R.string.msgpenorder).toString();
			strFood = getString(R.string.food).toString();
			strMrdnEntry = getString(R.string.mrdnentry).toString();
			
		}
		
		intScreenDPI = this.getResources().getDisplayMetrics().densityDpi;
		
		// The header is compared with the Chinese-medicine label of all three languages, ignoring
		// case, since a language toggle keeps the header it was opened with.
		if(pre_header_nm.toUpperCase().equals(getString(R.string.chimdcne_zh_CN).toString().toUpperCase())
				|| pre_header_nm.toUpperCase().equals(getString(R.string.chimdcne_en).toString().toUpperCase())
				|| pre_header_nm.toUpperCase().equals(getString(R.string.chimdcne).toString().toUpperCase()))
		{	
			// Outside English the Chinese-medicine screen gets the layout with an extra two-row
			// list above the foods; in English it uses the plain list layout without that list.
			if (!strlnggTypTxt.equals("en"))//chi			
		      {  
				setContentView(R.layout.fooditemlvsrt); 
				
				
		    	TextView txtGroupNm;
				txtGroupNm = (TextView) findViewById(R.id.txtGroupNm);
				txtGroupNm.setText(msgpenorder);
				
				
				ListView lvextraline = (ListView) findViewById(R.id.lvextraline);
				lvextraline.setAdapter(new SimpleAdapter(this, getExtraLineData(),
						R.layout.itemrowvideo, new String[] { "main_nm", "sub_nm" },
						new int[] { R.id.tvField1, R.id.tvField2 }));
				
				// The row's label is passed as both header_nm and soup_typ_nm; the meridian-entry
				// row opens MERIDIANENTRY and the nature-type row opens FOODNATURE.
				lvextraline.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					
					 Bundle bundle;
	  	        	 Intent i;
	                 public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	                 {	                
	                	bundle = new Bundle();
	                	
	                	// getExtraLineData is called again on click and rebuilds the same two rows
	                	// from the current labels, so position 0 is the nature-type row and 1 the
	                	// meridian-entry row.
	                	String strItemHead = (String) getExtraLineData().get(position).get("main_nm");
	                	bundle.putString("header_nm",strItemHead);
	                	bundle.putString("soup_typ_nm",strItemHead);
	                	bundle.putInt("ctgry_typ_cd",ctgry_typ_cd);
	                	bundle.putString("strPath1", strPath1);
	                	bundle.putString("strPath2", strPath2);
	                	bundle.putString("strPath3", strPath3);
	                	bundle.putString("strlnggTypTxt",strlnggTypTxt);
	                	
	                	if(strItemHead == strMrdnEntry)
	                	{
	                		i = new Intent("com.alvorio.healthme.MERIDIANENTRY");
	                	}
	                	else
	                	{
	                		i = new Intent("com.alvorio.healthme.FOODNATURE");
	                	}
	                    
	                    i.putExtras(bundle);
	                    startActivity(i);
	                 }
				});
		      }
	            else
	            {	            		
	            	setContentView(R.layout.fooditemlv);	            	  	
		      }
	    }  
		else if(pre_header_nm.toUpperCase().equals(getString(R.string.vegetable_zh_CN).toString().toUpperCase()) 
				|| pre_header_nm.toUpperCase().equals(getString(R.string.vegetable_en).toString().toUpperCase())
				|| pre_header_nm.toUpperCase().equals(getString(R.string.vegetable).toString().toUpperCase()))
		{
			// The vegetable header gets the expandable group layout that is filled further down.
			setContentView(R.layout.bodybnfyexp); //for vegetable
			
		}
		else
		{
			setContentView(R.layout.fooditemlv); //for others
	        		
		}
		//add ad
        loadAds();
        
        // The current header becomes the third breadcrumb level, so a screen opened from here
        // receives a three-level trail.
        strPath1 = extras.getString("strPath1");		
   		strPath2 = extras.getString("strPath2");		
   		strPath3 = pre_header_nm;
   		// Needs the new layout already set, since it looks up the title view in it.
   		GetHdrText(strPath3);	
   		
   		TextView txtPath1 = (TextView) findViewById(R.id.txtPath1);
   		TextView txtPath2 = (TextView) findViewById(R.id.txtPath2);
   		TextView txtPath3 = (TextView) findViewById(R.id.txtPath3);   		
   		TextView tvHdrRmk = (TextView) findViewById(R.id.tvHdrRmk);         
        
    	// DENSITY_XXHIGH is 480 dpi; at or above it the full trail is shown, e.g. "Main", " >
    	// Food", " > Vegetable", while lower densities show only the second level.
    	if (intScreenDPI >= DisplayMetrics.DENSITY_XXHIGH) //xxhdpi and above
    	{
    		txtPath1.setText(strPath1);
    		txtPath2.setText(" > " + strPath2);
            txtPath3.setText(" > " + strPath3);
    	}
    	else //lower densities
    	{    		
    		txtPath2.setText(strPath2);
    	}
    	      
    	// The header remark is shown only outside English.
    	if (!strlnggTypTxt.equals("en"))//chi			
    	{    	
    		tvHdrRmk.setText(strHdrRmk);
    	}					
       
      //home
        try
        {
	    	// Any exception while wiring the home button is logged, and the rest of the screen is
	    	// still built.
	    	ImageView imghome = (ImageView) findViewById(R.id.imghome);
	    	imghome.setOnClickListener(new View.OnClickListener() 
	    	{
	        	Intent i;
	            public void onClick(View v) 
	            {	                	           	
	                i = new Intent("com.alvorio.healthme.MAINLAYOUT");
	                startActivity(i);
	                
	            }
	        });
        }
        catch (Exception e) 
		{
			Log.i(TAG, "Error " + e);
		}
           
        //eng
        ImageView imgEng = (ImageView)findViewById(R.id.imgEng);        		  
        imgEng.setOnClickListener(new View.OnClickListener() 
        {            
            // From English the language becomes the one GetLanguage reports, with "zh_HK" used if
            // that is also "en"; from any other language it becomes "en". The screen is then
            // rebuilt by displayResultList.
            public void onClick(View v) 
            {
            	if (strlnggTypTxt.equals("en"))
            	{	
            		strlnggTypTxt = new GetLanguage().getLanguage();
            		if(strlnggTypTxt.equals("en"))
            		{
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
       
        // The button shows the language it will switch to: the Chinese icon while in English, the
        // English icon otherwise.
        if (strlnggTypTxt.equals("en"))			
        {    	
        	imgEng.setImageResource(R.drawable.chi);		            	
        }					
        else
        {		            	
        	imgEng.setImageResource(R.drawable.eng);
        }
         	
		if(pre_header_nm.toUpperCase().equals(getString(R.string.vegetable_zh_CN).toString().toUpperCase()) 
				|| pre_header_nm.toUpperCase().equals(getString(R.string.vegetable_en).toString().toUpperCase())
				|| pre_header_nm.toUpperCase().equals(getString(R.string.vegetable).toString().toUpperCase()))
		{					
			ExpandableListView expBodyBnfy = (ExpandableListView) findViewById(R.id.ExpBodyBnfy); 
	 		// chldlst must be a fresh list before getGrpData runs, because getGrpData appends each
	 		// group's children to it; keeping the old list after a toggle would leave old children
	 		// ahead of the new groups.
	 		grouplst = new ArrayList<Map<String, String>>();
	 		chldlst = new ArrayList<List<Map<String, String>>>();
			        
	 		grouplst = getGrpData();
	        ExpandableAdapter adapter = new ExpandableAdapter(this, grouplst, chldlst);
	       
		   // Removes the default expand arrow from group rows.
		   expBodyBnfy.setGroupIndicator(null);
	       expBodyBnfy.setAdapter(adapter);	        	        
	       
	       expBodyBnfy.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
	       {

	   	        	Bundle bundle;	    			
	   	        	Intent i;		
					
					@Override
					public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {			
						
						bundle = new Bundle();	
						
						// The group list is queried again on each click; its ctgry_typ_cd picks
						// the sub-category whose children are queried again, and childPosition
						// indexes that list, which has the same order as the rows on screen
						// because both come from the same query and language.
						String grouptext = getGrpData().get(groupPosition).get("group_nm");
						String header = getGrpData().get(groupPosition).get("header_nm");
		                String ctgrytyp = getGrpData().get(groupPosition).get("ctgry_typ_cd"); 
						
						// Only the food name is passed on, under fd_typ_nm, along with this
						// screen's category code, path and language.
						bundle.putString("fd_typ_nm",getChldData(Integer.valueOf(ctgrytyp)).get(childPosition).get("child_nm"));
						bundle.putInt("ctgry_typ_cd",ctgry_typ_cd);			
						bundle.putString("strPath1",strPath1);
						bundle.putString("strPath2",strPath2);
						bundle.putString("strPath3",strPath3);				
						bundle.putString("strlnggTypTxt",strlnggTypTxt);
						i = new Intent("com.alvorio.healthme.FOODDETAIL");
						
                        i.putExtras(bundle);
                        startActivity(i);
                                
	   		    		// Returning true marks the click as handled.
	   		    		return true;
	   		    		
	   		    	}	 
	       });
		}
		else
		{			
	            	SimpleAdapter simple = null;

            		// Chinese-medicine rows use the text-only row layout; every other header adds
            		// the food picture.
            		if(pre_header_nm.toUpperCase().equals(getString(R.string.chimdcne).toString().toUpperCase())
        					|| pre_header_nm.toUpperCase().equals(getString(R.string.chimdcne_en).toString().toUpperCase())
        					|| pre_header_nm.toUpperCase().equals(getString(R.string.chimdcne_zh_CN).toString().toUpperCase()))
        			{
            			simple = new SimpleAdapter(this, getData(),
            					R.layout.itemrow, new String[] {"fd_typ_nm",  "ntr_typ_nm", "sub_ctgry_typ_nm"}, new int[] { R.id.tvField1,
            							R.id.tvField3, R.id.tvField4 });
            		}
            		else
            		{
            			simple = new SimpleAdapter(this, getData(),
            					R.layout.itemrowpic, new String[] { "img_nm", "fd_typ_nm",  "ntr_typ_nm", "sub_ctgry_typ_nm"}, new int[] { R.id.imgLeft,
            							R.id.tvField1, R.id.tvField3, R.id.tvField4 });
            		}
            		
	            	ListView lvFoodItem = (ListView) findViewById(R.id.lvFoodItem);
	        		lvFoodItem.setAdapter(simple);
	                		
	            	lvFoodItem.setOnItemClickListener(new AdapterView.OnItemClickListener()
	            	{
	            		Bundle bundle;
	            		Intent i;
	                 
	                     public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	                     {			                    	
	                    	bundle = new Bundle();	                    	
	                    	// getData stores fd_typ_cd as an Integer, which this cast relies on;
	                    	// the query runs again for each click and position indexes its result.
	                    	bundle.putInt("fd_typ_cd",(Integer) getData().get(position).get("fd_typ_cd"));
	                    	bundle.putString("fd_typ_nm",(String) getData().get(position).get("fd_typ_nm"));
	                    	bundle.putInt("ctgry_typ_cd",ctgry_typ_cd);			
	                    	bundle.putString("strPath1",strPath1);
	                    	bundle.putString("strPath2",strPath2);
	                    	bundle.putString("strPath3",strPath3);				
	                    	bundle.putString("strlnggTypTxt",strlnggTypTxt);
	                    	i = new Intent("com.alvorio.healthme.FOODDETAIL");
	                    
	                        i.putExtras(bundle);
	                        startActivity(i);
	                     }
	            	});
		}
		
	}
	

	/**
	 * Builds one group per category in a fixed set of category codes, ordered by sorting_seq_nmbr,
	 * with the name column picked by language; for each group it also appends that category's
	 * children to chldlst so the two lists stay parallel.
	 */
	private List<Map<String, String>> getGrpData() 
	{
		//for group list
		List<Map<String, String>> group = new ArrayList<Map<String, String>>();
		Map<String, String> curGroupMap_food_catlog = new HashMap<String, String>();
		
		try
		{
			String ctgryQuery = "SELECT ctgry_typ_cd, ctgry_typ_nm, ctgry_typ_nm_zh_CN, ctgry_typ_nm_en, img_nm " +
	        					" FROM food_category fc" +
	        					" WHERE ctgry_typ_cd IN (2, 10, 11, 12, 13, 14, 18, 19) "+
	        					" ORDER BY sorting_seq_nmbr";

			Cursor cur_food_catlog = db.rawQuery(ctgryQuery, null);
						
  		    int cat_nm = 0;
  		    if (strlnggTypTxt.equals("zh_CN"))
  		    {
  		    	cat_nm = cur_food_catlog.getColumnIndex("ctgry_typ_nm_zh_CN");
  		    }
  		    else if(strlnggTypTxt.equals("en"))
	        {
  		    	cat_nm = cur_food_catlog.getColumnIndex("ctgry_typ_nm_en");
	        }
	        else
	        {
  		    	cat_nm = cur_food_catlog.getColumnIndex("ctgry_typ_nm");
	        }
	  		    // This local column index shadows the ctgry_typ_cd field inside the method.
	  		    int ctgry_typ_cd = cur_food_catlog.getColumnIndex("ctgry_typ_cd");	
			    int img_nm = cur_food_catlog.getColumnIndex("img_nm");
			    grpcnt = 0;
	  		    // The do-while reads the current row before advancing, so with no rows the first
	  		    // read throws and the catch returns the groups collected so far, none.
	  		    cur_food_catlog.moveToFirst();
						    
			    if (cur_food_catlog != null) 
			    {
			    	do 
			    	{
			    		curGroupMap_food_catlog = new HashMap<String, String>();
		  		    	String group_nm = cur_food_catlog.getString(cat_nm);
		  		    	int ctgry_typ_cd_a = cur_food_catlog.getInt(ctgry_typ_cd);
		  		    	String img_nm_a = cur_food_catlog.getString(img_nm);
		  		    	// header_nm and group_nm hold the same localized name; the category code
		  		    	// is stored as text since the map holds only strings.
		  		    	curGroupMap_food_catlog.put("header_nm",group_nm);
		  		    	curGroupMap_food_catlog.put("group_nm",group_nm);
		  		    	curGroupMap_food_catlog.put("ctgry_typ_cd",String.valueOf(ctgry_typ_cd_a));
		  		    	
		  		    	// An empty image name leaves the img_nm key out of the map.
		  		    	if (!"".equals(img_nm_a))
		  		    	{		  		    	
		  		    		curGroupMap_food_catlog.put("img_nm",img_nm_a);		  		    		
		  		    	}
		  		    	  	    	  	    	  		    	 
		  		    	group.add(curGroupMap_food_catlog);
		  		    	chldlst.add(getChldData(ctgry_typ_cd_a));
		  		    	grpcnt = grpcnt + 1;
			    		
			    	
			    	} while (cur_food_catlog.moveToNext());		 		
	
			    }
	
			    cur_food_catlog.close();
		}
		catch (Exception e) 
		{
			Log.i(TAG, "Error" + e.getLocalizedMessage());
		}
		
			
		return group;
	}

	/**
	 * Returns the foods of category 2 whose sub-category equals the given code, joined with their
	 * nature type; in English they are sorted by English name, otherwise by sorting_seq_nmbr.
	 */
	private List<Map<String, String>> getChldData(int sub_ctgry_typ_cd) 
	{	
		List<Map<String, String>> child = new ArrayList<Map<String, String>>();
		Map<String, String> curChildMap_food = new HashMap<String, String>();
		Cursor cur_food = null;
		
		try
		{			
			String chldQuery_food = "SELECT fd_typ_nm, fd_typ_nm_en, fd_typ_nm_zh_CN, f.img_nm, nt.ntr_typ_nm, nt.ntr_typ_nm_zh_CN, nt.ntr_typ_nm_en"+
	  		    " FROM food f "+  			
  			    "\t  INNER JOIN nature_typ nt"+     
  			    "      ON nt.ntr_typ_cd = f.ntr_typ_cd"+
  			    " WHERE ctgry_typ_cd = 2 AND sub_ctgry_typ_cd = '"+ sub_ctgry_typ_cd +"' ";
  			              		   
			if(strlnggTypTxt.equals("zh_CN"))
			{
				chldQuery_food = chldQuery_food + "ORDER BY f.sorting_seq_nmbr";
							
			}
			else if(strlnggTypTxt.equals("en"))
			{
				chldQuery_food = chldQuery_food + "ORDER BY f.fd_typ_nm_en";
			}
			else
			{
				chldQuery_food = chldQuery_food + "ORDER BY f.sorting_seq_nmbr";		
			}   		  	    
						
			    cur_food = db.rawQuery(chldQuery_food, null);	  		    
	  		    // Indexes of the food and nature name columns for the current language; other
	  		    // codes read the default columns.
	  		    int fd_nm = 0;
	  		    int ntr_typ = 0;
	  		    if (strlnggTypTxt.equals("zh_CN"))
		  		{
		  			fd_nm = cur_food.getColumnIndex("fd_typ_nm_zh_CN");
		  			ntr_typ = cur_food.getColumnIndex("ntr_typ_nm_zh_CN");
		  		            
		  		}
		  		else if(strlnggTypTxt.equals("en"))
		  		{
		  			fd_nm = cur_food.getColumnIndex("fd_typ_nm_en");
		  			ntr_typ = cur_food.getColumnIndex("ntr_typ_nm_en");
		  		}
		  		else
		  		{
		  			fd_nm = cur_food.getColumnIndex("fd_typ_nm");
		  			ntr_typ = cur_food.getColumnIndex("ntr_typ_nm");
		  		}	  		    	
	  		    int img_nm = cur_food.getColumnIndex("img_nm");
	  		    cur_food.moveToFirst();
						    
			    if (cur_food != null) 
			    {
			    	do 
			    	{
			    		curChildMap_food = new HashMap<String, String>();
			    			  		    			  		    	
		  		    	String child_nm = cur_food.getString(fd_nm);		  	
		  		    	// fall back to the default name when no translation exists
		  		    	if (child_nm == null)
		  		    		child_nm = cur_food.getString(cur_food.getColumnIndex("fd_typ_nm"));
		  		    	// child_rmk_nm holds the nature-type name in the current language.
		  		    	String child_remark_nm = cur_food.getString(ntr_typ);
		  		    	String child_img_nm = cur_food.getString(img_nm);
		  		
		  		    	// Rows whose name is empty text are skipped, so a child's position counts
		  		    	// only the kept rows.
		  		    	if(!child_nm.equals(""))
		  		    	{
		  		    		curChildMap_food.put("child_nm",child_nm);
		  		    		
		  		    		curChildMap_food.put("child_rmk_nm",child_remark_nm);
		  		    		
		  		    		if (!"".equals(child_img_nm))
		  		    	  	{		  		    	
		  		    			curChildMap_food.put("child_img_nm",child_img_nm);
		  		    	  		
		  		    	  	}
		    
		  		    		child.add(curChildMap_food);
		  		    	}
			    		
			    	} while (cur_food.moveToNext());		 		
	
			    }
	
			    cur_food.close();
		}
		catch (Exception e) 
		{
			Log.i(TAG, "Error" + e.getLocalizedMessage());
			// Closes the cursor here too, since the close in the try block is skipped when a read
			// throws.
			if (cur_food != null) cur_food.close();
		}
			
		return child;
	}	
	
	
	
	/**
	 * Loads the request built by Ads into the banner of the current layout, so it must run after
	 * setContentView.
	 */
	private void loadAds() 
	{
	    Ads ads = new Ads();
	    AdView adView = (AdView) findViewById(R.id.adView);
	    adView.loadAd(ads.loadAds());
	    
	}
	
	/**
	 * Finds the category whose name in any of the three languages equals header_nm and shows its
	 * name in the current language as the title; only the first matching row is read.
	 */
	private void GetHdrText(String header_nm)
    {
		String ctgryQuery = " SELECT " +
			 		 " ctgry_typ_nm, ctgry_typ_nm_zh_CN, ctgry_typ_nm_en" +
			 		 " FROM " +
		 		 	 " food_category fc" +
		 		 	 " WHERE " +
		 		 	 "(fc.ctgry_typ_nm_zh_CN = ?" +
		 		 	 "\t\tOR fc.ctgry_typ_nm_en = ?" +
		 		 	 "\t\tOR fc.ctgry_typ_nm = ?) ";
		
		Cursor cur_food_catlog = null;
		try
		{
			// The header is bound three times as query arguments, one per language column.
			cur_food_catlog = db.rawQuery(ctgryQuery, new String[] { header_nm, header_nm, header_nm });
			cur_food_catlog.moveToFirst();
			
			if (cur_food_catlog != null) 
			{ 
				int cat_nm = 0;
	  		    if (strlnggTypTxt.equals("zh_CN"))
	  		    {
	  		    	cat_nm = cur_food_catlog.getColumnIndex("ctgry_typ_nm_zh_CN");
	  		    }
	  		    else if(strlnggTypTxt.equals("en"))
		        {
	  		    	cat_nm = cur_food_catlog.getColumnIndex("ctgry_typ_nm_en");
		        }
		        else
		        {
	  		    	cat_nm = cur_food_catlog.getColumnIndex("ctgry_typ_nm");
		        }	
				
				String ctgry_typ_nm = cur_food_catlog.getString(cat_nm);
	  	
				// Long headers use the smaller text view
				if (header_nm.length() >= 15) 
				{
					// The smaller title view is used when the incoming header, not the translated
					// name, is 15 or more characters long.
					txtSrchItem = (TextView) findViewById(R.id.txtSrchItemSmall);
			             			             			        
				} 
				else 
				{	
					txtSrchItem = (TextView) findViewById(R.id.txtSrchItem);
	               			             			             				
				}
				
				txtSrchItem.setText(ctgry_typ_nm);
			
			}
			
			cur_food_catlog.close();		
		}
		catch (Exception e) 
		{
			Log.i(TAG, "Error" + e.getLocalizedMessage());
			if (cur_food_catlog != null) cur_food_catlog.close();
		}
    } 
	
	/**
	 * Two rows for the extra list, nature type first and meridian entry second; both labels are
	 * set in displayResultList, which must run first.
	 */
	private List<Map<String, Object>> getExtraLineData() 
	{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();

		
		map.put("main_nm", strNatureType);
		list.add(map);
		
		
		map = new HashMap<String, Object>();
		map.put("main_nm", strMrdnEntry);	
		list.add(map);
	
		return list;
	}
	
	
	/**
	 * Reads the foods for the flat list. A ctgry_typ_cd extra of 0 means a search by the
	 * ctgry_typ_nm extra, matched against all three language name columns; any other code lists
	 * the foods of that category.
	 */
	private List<Map<String, Object>> getData() 
	{			
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    	Map<String, Object> map = new HashMap<String, Object>();
			Bundle extras = getIntent().getExtras();
			String strQry;
			String[] qryArgs = null;
			Cursor cur = null;
			
			int pre_ctgry_typ_cd = extras.getInt("ctgry_typ_cd");
			String ctgry_typ_nm = extras.getString("ctgry_typ_nm");
		
			try
		   {
		        
		        if(pre_ctgry_typ_cd == 0)
		        {
		        	//search result
		        	strQry = "SELECT f.fd_typ_cd, f.fd_typ_nm, f.fd_typ_nm_zh_CN, f.fd_typ_nm_en, nt.ntr_typ_nm, nt.ntr_typ_nm_zh_CN, nt.ntr_typ_nm_en, f.img_nm" +
			        " FROM food_category fc" +			
					" INNER JOIN food f" +
					" ON f.ctgry_typ_cd = fc.ctgry_typ_cd" +
					" Left JOIN nature_typ nt" +
					" ON nt.ntr_typ_cd = f.ntr_typ_cd" +
					" WHERE (fc.ctgry_typ_nm_zh_CN = ?" + 
					"\t\tOR fc.ctgry_typ_nm_en = ?" +
					"\t\tOR fc.ctgry_typ_nm = ?" +
					") ";
		        	qryArgs = new String[] { ctgry_typ_nm, ctgry_typ_nm, ctgry_typ_nm };
		        
		        }
		        else
		        {
		        	// The food_category join is on the food's sub-category, so fc columns here,
		        	// including fc.sorting_seq_nmbr in one sort order, describe the sub-category.
		        	strQry = "SELECT f.fd_typ_cd, f.fd_typ_nm, nt.ntr_typ_nm, f.fd_typ_nm_zh_CN, nt.ntr_typ_nm_zh_CN, f.fd_typ_nm_en, nt.ntr_typ_nm_en," + 
		        		     " fc.ctgry_typ_nm,  fc.ctgry_typ_nm_en,  fc.ctgry_typ_nm_zh_CN, f.img_nm" + 
		        			 " FROM food f" + 
		        			 " LEFT JOIN nature_typ nt" + 
		        			 " ON nt.ntr_typ_cd = f.ntr_typ_cd" + 
		        			 " LEFT JOIN food_category fc" + 
		        			 " ON fc.ctgry_typ_cd = f.sub_ctgry_typ_cd" + 
							 " WHERE f.ctgry_typ_cd = '"+ pre_ctgry_typ_cd +"' " ;
		        }
		    	    	    	    
			   
			    String addOrder = "";	    
			        			    
			    // With no sorting_typ_nm extra the order depends on launch language and density,
			    // e.g. opened in English at 480 dpi it sorts by sub-category sequence,
			    // sub-category code and food sequence, and at 320 dpi by English food name; with a
			    // sorting type it sorts by nature-type sequence.
			    if(strSrtTypNm == null)
			    {
			    	if(strOrglnggTypTxt.equals("en"))
					{
			    		if (intScreenDPI >= DisplayMetrics.DENSITY_XXHIGH) //xxhdpi and above
				    	{
			    			addOrder = "ORDER BY " + "  fc.sorting_seq_nmbr, f.sub_ctgry_typ_cd, f.sorting_seq_nmbr ";
				    	}
						else 
						{
							addOrder = "ORDER BY f.fd_typ_nm_en ";																
						}	
					}
			    	else
			    	{
			    		addOrder = "ORDER BY f.sub_ctgry_typ_cd, f.sub_ctgry_typ_cd, f.sorting_seq_nmbr ";
			    	}
				}
			    else
			    {
			    	addOrder = "ORDER BY nt.sorting_seq_nmbr ";
			    }
			    
	    		strQry = strQry + addOrder;	


			   cur = db.rawQuery(strQry, qryArgs);

		  		    int fd_nm = 0;
		  		    int ntr_typ = 0;
		  		    // Indexes of the name columns for the current language; other codes read the
		  		    // default columns.
		  		    if (strlnggTypTxt.equals("zh_CN"))
		  		    {
		  		    	fd_nm = cur.getColumnIndex("fd_typ_nm_zh_CN");
		  		    	ntr_typ = cur.getColumnIndex("ntr_typ_nm_zh_CN");
		  		    	cur.getColumnIndex("ctgry_typ_nm_zh_CN");
		  		    }
		  		    else if(strlnggTypTxt.equals("en"))
		  		    {
		  		    	fd_nm = cur.getColumnIndex("fd_typ_nm_en");
		  		    	ntr_typ = cur.getColumnIndex("ntr_typ_nm_en");
		  		    	cur.getColumnIndex("ctgry_typ_nm_en");
		  		    }
		  		    else
		  		    {
		  		    	fd_nm = cur.getColumnIndex("fd_typ_nm");
		  		    	ntr_typ = cur.getColumnIndex("ntr_typ_nm");		  		    	
		  		    	cur.getColumnIndex("ctgry_typ_nm");
		  		    }
		  		    	  		    
		  		    int fd_cd = cur.getColumnIndex("fd_typ_cd");			
					int img_nm = cur.getColumnIndex("img_nm");
					
					cur.moveToFirst();					

				    if (cur != null) 
				    {
					    do 
					    {
					    	map = new HashMap<String, Object>();
					    	
					    	int fd_cd_a = cur.getInt(fd_cd);
					    	String fd_typ_nm_a = cur.getString(fd_nm);

							// Fall back to the default-language name
							if (fd_typ_nm_a == null) 
							{
								fd_typ_nm_a = cur.getString(cur.getColumnIndex("fd_typ_nm"));
							}
							
					    	String ntr_typ_nm_a = cur.getString(ntr_typ);
					    	
					    	String img_nm_a = cur.getString(img_nm);
					        					    	
					    	// Rows without an image use the healthmeicon drawable.
					    	if(img_nm_a == null) 
							{
								img_nm_a = "healthmeicon";						
							}	
							
							// Stores the drawable's resource id, which SimpleAdapter binds into
							// the row's ImageView; getIdentifier gives 0 when no drawable has that
							// name.
							map.put("img_nm", getResources().getIdentifier("com.alvorio.healthme:drawable/" + img_nm_a, null, null));
					    	map.put("fd_typ_cd",fd_cd_a);
					    	map.put("fd_typ_nm",fd_typ_nm_a);
					    	
					    	// The nature-type name is added only outside English and only when the
					    	// row has one.
					    	if(!strlnggTypTxt.equals("en"))		
						    {
					    		if (ntr_typ_nm_a != null) 
								{
					    			map.put("ntr_typ_nm",ntr_typ_nm_a);
								}
						    }

					    	list.add(map);
		
					    } 
					    while (cur.moveToNext());
				    }
				             
				    cur.close();   
		   }
		   catch (Exception e) 
		   {
		       Log.i(TAG, "Error" + e.getLocalizedMessage());
			   // Closes the cursor when the query or a read throws before the normal close.
			   if (cur != null) cur.close();
		   }
		  
		   return list;
	}   

	@Override
	protected void onDestroy() 
	{
		if (db != null)
			db.close();
		// The database is closed before the activity is torn down.
		super.onDestroy();
	}
}
