/*
 * Shows an expandable list pairing body types with foods that benefit them, read from the bundled
 * SQLite database, and opens a benefit detail screen when a child row is tapped. onCreate checks
 * or copies the database through DataBaseHelper, opens it into the shared db field, records the
 * launch language and calls displayResultList. displayResultList reads the intent extras, picks
 * body mode (1) or food mode (2), sets the breadcrumb and localized labels, and fills the list
 * from getGrpData. getGrpData appends each group's benefits, fetched by getChldData, to chldlst in
 * step with the groups. The language toggle rebuilds the screen by calling displayResultList
 * again.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BodyBenefit extends Activity {
	// initialise variables
	private List<List<Map<String, String>>> chldlst;
	private List<Map<String, String>> grouplst;
	/**
	 * Number of group rows loaded by the last getGrpData call; reset to zero at the start of each
	 * load.
	 */
	private int grpcnt = 0;
	private static final String DBNAME = "dbhealthme.sqlite";
    private static final String TAG = "DBExample";
    private SQLiteDatabase db;
    String strlnggTypTxt, strOrglnggTypTxt, strBenefit, strTfrTo, 
    		pre_fd_typ_nm, pre_body_typ_nm, strPath1, strPath2, strPath3;
    /**
     * intMode is 1 when the caller passed a body type name and 2 otherwise; it picks which query
     * branch can match and which column becomes the group header.
     */
    int pre_fd_typ_cd, pre_body_typ_cd, intMode;
    Intent intent;
    Bundle bundle;
	
	//onCreate method when program runs
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bodybnfyexp);
		// The database must be open before displayResultList runs, since that method queries db
		// straight away.
		openAndQueryDatabase();
		// get the language setting
		strlnggTypTxt = getIntent().getExtras().getString("strlnggTypTxt");
		// Kept fixed as the launch language; the toggle changes only strlnggTypTxt, so the sort
		// order in getGrpData stays in this language while the displayed names switch.
		strOrglnggTypTxt = strlnggTypTxt;
		displayResultList();
	    }
    
    // open database connection
    private void openAndQueryDatabase() {
    	DataBaseHelper mdbhlp = new DataBaseHelper(this);
    	try {
    		// DataBaseHelper copies the database from assets when the file is missing or its
    		// db_info table lacks the expected version.
    		mdbhlp.createDataBase();
    	} catch (IOException ioe) {
    		throw new Error("Unable to create database");
    	}
    	try {
    		// Opens the file DataBaseHelper placed in the app's database directory; a failure is
    		// only logged and leaves db null.
    		db = this.openOrCreateDatabase(DBNAME, MODE_PRIVATE, null);
    	} catch (Exception sqle) {
    		Log.i(TAG, "Error " + sqle);
    	}
    }

    // display the food list and information
    private void displayResultList() {
    	
    	// get value from previous screen
    	intent = getIntent();
		bundle = intent.getExtras();
		strPath1 = bundle.getString("strPath1");
		strPath2 = bundle.getString("strPath2");
		strPath3 = bundle.getString("strPath3");
		pre_body_typ_cd = bundle.getInt("body_typ_cd");
		pre_fd_typ_cd = bundle.getInt("fd_typ_cd");
		pre_fd_typ_nm = bundle.getString("fd_typ_nm");
		pre_body_typ_nm = bundle.getString("body_typ_nm");
		if (pre_body_typ_nm != null)
			intMode = 1;
		else
			intMode = 2;
		
		TextView tvSrchItem = (TextView) findViewById(R.id.txtSrchItem);
		TextView tvPath1 = (TextView) findViewById(R.id.txtPath1);
		TextView tvPath2 = (TextView) findViewById(R.id.txtPath2);
		TextView tvPath3 = (TextView) findViewById(R.id.txtPath3);
		
		// The third breadcrumb step uses the food name when one was passed, otherwise the body
		// name; for example, a food name "Apple" gives " > Apple".
		if (pre_fd_typ_nm != null) {
			tvSrchItem.setText(pre_fd_typ_nm);
			strPath3 = " > " + pre_fd_typ_nm;
		} else { 
			tvSrchItem.setText(pre_body_typ_nm);
			strPath3 = " > " + pre_body_typ_nm;
		}
		tvPath1.setText(strPath1);
		tvPath2.setText(" > " + strPath2);
		tvPath3.setText(strPath3);	
		
		// go to home menu page
	    ImageView imgHome = (ImageView)findViewById(R.id.imghome);
	    imgHome.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View v){ 
	    		// Returns to the main menu by starting it through its action string rather than by
	    		// finishing this screen.
	    		Intent i = new Intent("com.alvorio.healthme.MAINLAYOUT");
	    		startActivity(i);    		
	    		} 
	    	});
		
	    // display words in corresponding language
	  	if (strlnggTypTxt.equals("zh_CN")){
	   		strBenefit = getString(R.string.benefit_zh_CN).toString();
	    	strTfrTo = getString(R.string.transferto_zh_CN).toString();
	   	} else if (strlnggTypTxt.equals("en")){
	    	strBenefit = getString(R.string.benefit_en).toString();
	   		strTfrTo = getString(R.string.transferto_en).toString();
	   	} else {
	    	strBenefit = getString(R.string.benefit).toString();
	    	strTfrTo = getString(R.string.transferto).toString();
	   	}
	  	
		// change display language
		ImageView imgEng = (ImageView)findViewById(R.id.imgEng);
		imgEng.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) { 
				// From English the screen switches to the system language, and if that is also
				// English it falls back to "zh_HK"; from any other language it switches to
				// English.
				if (strlnggTypTxt.equals("en")) {
					// get from system setting
					strlnggTypTxt = new GetLanguage().getLanguage();
					if (strlnggTypTxt.equals("en"))
						strlnggTypTxt = "zh_HK";  // change to chinese
					displayResultList();
				} else {
					strlnggTypTxt = "en";  // change to eng
					displayResultList();
				}						
			} 
		});
		
		// The icon shows the language a tap switches to: the Chinese icon while in English, the
		// English icon otherwise.
		if (strlnggTypTxt.equals("en")){
			imgEng.setImageResource(R.drawable.chi);
		} else {
			imgEng.setImageResource(R.drawable.eng);
		}
	
	    // set expandable list
	    ExpandableListView exp = (ExpandableListView) findViewById(R.id.ExpBodyBnfy);
		grouplst = new ArrayList<Map<String, String>>();
		chldlst = new ArrayList<List<Map<String, String>>>();
		
		// getGrpData also fills chldlst as a side effect, so the adapter receives both lists
		// already matched by position.
		grouplst = getGrpData(); // get java obj list
		ExpandableAdapter exlAdapter = new ExpandableAdapter(this,grouplst, chldlst);
		exp.setGroupIndicator(null);
		exp.setAdapter(exlAdapter);
		
		// on click child list action
		exp.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id){
	    		
				// retrieve candidate value
				// The food page (mode 2) keeps the food under header_nm and the body under group_nm.
				String strFood = getGrpData().get(groupPosition).get(intMode == 1 ? "group_nm" : "header_nm");
	    		String strBodyTyp = getGrpData().get(groupPosition).get(intMode == 1 ? "header_nm" : "group_nm");
	    		Bundle bundle = new Bundle();
	    		// The tapped benefit name is found by running the group query again for the tapped
	    		// position and then that group's child query; it is passed on as header_nm with
	    		// the breadcrumb and the current language.
	    		String strBenefit = getChldData(strFood, strBodyTyp).get(childPosition).get("child_nm");
	    		
	    		bundle.putString("header_nm", strBenefit);
	    		bundle.putString("strPath1", strPath1);
	    		bundle.putString("strPath2", strPath2);
	    		bundle.putString("strPath3", strPath3);
	    		bundle.putString("strlnggTypTxt", strlnggTypTxt);
	    		
	    		Intent i = new Intent("com.alvorio.healthme.FOODBENEFIT");
	    		i.putExtras(bundle);
	    		// The local strBenefit holds the tapped benefit name, while
	    		// BodyBenefit.this.strBenefit is the localized "benefit" label chosen above.
	    		Toast.makeText(v.getContext(), strTfrTo + " (" + strPath1 + " > " + BodyBenefit.this.strBenefit + " > " + strBenefit + ")", Toast.LENGTH_LONG).show();
	    		startActivity(i);
	    	
	    		return true;
	    	}
		});
    }
   
    // get group data (parent)
	private List<Map<String, String>> getGrpData(){
    	List<Map<String, String>> grouplst = new ArrayList<Map<String, String>>();
		Map<String, String> group;
		Cursor cs = null;
		String sql, header_nm, group_nm;
		int bodyColumn, foodColumn, col1;
	
	    // The WHERE clause has three alternatives: match by body code when that code is non-zero,
	    // match by food code in mode 2, or match the body name in any language. DISTINCT collapses
	    // repeated body–food pairs that come from several shared benefits.
	    try {	    	
	    	// get the food benefit list
	    	sql = "SELECT DISTINCT b.body_typ_nm, b.body_typ_nm_zh_CN, b.body_typ_nm_en, b.body_typ_cd, f.fd_typ_nm, f.fd_typ_nm_zh_CN, f.fd_typ_nm_en, fb.fd_typ_cd " +
	    		  "FROM benefit_typ bt " +
	    		  "INNER JOIN body b ON b.body_typ_cd = bt.body_typ_id " +	
	    		  "INNER JOIN food_benefit fb ON fb.bnft_typ_cd = bt.bnft_typ_cd " + 
	    		  "INNER JOIN food f ON f.fd_typ_cd = fb.fd_typ_cd " +
	    		  "WHERE (body_typ_id = ? " +
	    		  "\t\t\tAND ? <> 0 ) OR" +
	    		  "\t\t(fb.fd_typ_cd = ? AND ? = '2') OR" +
	    		  "\t\t((body_typ_nm = ? " + 
	    		  "				OR body_typ_nm_zh_CN = ? " +
	    		  "				OR body_typ_nm_en = ?) " + 
	    		  "			AND ? IS NOT NULL) ";
	    		  if (strOrglnggTypTxt.equals("zh_CN"))
	    		  	  sql += "ORDER BY b.body_typ_nm_zh_CN, f.fd_typ_nm_zh_CN ";
	    		  else if (strOrglnggTypTxt.equals("en"))
		    		  sql += "ORDER BY b.body_typ_nm_en, f.fd_typ_nm_en ";
	    		  else
	    			  sql += "ORDER BY b.body_typ_nm, f.fd_typ_nm ";
	    	
	    	// values are bound as text; a missing name is passed as "null". The food page (mode 2)
	    	// matches its food by code.
	    	String bodyCd = String.valueOf(pre_body_typ_cd);
	    	String bodyNm = String.valueOf(pre_body_typ_nm);
	    	String foodCd = String.valueOf(pre_fd_typ_cd);
	    	// Values follow the placeholders in order: body code twice, food code, mode as text,
	    	// then the body name four times.
	    	cs = db.rawQuery(sql, new String[] { bodyCd, bodyCd, foodCd, String.valueOf(intMode), bodyNm, bodyNm, bodyNm, bodyNm });
	    	
	    	// Column choice follows the current display language, unlike the sort order, which
	    	// follows the launch language.
	    	if (strlnggTypTxt.equals("zh_CN")){
	    		bodyColumn = cs.getColumnIndex("body_typ_nm_zh_CN");
	    		foodColumn = cs.getColumnIndex("fd_typ_nm_zh_CN");
	    	} else if (strlnggTypTxt.equals("en")){
	    		bodyColumn = cs.getColumnIndex("body_typ_nm_en");
	    		foodColumn = cs.getColumnIndex("fd_typ_nm_en");
	    	} else {
	    		bodyColumn = cs.getColumnIndex("body_typ_nm");
	    		foodColumn = cs.getColumnIndex("fd_typ_nm");
	    	}
	    	
	    	col1 = cs.getColumnIndex("body_typ_cd");
	
	    	grpcnt = 0;
	
	    	// If the query returns no rows, the first getString throws, the catch logs it and an
	    	// empty list is returned.
	    	cs.moveToFirst();
			
	    	if (cs != null){
	    		do {
	    			group = new HashMap<String, String>();
	    			
	    			// body_typ_cd is the fourth selected column, index 3, so this test passes and
	    			// the header takes the body name.
	    			if (col1 > 0)
	    				header_nm = cs.getString(bodyColumn);
	    			
	    			else
	    				header_nm = "";
	    			group_nm = cs.getString(foodColumn);
	    			
	    			//adjust values (field) for display
	    			if (intMode == 1) {
	    				group.put("header_nm", header_nm);   // adjust for body page
	    				group.put("group_nm", group_nm);        
	    			} else {
	    				group.put("header_nm", group_nm);   // adjust for food page
	    				group.put("group_nm", header_nm);
	    				group.put("remark", "  ");
	    			}
	    			grouplst.add(group);
	    			// Children are looked up with the food name first and the body name second in
	    			// both modes.
	    			chldlst.add(getChldData(group_nm, header_nm));    			
	    			grpcnt++;
	    		}while(cs.moveToNext());
	    	}
	    	cs.close();
	    }catch(Exception e){
	    	Log.i(TAG, "Error" + e.getLocalizedMessage());
	    	if (cs != null) cs.close();
	    }
	    return grouplst;
    }
    
    // get child data 
	private List<Map<String, String>> getChldData(String strFood, String strBodyTyp){
    	List<Map<String, String>> chdlst = new ArrayList<Map<String, String>>();
		Map<String, String> map;
		Cursor cs = null;
		String sql;
		int column;
	
	    try{	    	
	    	// get the benefit list of the food
	    	sql = "SELECT bt.bnft_typ_cd, bt.bnft_typ_nm, bt.bnft_typ_nm_zh_CN, bt.bnft_typ_nm_en " +
	    		  " FROM food f " +
	    		  "INNER JOIN food_benefit fb ON fb.fd_typ_cd = f.fd_typ_cd " +
	    		  "INNER JOIN benefit_typ bt ON bt.bnft_typ_cd = fb.bnft_typ_cd " + 
	    		  "INNER JOIN body b ON b.body_typ_cd = bt.body_typ_id " +
	    		  "WHERE (f.fd_typ_nm = ? " +
	    		  "			OR f.fd_typ_nm_zh_CN = ? " +
	    		  "			OR f.fd_typ_nm_en = ?) AND" + 
	    		  "\t(b.body_typ_nm = ? " + 
	    		  "		OR b.body_typ_nm_zh_CN = ? " +
	    		  "		OR b.body_typ_nm_en = ? " +
	    		  "		OR ? IS NULL) " +
	    		  "ORDER BY bt.sorting_seq_nmbr";
	    	// values are bound as text; a missing name is passed as "null"
	    	String food = String.valueOf(strFood);
	    	String body = String.valueOf(strBodyTyp);
	    	// The food name fills the first three placeholders and the body name the last four.
	    	cs = db.rawQuery(sql, new String[] { food, food, food, body, body, body, body });
	    	
	    	if (strlnggTypTxt.equals("zh_CN")){
	    		column = cs.getColumnIndex("bnft_typ_nm_zh_CN");
	    	} else if (strlnggTypTxt.equals("en")){
	    		column = cs.getColumnIndex("bnft_typ_nm_en");
	    	} else {
	    		column = cs.getColumnIndex("bnft_typ_nm");
	    	}
	    	
	    	// As in getGrpData, an empty result makes getString throw, and the catch returns an
	    	// empty list.
	    	cs.moveToFirst();
			if (cs != null){
				do {
					map = new HashMap<String, String>();
					map.put("child_nm", cs.getString(column));
					chdlst.add(map);
				}while(cs.moveToNext());
			}
			cs.close();
	    }catch(Exception e){
	    	Log.i(TAG, "Error" + e.getLocalizedMessage());
	    	if (cs != null) cs.close();
	    }
	    return chdlst;
	}

    @Override
    protected void onDestroy() {
    	// Closes the connection opened in openAndQueryDatabase; db is null if that open failed.
    	if (db != null)
    		db.close();
    	super.onDestroy();
    }
}
