/*
 * Shows, for one vitamin picked on an earlier screen, an always-expanded list of its benefits,
 * each paired with the body part it concerns, in a language the user can switch. onCreate opens
 * the bundled SQLite database and reads the language code from the launching intent.
 * displayResultList then loads the labels for that language, rebuilds the layout through
 * GetHeader, and builds group and child data for an ExpandableAdapter. Child rows come from a join
 * of vitamins, their benefit links, benefit types and body parts, matched on the vitamin name and
 * ordered by body part code. The db field is opened first, shared by the query methods and closed
 * in onDestroy, so the database must be open before any list is built.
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

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VitaminsBenefitFood extends Activity {
	/**
	 * Set in openAndQueryDatabase and closed in onDestroy; it stays null if opening fails, and a
	 * query on it then throws inside the query methods' catch blocks, leaving their lists empty.
	 */
	private SQLiteDatabase db;
	private static final String DBNAME = "dbhealthme.sqlite";
	private static final String TAG = "DBExample";
	
	String strHdrRmk;	
	/**
	 * Current display language code; the language button changes it, while strOrglnggTypTxt keeps
	 * the value passed in by the intent.
	 */
	String strlnggTypTxt;
	String strOrglnggTypTxt;
	
	/**
	 * This field and the next two are filled from the intent extras in GetHeader on every rebuild.
	 */
	int pre_vtmns_typ_cd;
	String pre_vtmns_typ_nm;
	String pre_header_nm;
	/**
	 * Breadcrumb segments; the first three come from extras, and strPath4 is set to the vitamin
	 * name in GetHeader.
	 */
	String strPath1;
	String strPath2;
	String strPath3;
	String strPath4;
	
	String strBenefit;
	String strFood;
	String strMrdnEntry;
	String strMrdnentryto;
	Intent intent;
	Bundle bundle;
	
	/**
	 * Child lists by group position: index 0 holds the children of group 0, and so on; the adapter
	 * reads it together with grouplst.
	 */
	private List<List<Map<String, String>>> chldlst;
	private List<Map<String, String>> grouplst;
	 
	int vtmns_typ_cd;
	String msgpenorder;
	String msglongclick;
	String self_use_flg;
	 
	String ntr_typ_nm;
	String strShowVideo;
	String strPrvdLtr;
	
	String strTrnfrTo;
	String strMainPage;
	/**
	 * Incremented once per getGrpData call, so it grows by one on every rebuild of the screen.
	 */
	private int grpcnt =0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openAndQueryDatabase();
		// The launching intent must carry extras, since getExtras() returns null when there are
		// none.
		strlnggTypTxt = getIntent().getExtras().getString("strlnggTypTxt");
		strOrglnggTypTxt = strlnggTypTxt;
		// Must follow openAndQueryDatabase, because building the child list queries db.
		displayResultList();
	}
	
	/**
	 * Rebuilds the whole screen on each call, from onCreate and from the language button;
	 * GetHeader calls setContentView, so every view is new and all listeners and the adapter are
	 * attached again.
	 */
	private void displayResultList() {		
		/*
		 * Loads the labels for the current language and displays the list data
		 * */
		
		if(strlnggTypTxt.equals("zh_CN")){
			
			this.strMainPage=getString(R.string.mainpage_zh_CN).toString();
			this.msglongclick=getString(R.string.msglongclick_zh_CN).toString();
			this.strPrvdLtr = getString(R.string.providelater_zh_CN).toString();
			this.strTrnfrTo = this.getString(R.string.transferto_zh_CN).toString();
			this.strBenefit = this.getString(R.string.benefit_zh_CN).toString();		
			this.strMrdnEntry = this.getString(R.string.mrdnentry_zh_CN).toString();	
			this.strMrdnentryto= this.getString(R.string.mrdnentryto_zh_CN).toString();	
			this.strShowVideo= this.getString(R.string.showvideo).toString();
			strFood = this.getString(R.string.food).toString();
			
		}else if (strlnggTypTxt.equals("en")){
			this.strMainPage=getString(R.string.mainpage).toString();
			this.msglongclick=getString(R.string.msglongclick).toString();
			this.strPrvdLtr = getString(R.string.providelater).toString();
			this.strTrnfrTo = this.getString(R.string.transferto).toString();
			this.strBenefit = this.getString(R.string.benefit).toString();	
			this.strMrdnEntry = this.getString(R.string.mrdnentry).toString();
			this.strMrdnentryto= this.getString(R.string.mrdnentryto).toString();
			this.strShowVideo= this.getString(R.string.showvideo_en).toString();
			strFood = this.getString(R.string.food_en).toString();
			
		}else{
			this.strMainPage=getString(R.string.mainpage).toString();
			this.msglongclick=getString(R.string.msglongclick).toString();
			this.strPrvdLtr = getString(R.string.providelater).toString();
			this.strTrnfrTo = this.getString(R.string.transferto).toString();
			this.strBenefit = this.getString(R.string.benefit).toString();		
			this.strMrdnEntry = this.getString(R.string.mrdnentry).toString();
			this.strMrdnentryto= this.getString(R.string.mrdnentryto).toString();
			this.strShowVideo= this.getString(R.string.showvideo).toString();
			strFood = this.getString(R.string.food).toString();
		}
		// Must run before the findViewById calls below, because it sets the content view they
		// search.
		GetHeader();
		ExpandableListView explst;
		explst = (ExpandableListView) findViewById(R.id.ExpFoodBnfy);
		
		ImageView imghome = (ImageView) findViewById(R.id.imghome);
		imghome.setOnClickListener(new View.OnClickListener() 
		{	
			@Override			
			public void onClick(View v) 
			{					
				// Calling finish() here removes this screen from the back stack before the main
				// layout opens.
				Intent intent = new Intent("com.alvorio.healthme.MAINLAYOUT");						
				finish();
				startActivity(intent);
			}		
		});		

		final ImageView imgEng = (ImageView) findViewById(R.id.imgEng);
		
		// From English the target is the device language from GetLanguage, or zh_HK when that is
		// also English; from any other language the target is en. For example, with a device
		// language of en, a tap while in en gives zh_HK, which takes the default labels.
		imgEng.setOnClickListener(new View.OnClickListener()
		{				
			@Override			
			public void onClick(View arg0) 
			{	
				
				if (strlnggTypTxt.equals("en"))
				{
					GetLanguage getLanguage = new GetLanguage();
					strlnggTypTxt =getLanguage.getLanguage();
									
					if(strlnggTypTxt.equals("en"))
					{
						strlnggTypTxt="zh_HK";
					}
					// Rebuilds the screen in the new language; the display code is read again, so
					// the icon and the queried name columns follow.
					displayResultList();

				}
				else
				{								
					strlnggTypTxt="en";
					displayResultList();

				}
			}
		});
        
        // While in English the icon is the chi drawable, otherwise eng, so it shows the language
        // the next tap moves toward.
        if (strlnggTypTxt.equals("en"))
        {
        	imgEng.setImageResource(R.drawable.chi);
        }
        else
        {
        	 imgEng.setImageResource(R.drawable.eng);
        }  
        
     // chldlst is recreated on each rebuild because getGrpData appends to it; reusing the old list
     // would leave the previous language's children at the front.
     grouplst = new ArrayList<Map<String, String>>();
     chldlst = new ArrayList<List<Map<String, String>>>();
             
     // Besides returning the groups, this call fills chldlst as a side effect.
     grouplst = getGrpData();
     // With the indicator removed and every group expanded below, groups act as fixed headers over
     // their children.
     explst.setGroupIndicator(null);   
     ExpandableAdapter ea = new ExpandableAdapter(this,grouplst,chldlst);     

     explst.setAdapter(ea);
     
	for (int i = 0; i < ea.getGroupCount(); i++) explst.expandGroup(i);

	 
}
	

	/**
	 * Reads the vitamin and breadcrumb extras, sets the layout, starts the ad load and fills the
	 * header and breadcrumb texts.
	 */
	private void GetHeader() {

		intent = this.getIntent();
		bundle = intent.getExtras();
		pre_header_nm = bundle.getString("header_nm");
		pre_vtmns_typ_cd = bundle.getInt("vtmns_typ_cd");
		strPath1 = bundle.getString("strPath1");
		strPath2 = bundle.getString("strPath2");
		strPath3 = bundle.getString("strPath3");
		pre_vtmns_typ_nm = bundle.getString("vtmns_typ_nm");
		setContentView(R.layout.vtmnsbnfylv);
		
		loadAds();
		
		
		TextView txtSrchItem = null;
		TextView tvHdrRmk = null;
		// The vitamin name must be non-null. A name of 15 characters or more goes into the small
		// title view and gets no remark; a 14-character name uses the normal title and the remark
		// view.
		if (pre_vtmns_typ_nm.length() >= 15)
		{
			txtSrchItem = (TextView) findViewById(R.id.txtSrchItemSmall);
		}
		else
		{
			txtSrchItem = (TextView) findViewById(R.id.txtSrchItem);
			tvHdrRmk = (TextView) findViewById(R.id.tvHdrRmk);
		}
		
		TextView txtPath1 = (TextView) findViewById(R.id.txtPath1);
		TextView txtPath2 = (TextView) findViewById(R.id.txtPath2); 
		TextView txtPath3 = (TextView) findViewById(R.id.txtPath3);
		TextView txtPath4 = (TextView) findViewById(R.id.txtPath4);
		
		txtSrchItem.setText(pre_vtmns_typ_nm);
		if (tvHdrRmk != null)
		{
			tvHdrRmk.setText(strHdrRmk);
		}
		strPath4 = pre_vtmns_typ_nm;
		txtPath1.setText(strPath1);
		// Segment 2 is always shown with its separator; segments 3 and 4 only when they are
		// non-null.
		txtPath2.setText(" > " + strPath2);
		if (strPath3 != null)
		{
			txtPath3.setText(" > " + strPath3);
		}

		if (strPath4 != null)
		{
			txtPath4.setText(" > " + strPath4);
		}
		
		TextView txtGroupNm = (TextView) findViewById(R.id.txtGroupNm);
		// This header view shows the long-click hint text loaded for the current language.
		txtGroupNm.setText(msglongclick);
		
		return;
		
	}
	
	private void loadAds(){
		AdView adView = (AdView)this.findViewById(R.id.adView);		
		Ads ads=new Ads();
		// The ad request itself is built by Ads.
		adView.loadAd(ads.loadAds());

	}
	
	/**
	 * createDataBase from DataBaseHelper must succeed first; its IOException becomes an Error that
	 * ends the activity. A failure opening the file is only logged, leaving db null.
	 */
	private void openAndQueryDatabase()
	{
		final DataBaseHelper myDbHelper = new DataBaseHelper(this);
		try
		{
			myDbHelper.createDataBase();
		}
		catch (IOException ioe) 
		{
			throw new Error("Unable to create database");
		}

		try 
		{			
			// Opens the file by name in the app's private database storage with no cursor factory.
			db = this.openOrCreateDatabase(DBNAME, MODE_PRIVATE, null);
		} 
		catch (Exception sqle)
		{
			Log.i(TAG, "Error "+sqle);
		}
		// Read from the helper after opening; the flag is kept in a field for later use.
		self_use_flg = myDbHelper.getSelfUseFlg();
	}


/**
 * Returns a list with one group map and, as a side effect, appends two child lists to chldlst, at
 * indexes 0 and 1, one per getChldData call.
 */
private List<Map<String,String>> getGrpData(){
	
		final List<Map<String,String>> mntlst = new ArrayList<Map<String,String>>();
		final Map<String,String> mapm = new HashMap<String,String>();

		mapm.put("group_nm", strBenefit);		
		mapm.put("group_nm", strFood);
		mntlst.add(mapm);				
        chldlst.add(getChldData(1));
        chldlst.add(getChldData(2));
        this.grpcnt++;
        return mntlst;     
			
	}
	
/**
 * Runs the benefit join for the current vitamin and maps each row to child_nm (benefit name) and
 * child_rmk_nm (body part name), both in the current language's columns. On any exception it logs,
 * closes the cursor and returns the rows collected so far.
 */
private List<Map<String, String>> getChldData(int gpos) {
        
      	final List<Map<String,String>> mntlst = new ArrayList<Map<String,String>>();        	
      	Cursor cursor = null;
      	try 
      	{
      		String sql = "SELECT  v.vtmns_typ_cd, "
      				+ "v.vtmns_typ_nm, v.vtmns_typ_nm_zh_CN, v.vtmns_typ_nm_en, "
      				+ "bt.bnft_typ_cd, "
      				+ "bt.bnft_typ_nm, "
      				+ "bt.bnft_typ_nm_zh_CN, "
      				+ " bt.bnft_typ_nm_en, "
      				+ "b.body_typ_nm, "
      				+ "b.body_typ_nm_zh_CN, "
      				+ "b.body_typ_nm_en"
      				+ " FROM vitamins v "
      				+ "INNER JOIN vtmns_bnft vb" 
      				+ " ON vb.vtmns_typ_cd = v.vtmns_typ_cd"
      				+ " INNER JOIN benefit_typ bt" 
      				+ " ON bt.bnft_typ_cd = vb.bnft_typ_cd" 		
      				+ " INNER JOIN body b"	
      				+ " ON b.body_typ_cd = bt.body_typ_id" 
      				+ " WHERE (v.vtmns_typ_nm = ?" 
      				+ " \t\tOR v.vtmns_typ_nm_zh_CN = ?" 
      				+ " \t\tOR v.vtmns_typ_nm_en = ?)" 
      				+ " ORDER BY b.bd_prt_typ_cd";
   
            	
			// The same name is bound to all three placeholders, so a row matches whichever
			// language column holds the name passed in.
			cursor = db.rawQuery(sql, new String[] { pre_vtmns_typ_nm, pre_vtmns_typ_nm, pre_vtmns_typ_nm });
			String body_typ_nm;
			int id;
			String vtmns_typ_nm;
			int bnft_typ_cd;
			String bnft_typ_nm;
			
			int col_id = cursor.getColumnIndex("vtmns_typ_cd");
			int col_vtmns_typ_nm;
			int col_body_typ_nm;
			// These base column indexes are defaults; the zh_CN and en branches replace the
			// benefit column, and any other language keeps bnft_typ_nm.
			int col_bnft_typ_cd = cursor.getColumnIndex("bnft_typ_cd");
			int col_bnft_typ_nm = cursor.getColumnIndex("bnft_typ_nm");
			
			if (strlnggTypTxt.equals("zh_CN"))
			{
				col_vtmns_typ_nm = cursor.getColumnIndex("vtmns_typ_nm_zh_CN");
				col_body_typ_nm = cursor.getColumnIndex("body_typ_nm_zh_CN");
				col_bnft_typ_nm = cursor.getColumnIndex("bnft_typ_nm_zh_CN");
			}
			else if (strlnggTypTxt.equals("en"))
			{				
				col_vtmns_typ_nm = cursor.getColumnIndex("vtmns_typ_nm_en");
				col_body_typ_nm = cursor.getColumnIndex("body_typ_nm_en");
				col_bnft_typ_nm = cursor.getColumnIndex("bnft_typ_nm_en");
			} 
			else
			{
				col_vtmns_typ_nm = cursor.getColumnIndex("vtmns_typ_nm");
				col_body_typ_nm = cursor.getColumnIndex("body_typ_nm");
			}
			// With no matching rows moveToFirst returns false and the first read throws; the catch
			// below logs it and an empty list is returned.
			cursor.moveToFirst();
			if (cursor != null) 
			{					
				do 
				{						
					Map<String,String> map = new HashMap<String,String>();						
					id = cursor.getInt(col_id);
					vtmns_typ_nm = cursor.getString(col_vtmns_typ_nm);
					bnft_typ_cd = cursor.getInt(col_bnft_typ_cd);
					bnft_typ_nm = cursor.getString(col_bnft_typ_nm);
					body_typ_nm = cursor.getString(col_body_typ_nm);
					// Each child is one benefit of the vitamin, with its body part as the remark.
					map.put("child_nm", bnft_typ_nm);
					map.put("child_rmk_nm", body_typ_nm);
					mntlst.add(map);					
				} 
				while (cursor.moveToNext());
			
			}
			// Closed only on the normal path here; the catch closes it when a read fails.
			cursor.close();
					
		} 
		catch (Exception sqle)
		{
			Log.i(TAG, "Error"+sqle.getLocalizedMessage());
			if (cursor != null) cursor.close();
		}
    	return mntlst;
    	
}
  
/**
 * Runs the same query but keeps vitamin code and name, body part, benefit code and benefit name
 * per row. With no rows it returns one entry with code 0 and the provide-later text.
 */
private List<Map<String,Object>> getData()
	{
		
	final List<Map<String,Object>> mylst = new ArrayList<Map<String,Object>>();
	
  	try 
      	{  		
      		String sql = "SELECT  v.vtmns_typ_cd, "
      				+ "v.vtmns_typ_nm, v.vtmns_typ_nm_zh_CN, v.vtmns_typ_nm_en, "
      				+ "bt.bnft_typ_cd, "
      				+ "bt.bnft_typ_nm, "
      				+ "bt.bnft_typ_nm_zh_CN, "
      				+ " bt.bnft_typ_nm_en, "
      				+ "b.body_typ_nm, "
      				+ "b.body_typ_nm_zh_CN, "
      				+ "b.body_typ_nm_en"
      				+ " FROM vitamins v "
      				+ "INNER JOIN vtmns_bnft vb" 
      				+ " ON vb.vtmns_typ_cd = v.vtmns_typ_cd"
      				+ " INNER JOIN benefit_typ bt" 
      				+ " ON bt.bnft_typ_cd = vb.bnft_typ_cd" 		
      				+ " INNER JOIN body b"	
      				+ " ON b.body_typ_cd = bt.body_typ_id" 
      				+ " WHERE (v.vtmns_typ_nm = ?" 
      				+ " \t\tOR v.vtmns_typ_nm_zh_CN = ?" 
      				+ " \t\tOR v.vtmns_typ_nm_en = ?)" 
      				+ " ORDER BY b.bd_prt_typ_cd";

		Cursor cursor = db.rawQuery(sql, new String[] { pre_vtmns_typ_nm, pre_vtmns_typ_nm, pre_vtmns_typ_nm });
		
		// Zero rows produce a single entry rather than an empty list, with 0 as its code and
		// strPrvdLtr as its name.
		if (cursor.getCount() == 0)
		{
			Map<String, Object> map_itm = new HashMap<String, Object> ();
				
			map_itm.put("vtmns_typ_cd", 0);
			map_itm.put("vtmns_typ_nm", strPrvdLtr);
			mylst.add(map_itm);
		}
		else
		{

			int col_body_typ_nm;
			String body_typ_nm;
			int id;
			String vtmns_typ_nm;
		
			int bnft_typ_cd;
			String bnft_typ_nm;
			
			int col_id = cursor.getColumnIndex("vtmns_typ_cd");
			int col_vtmns_typ_nm; 			
			int col_bnft_typ_cd = cursor.getColumnIndex("bnft_typ_cd");
			// The benefit name column stays the base one here for every language; only the vitamin
			// and body part columns follow the language.
			int col_bnft_typ_nm = cursor.getColumnIndex("bnft_typ_nm");
			
			if (strlnggTypTxt.equals("zh_CN"))
			{
				col_vtmns_typ_nm = cursor.getColumnIndex("vtmns_typ_nm_zh_CN");
				col_body_typ_nm = cursor.getColumnIndex("body_typ_nm_zh_CN");
			}
			else if (strlnggTypTxt.equals("en"))
			{				
				col_vtmns_typ_nm = cursor.getColumnIndex("vtmns_typ_nm_en");
				col_body_typ_nm = cursor.getColumnIndex("body_typ_nm_en");
			} 
			else
			{
				col_vtmns_typ_nm = cursor.getColumnIndex("vtmns_typ_nm");
				col_body_typ_nm = cursor.getColumnIndex("body_typ_nm");
			}
			cursor.moveToFirst();
			if (cursor != null) 
			{					
				do 
				{						
					Map<String,Object> map = new HashMap<String,Object>();						
					id = cursor.getInt(col_id);
					vtmns_typ_nm = cursor.getString(col_vtmns_typ_nm);
					bnft_typ_cd = cursor.getInt(col_bnft_typ_cd);
					bnft_typ_nm = cursor.getString(col_bnft_typ_nm);
					body_typ_nm = cursor.getString(col_body_typ_nm);
					
					map.put("vtmns_typ_cd", id);
					map.put("vtmns_typ_nm", vtmns_typ_nm);
					map.put("body_typ_nm", body_typ_nm);
					map.put("bnft_typ_cd", bnft_typ_cd);
					map.put("bnft_typ_nm", bnft_typ_nm);					
			
					mylst.add(map);					
				} 
				while (cursor.moveToNext());
			
			}
		}		
		} 
		catch (Exception sqle) 
		{
			Log.i(TAG, "Error"+sqle.getLocalizedMessage());
		}
	return mylst;
	}

@Override
protected void onDestroy() {
	// db is null when opening failed in onCreate, so it is only closed when it was opened.
	if (db != null)
		db.close();
	super.onDestroy();
}

}
