/*
 * Shows search results for the text passed in as header_nm, grouped by category: foods, body
 * parts, benefits and main topics, each labelled in the chosen language. displayResultList loads
 * the localized category labels first, because getChldData picks its table by comparing the group
 * name with strFood, strBody, strBenefit and strMainTopic. getGrpData walks selected main_layout
 * rows, keeps only groups with at least one match and appends their child lists to chldlst in the
 * same order. Tapping a child opens the detail screen that matches its group, passing the child
 * name, the path and the language.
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

public class QuickSearch extends Activity
{
	private SQLiteDatabase db;
	private static final String DBNAME = "dbhealthme.sqlite";
	private static final String TAG = "DBExample";
	/**
	 * Group rows for the adapter, each with the group_nm and img_nm keys.
	 */
	private List<Map<String, String>> grouplst;
	/**
	 * Child lists aligned by index with grouplst; getGrpData appends to it, so it is recreated
	 * before each call.
	 */
	private List<List<Map<String, String>>> chldlst;
	
	Intent	intent;
	Bundle 	bundle;



	String	strPath1;
	String	strPath2;
	String	strFood;
	
	/**
	 * The search text from the header_nm extra; it is shown as the title and used in every LIKE
	 * pattern.
	 */
	String pre_header_nm;

	/**
	 * strOrglnggTypTxt keeps the opening language; strlnggTypTxt is the current one, toggled by
	 * the language button.
	 */
	String strOrglnggTypTxt, strlnggTypTxt;
	
	/**
	 * Localized category labels. They have to equal the group names read from main_layout for the
	 * current language, because getChldData and the click handler choose their query and target
	 * screen by these matches.
	 */
	String strBody, strMainTopic, strTransferTo, strBenefit;

	/**
	 * Number of groups kept by the last getGrpData pass.
	 */
	private int grpcnt = 0;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bodybnfyexp);
     
        loadAds();
        
        openAndQueryDatabase();
        
        //Retrieve lanugage 
        Intent myIntent = getIntent();
        // The launching intent must supply strlnggTypTxt, which drives the labels, the column
        // choice and the language button.
        strlnggTypTxt = myIntent.getExtras().getString("strlnggTypTxt");
        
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
    
    
    /**
     * Can be called to open the database.
     */
    private void openAndQueryDatabase() {
    	 try {
 	    	    DataBaseHelper myDbHelper = new DataBaseHelper(this);
 	          	    	 
 	 	    	 // If preparing the database file throws an IOException, the activity stops with
 	 	    	 // an Error.
 	 	    	 myDbHelper.createDataBase();
 	    } catch (IOException ioe) {
 	 
 	    	throw new Error("Unable to create database");
 	 
 	    }
 		try {
 			// A failure here is only logged and leaves db null.
 			this.db = openOrCreateDatabase(DBNAME, android.content.Context.MODE_PRIVATE, null);
 	    } catch (Exception sqle) {
 	    	Log.i(TAG, "Error " + sqle);
 	    }    
    }
    
    /**
     * Rebuilds the whole screen in the current language; it is called from onCreate and again by
     * the language button, so labels, listeners and the adapter are replaced each time.
     */
    private void displayResultList() 
    {
    	intent 		= getIntent();
    	bundle 		= intent.getExtras();
    	
        // Set menu path
		if (strlnggTypTxt.equals("zh_CN"))
		{
			// The labels are set before getGrpData runs further down, because group matching in
			// getChldData depends on them.
			strPath2 		= getString(R.string.srchhnt_zh_CN).toString();
			
	    	strPath1 		= getString(R.string.mainpage_zh_CN).toString();
			strBody			= getString(R.string.body_zh_CN).toString();
			strMainTopic	= getString(R.string.maintopic_zh_CN).toString();
			strTransferTo	= getString(R.string.transferto_zh_CN).toString();
			strBenefit		= getString(R.string.benefit_zh_CN).toString();
			strFood			= getString(R.string.food).toString();
		}
		else if (strlnggTypTxt.equals("en")) 
		{
			strPath2 		= getString(R.string.srchhnt_en).toString();
			
	    	strPath1 		= getString(R.string.mainpage_en).toString();
			strBody			= getString(R.string.body_en).toString();
			strMainTopic	= getString(R.string.maintopic_en).toString();
			strTransferTo	= getString(R.string.transferto_en).toString();
			strBenefit		= getString(R.string.benefit_en).toString();
			strFood			= getString(R.string.food_en).toString();
		}
		else
		{
			strPath2 		= getString(R.string.srchhnt).toString();
			
			strPath1 		= getString(R.string.mainpage).toString();
			strBody			= getString(R.string.body).toString();
			strMainTopic	= getString(R.string.maintopic).toString();
			strTransferTo	= getString(R.string.transferto).toString();
			strBenefit		= getString(R.string.benefit).toString();
			strFood			= getString(R.string.food).toString();
		}

		// Read from the bundle on each call; the title shows it unchanged in any language.
		pre_header_nm = bundle.getString("header_nm");
        
        // To obtain the references to UI components
    	TextView tvSrchItem 	= (TextView)findViewById(R.id.txtSrchItem);
    	TextView tvPath1 	= (TextView)findViewById(R.id.txtPath1);
    	TextView tvPath2 	= (TextView)findViewById(R.id.txtPath2);
    	
    	// Set category menu path
    	tvSrchItem.setText(pre_header_nm);
    	tvPath1.setText(strPath1);
    	tvPath2.setText(strPath2);
 	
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
				// From English, it switches to the GetLanguage value, or to zh_HK when that is
				// English too; otherwise it switches to English. It then rebuilds the screen.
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
        ExpandableListView explst = (ExpandableListView) findViewById(R.id.ExpBodyBnfy);
       
        grouplst 	= new ArrayList<Map<String, String>>();
        // Reset before getGrpData, which appends a child list for each group it keeps.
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

        // Expand all groups
        if (mAdapter.getGroupCount() > 0)
        	for (int i=0; i< mAdapter.getGroupCount(); i++){
        	// Every group is opened, so all matches are visible at once.
        	explst.expandGroup(i);
        }
        
        // On click child   
       explst.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // Re-reads the groups in the current language to turn the position into a group name,
            // then re-queries that group's matches to find the tapped child.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                    long id) {

            	//Get group name
				String group_nm = getGrpData().get(groupPosition).get("group_nm");

				//Create bundle
				Bundle bundle2 = new Bundle();
				Intent intent = null;

				// Get selected record
				List<Map<String, String>> chlddtl = getChldData(group_nm);

				// Get values
				String child_nm = chlddtl.get(childPosition).get("child_nm");

				// header_nm is set for every target. The food, body and main-topic targets also
				// get their own name key, while the benefit target gets only header_nm.
				bundle2.putString("header_nm", child_nm);
				bundle2.putString("strPath1",strPath1);
				bundle2.putString("strPath2",strPath2);			
				bundle2.putString("strlnggTypTxt", strlnggTypTxt);
				
				// The group label picks the screen: strFood opens food detail, strBody opens body
				// benefit, strBenefit opens food benefit, and strMainTopic opens syndrome group.
				if (group_nm.equals(strFood))
				{
					bundle2.putString("fd_typ_nm", child_nm);
					intent = new Intent("com.alvorio.healthme.FOODDETAIL");			
				}
				else if (group_nm.equals(strBody))
				{
					bundle2.putString("body_typ_nm", child_nm);
					intent = new Intent("com.alvorio.healthme.BODYBENEFIT");
				}	
				else if (group_nm.equals(strBenefit))
					intent = new Intent("com.alvorio.healthme.FOODBENEFIT");
				else if (group_nm.equals(strMainTopic))
				{
					bundle2.putString("syndrm_grp_nm", child_nm);
					intent = new Intent("com.alvorio.healthme.SYNDROMEGROUP");
				}
				
				// Get bundle
				intent.putExtras(bundle2);
				
				// Display message before calling the relative activity page
				Context context = v.getContext();
				// For example, with strTransferTo "Go to", strPath1 "Home", group "Food" and child
				// "Ginger", the toast reads "Go to (Home > Food > Ginger)".
				Toast toast = Toast.makeText(context, strTransferTo + " (" + strPath1 + " > " + group_nm + " > " + child_nm + ")", Toast.LENGTH_LONG);
				toast.show();
				
				// Call activity page
				startActivity(intent);
				
				return true;
				
            	
            }
        });
		
	}
	
	
	/**
	 * Returns one group per main_layout row with sort code 1, 2, 3, 4, 5, 7 or 9, in that order,
	 * skipping rows whose label has no matching children.
	 */
	private List<Map<String, String>> getGrpData() 
	{
	    List<Map<String, String>> group_data = new ArrayList<Map<String, String>>();
	    Map<String, String> map = new HashMap<String, String>();
		String sql ="";
	    
		try {
			// Search # relative item
			sql = "SELECT srting_cd, item_nm, item_nm_zh_CN, item_nm_en, img_nm from main_layout " +
					"WHERE srting_cd IN (1, 2, 3, 4, 5, 7, 9) ORDER BY srting_cd";
						
			Cursor c = db.rawQuery(sql, null);
			
			int group_idx = 0;
	    	// Chooses the label column for the current language; any other language uses the base
	    	// item_nm.
	    	if (strlnggTypTxt.equals("zh_CN"))
	    	{
		    	group_idx = c.getColumnIndex("item_nm_zh_CN");
	    	}
	    	else if (strlnggTypTxt.equals("en"))
	    	{
		    	group_idx = c.getColumnIndex("item_nm_en");
	    	}
	    	else
	    	{
		    	group_idx = c.getColumnIndex("item_nm");
	    	}
	    	
			int img_idx = c.getColumnIndex("img_nm");	    	
		    String image_nm = "";
			
	    	grpcnt = 0;
			
			c.moveToFirst();
			
			// Check cursor is null or not
			if(c!=null){
			    do{    	
			    	String groupname = c.getString(group_idx);
			    	image_nm = c.getString(img_idx);
			    	
			    	// The children are queried once to test for matches and again to store them. A
			    	// group with no matches gets neither a group row nor a child list, which keeps
			    	// the two lists aligned.
			    	if (getChldData(groupname).size() > 0 )
			    	{
				    	map = new HashMap<String, String>();
				    	map.put("group_nm", groupname);
				    	map.put("img_nm", image_nm);
				    	group_data.add(map);
	
				    	// Get group name for generating child data
				    	String group_nm = groupname;
		 
					    //set "child_name" data to child.
					    chldlst.add(getChldData(group_nm));
					    grpcnt++;
			    	}	    	

			    }while(c.moveToNext());
			}

			// Close cursor
			c.close();

		} catch (Exception e ) {
			// A query or cursor error is logged, and the groups kept so far are returned.
			Log.i(TAG, "Error" + e.getLocalizedMessage() );
		}

	    return group_data;
	}
	
	/**
	 * Returns the rows of the table tied to this group label whose base, zh_CN or en name contains
	 * the search text, each as a child_nm map in the current language.
	 */
	private List<Map<String, String>> getChldData(String group_nm) {
	    
		List<Map<String, String>> child_data = new ArrayList<Map<String, String>>();
	    Map<String, String> map = new HashMap<String, String>();
	    String sql = null;

	    // The search text is bound as an argument, not spliced into the SQL
	    String pattern = "%" + pre_header_nm + "%";
	    // One copy of the pattern is bound per name column. For example, search text "gin" becomes
	    // "%gin%", which matches any name containing it, such as "Ginger", since SQLite LIKE
	    // ignores ASCII case by default.
	    String[] args = { pattern, pattern, pattern };
	   
	    Cursor c = null;
	    try {
	    	// One table is searched, chosen by which localized label the group name equals.
	    	if (group_nm.equals(strFood))
	    	{
				// Search relative item
				sql ="SELECT * FROM food " +
					 "WHERE (fd_typ_nm LIKE ?" +
					 "		OR fd_typ_nm_zh_CN LIKE ?" +
					 "		OR fd_typ_nm_en LIKE ?)";
	    	}
	    	else if (group_nm.equals(strBody))
	    	{
				// Search relative item
				sql ="SELECT * FROM body " +
					 "WHERE ( body_typ_nm LIKE ?" +
					 "			OR body_typ_nm_zh_CN LIKE ?" +
					 "			OR body_typ_nm_en LIKE ?)";
	    	}
	    	else if (group_nm.equals(strBenefit))
	    	{
				// Search relative item
				sql ="SELECT * FROM benefit_typ " +
					 "WHERE (bnft_typ_nm LIKE ?" +
					 "		OR bnft_typ_nm_zh_CN LIKE ?" +
					 "		OR bnft_typ_nm_en LIKE ?)";
	    	}
	    	else if (group_nm.equals(strMainTopic))
	    	{
				// Search relative item
				sql ="SELECT * FROM syndrm_grp " +
					 "WHERE (syndrm_grp_nm LIKE ?" +
					 "		OR syndrm_grp_nm_zh_CN LIKE ?" +
					 "		OR syndrm_grp_nm_en LIKE ?)";
						
	    	}
	     	
	    	c = db.rawQuery(sql, args);
	     	
	    	int child_idx = 0;
	    	// The column to read follows the same group choice and then the language; other
	    	// languages use the base column.
	    	if (group_nm.equals(strFood))
	    	{
		    	if (strlnggTypTxt.equals("zh_CN"))
		    	{
		    		child_idx = c.getColumnIndex("fd_typ_nm_zh_CN");
		    	}
		    	else if (strlnggTypTxt.equals("en"))
		    	{
		    		child_idx = c.getColumnIndex("fd_typ_nm_en");
		    	}
		    	else
		    	{
		    		child_idx = c.getColumnIndex("fd_typ_nm");
		    	}
	    	}
	    	else if (group_nm.equals(strBody))
	    	{
		    	if (strlnggTypTxt.equals("zh_CN"))
		    	{
		    		child_idx = c.getColumnIndex("body_typ_nm_zh_CN");
		    	}
		    	else if (strlnggTypTxt.equals("en"))
		    	{
		    		child_idx = c.getColumnIndex("body_typ_nm_en");
		    	}
		    	else
		    	{
		    		child_idx = c.getColumnIndex("body_typ_nm");
		    	}
	    	}
	    	else if (group_nm.equals(strBenefit))
	    	{
		    	if (strlnggTypTxt.equals("zh_CN"))
		    	{
		    		child_idx = c.getColumnIndex("bnft_typ_nm_zh_CN");
		    	}
		    	else if (strlnggTypTxt.equals("en"))
		    	{
		    		child_idx = c.getColumnIndex("bnft_typ_nm_en");
		    	}
		    	else
		    	{
		    		child_idx = c.getColumnIndex("bnft_typ_nm");
		    	}
	    	}
	    	else if (group_nm.equals(strMainTopic))
	    	{
		    	if (strlnggTypTxt.equals("zh_CN"))
		    	{
		    		child_idx = c.getColumnIndex("syndrm_grp_nm_zh_CN");
		    	}
		    	else if (strlnggTypTxt.equals("en"))
		    	{
		    		child_idx = c.getColumnIndex("syndrm_grp_nm_en");
		    	}
		    	else
		    	{
		    		child_idx = c.getColumnIndex("syndrm_grp_nm");
		    	}
	    	}

	    	c.moveToFirst();

			// Check cursor is null or not
			if(child_idx > 0)
			{
				if(c!=null){
				    do{    	
				    	map = new HashMap<String, String>();
				 	
				        String childname = c.getString(child_idx);
				        
				        // Rows with no name in the chosen language are left out, so the list can
				        // be shorter than the number of matched rows.
				        if (childname != null)
				        {					        
					        map.put("child_nm", childname);
					        child_data.add(map);
				        }
					       
				    }while(c.moveToNext());
				}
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
