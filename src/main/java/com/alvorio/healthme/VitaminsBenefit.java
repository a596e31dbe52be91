/*
 * Shows the health benefits for one vitamin, which is named in the launching intent, and opens a
 * benefit's detail screen on long click. onCreate opens the SQLite database and reads the language
 * code. displayResultList then picks localized labels, rebuilds the whole layout through
 * GetHeader, and fills the list from getData. getData runs two queries and joins their rows:
 * benefit types whose name ends with the vitamin name, then the benefits linked to that vitamin
 * through vtmns_bnft. The language toggle switches strlnggTypTxt and calls displayResultList
 * again, so every view, listener and list row is rebuilt in the new language.
 */
package com.alvorio.healthme;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VitaminsBenefit extends Activity {
	
	private final static String DBNAME = "dbhealthme.sqlite";
	/**
	 * Opened once in openAndQueryDatabase before any query runs, and closed in onDestroy; it stays
	 * null if opening fails.
	 */
	private SQLiteDatabase db;
	int vtmns_typ_cd,pre_vtmns_typ_cd;
	/**
	 * Localized labels set by displayResultList, plus the breadcrumb texts and the vitamin name
	 * that GetHeader copies from the intent extras.
	 */
	String pre_vtmns_typ_nm,msglongclick,strlnggTypTxt,strOrglnggTypTxt
	,self_use_flg,strPrvdLtr,strTrnfrTo,strBenefit,strMrdnEntry,strMrdnentryto
	,ntr_typ_nm,pre_header_nm,strHdrRmk,strMainPage,msgpenorder,strFood,strPath1,strPath2,strPath3,strPath4,strShowVideo;
	private static final String TAG = "DBExample";
	Intent intent;
	/**
	 * Extras of the launching intent, fetched again on each rebuild in GetHeader.
	 */
	Bundle bundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// The database must be open before displayResultList, because GetHeader and getData both
		// query it.
		openAndQueryDatabase();
		strlnggTypTxt = getIntent().getExtras().getString("strlnggTypTxt");
		// Keeps the language the screen was opened with, while strlnggTypTxt follows the toggle.
		strOrglnggTypTxt = strlnggTypTxt;
		displayResultList(); 
	}

	/**
	 * Rebuilds the whole screen for the current strlnggTypTxt, so it can be called again after the
	 * language changes. Any code other than zh_CN or en, such as zh_HK, falls through to the
	 * default string resources.
	 */
	private void displayResultList() {
		
		if (strlnggTypTxt.equals("zh_CN"))	
		{
			strMainPage = getString(R.string.mainpage_zh_CN).toString();
			msglongclick = getString(R.string.msglongclick_zh_CN).toString();
			strPrvdLtr = getString(R.string.providelater_zh_CN).toString();
			strTrnfrTo = getString(R.string.transferto_zh_CN).toString();
			strBenefit = getString(R.string.benefit_zh_CN).toString();
			strMrdnEntry = getString(R.string.mrdnentry_zh_CN).toString();
			strMrdnentryto = getString(R.string.mrdnentryto_zh_CN).toString();
			strFood = getString(R.string.food).toString();
			strShowVideo = getString(R.string.showvideo).toString();
		}
		else
			if (strlnggTypTxt.equals("en"))	
			{	strMainPage = getString(R.string.mainpage_en).toString();
				msglongclick = getString(R.string.msglongclick_en).toString();
				strPrvdLtr = getString(R.string.providelater_en).toString();
				strTrnfrTo = getString(R.string.transferto_en).toString();
				strBenefit = getString(R.string.benefit_en).toString();
				strMrdnEntry = getString(R.string.mrdnentry_en).toString();
				strMrdnentryto = getString(R.string.mrdnentryto_en).toString();
				strFood = getString(R.string.food_en).toString();
				strShowVideo = getString(R.string.showvideo_en).toString();
			}
			else
			{
				strMainPage = getString(R.string.mainpage).toString();
				msglongclick = getString(R.string.msglongclick).toString();
				strPrvdLtr = getString(R.string.providelater).toString();
				strTrnfrTo = getString(R.string.transferto).toString();
				strBenefit = getString(R.string.benefit).toString();
				strMrdnEntry = getString(R.string.mrdnentry).toString();
				strMrdnentryto = getString(R.string.mrdnentryto).toString();
				strFood = getString(R.string.food).toString();
				strShowVideo = getString(R.string.showvideo).toString();
				
			}
				
		// GetHeader calls setContentView, so every findViewById below must come after it or it
		// would find views of an old layout.
		GetHeader();
		
		ImageView imgbtnHome = (ImageView) findViewById(R.id.imghome);
		imgbtnHome.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				// finish runs before startActivity, so this screen is removed from the back stack
				// and Back will not return to it.
				Intent MainPage = new Intent("com.alvorio.healthme.MAINLAYOUT");
				finish();
				startActivity(MainPage);

			}

		});
		
		ImageView imgEng = (ImageView) findViewById(R.id.imgEng);
		imgEng.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

			
				// Toggles between English and the device language from GetLanguage. If the device
				// language is itself en, it falls back to zh_HK, so a press always leaves English.
				// Example: device en, screen en → zh_HK; screen zh_HK → en.
				if (strlnggTypTxt.equals("en")){
					strlnggTypTxt = (new GetLanguage()).getLanguage();
					if (strlnggTypTxt.equals("en")) strlnggTypTxt = "zh_HK";
					displayResultList();}
				else
				{				
				strlnggTypTxt = "en";
				displayResultList();
				}
			}

		});			
		
		
		 // Set language toggle image based on Chinese / English.
        if (strlnggTypTxt.equals("en")){//English
        	// The icon shows the language a press will switch to, so English mode shows the
        	// Chinese icon.
        	imgEng.setImageResource(R.drawable.chi);	
        }
        else{
        	imgEng.setImageResource(R.drawable.eng);	
        }		
		
		ListView ltvNutrition = (ListView) findViewById(R.id.lvVtmnsBnfy);		
		 
		 // Keys map row fields to the row views. Rows without img or body_typ_nm, such as the
		 // placeholder row, leave those views blank.
		 ltvNutrition.setAdapter(new SimpleAdapter(this,
				  getData(),
				  R.layout.itemrow,				  
				  new String[] {"img","bnft_typ_nm","body_typ_nm" },
				  new int[] { R.id.imgbodybnfy, R.id.tvField1, R.id.tvField3 }));
		 
		ltvNutrition.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
  {
		    public boolean onItemLongClick(AdapterView<?> parent, View clickedView, int position, long id) {
		    	
		    	Bundle bundle = new Bundle();
	    		// getData runs both queries again each time it is called here, and the clicked
	    		// position indexes into that fresh list. The list is built the same way as the
	    		// adapter's, so the positions line up.
	    		Integer BnftTypCd = (Integer) getData().get(position).get("bnft_typ_cd");
	    		
	    		 // The placeholder row has no bnft_typ_cd, so the cast gives null and the long
	    		 // click does nothing.
	    		 if (BnftTypCd != null && BnftTypCd > 0 ){	    			 
	    			bundle.putInt("bnft_typ_cd", BnftTypCd);
	    			String strBnftTypNm = (String) getData().get(position).get("bnft_typ_nm");	
	    			if (strBnftTypNm == "" ) strBnftTypNm = (String) getData().get(position).get("bnft_typ_nm");
	    			
	    			// The detail screen gets the vitamin name, the breadcrumb parts, the clicked
	    			// benefit name as its header and the current (possibly toggled) language.
	    			bundle.putString("vtmns_typ_nm", pre_vtmns_typ_nm);
	    			
	    			bundle.putString("strPath1", strPath1);
	    			bundle.putString("strPath2", strPath2);
	    			bundle.putString("strPath3", strPath3);
	    			bundle.putString("header_nm", strBnftTypNm);
	    			bundle.putString("strlnggTypTxt", strlnggTypTxt);	    			
	    			
	    			Intent VtmnsBnfy = new Intent("com.alvorio.healthme.FOODBENEFIT");
	    			Toast.makeText(clickedView.getContext(), strTrnfrTo + " (" + strMainPage + " > " + strBenefit  + " > " + strBnftTypNm + ")", Toast.LENGTH_LONG).show();

	    			VtmnsBnfy.putExtras(bundle);
	    			startActivity(VtmnsBnfy);    
		    		}
	    		 // Returning false leaves the event unconsumed, so a normal click may still fire
	    		 // after the long press.
	    		 return false;
		    }
  });		 

}
	/**
	 * The extras must contain vtmns_typ_nm, because its length is read without a null check.
	 * Example: a 16-character name uses the small title view and a 14-character name the normal
	 * one.
	 */
	private void GetHeader() {
		
		intent = getIntent ();
		bundle = intent.getExtras ();
		pre_header_nm = bundle.getString ("header_nm");
		pre_vtmns_typ_cd = bundle.getInt ("vtmns_typ_cd");
		strPath1 = bundle.getString ("strPath1");
		strPath2 = bundle.getString ("strPath2");
		strPath3 = bundle.getString ("strPath3");
		pre_vtmns_typ_nm = bundle.getString ("vtmns_typ_nm");
		
		// Inflating the layout here resets all views, which is why displayResultList can be called
		// again to redraw the screen.
		setContentView(R.layout.vtmnsbnfylv);
		
		// Banners Ads
		loadAds();
		
		TextView txtSrchItem=null;

		// Long names use the smaller title view
		if (pre_vtmns_typ_nm.length() >= 15)
			txtSrchItem = (TextView) findViewById(R.id.txtSrchItemSmall);
		else
			txtSrchItem = (TextView) findViewById(R.id.txtSrchItem);
		

		TextView tvHdrRmk = (TextView) findViewById(R.id.tvHdrRmk);
		TextView txtPath1 = (TextView) findViewById(R.id.txtPath1);
		TextView txtPath2 = (TextView) findViewById(R.id.txtPath2);
		TextView txtPath3 = (TextView) findViewById(R.id.txtPath3);
		TextView txtPath4 = (TextView) findViewById(R.id.txtPath4);
		TextView txtGroupNm = (TextView) findViewById(R.id.txtGroupNm);
		// Replaces the title with the vitamin name in the current language, looked up from the
		// database.
		GetHdrText(pre_vtmns_typ_nm,txtSrchItem);
				
		tvHdrRmk.setText(strHdrRmk);
		strPath4 = pre_vtmns_typ_nm;
		
		// In English the first two breadcrumb parts are blanked and only path3 and the vitamin
		// name show, each prefixed by " > ".
		if (strlnggTypTxt.equals("en")) 
		{	txtPath1.setText("");
			txtPath2.setText("");}
		else
		{	txtPath1.setText(strPath1);
			txtPath2.setText(" > " + strPath2);}
		if (!(strPath3 == null))txtPath3.setText(" > " + strPath3);
		if (!(strPath4 == null))txtPath4.setText(" > " + strPath4);		
		
		// The hint under the header is the localized long-click message chosen in
		// displayResultList.
		txtGroupNm.setText(msglongclick);
	
	}

	private void loadAds() {
	
		
		AdView adView = (AdView) this.findViewById(R.id.adView);
		Ads adBanner = new Ads();
	    // Ads supplies the ad request for the banner view in the inflated layout.
	    adView.loadAd(adBanner.loadAds());
	}
	/**
	 * Finds the vitamin by matching the given name against all three language columns, so a name
	 * passed in any language works.
	 */
	private void GetHdrText(String pre_vtmns_typ_nm, TextView title) {
		String getData = 
		" SELECT v.vtmns_typ_nm,  v.vtmns_typ_nm_zh_CN, v.vtmns_typ_nm_en " +
		" FROM  vitamins v " +
		" WHERE (v.vtmns_typ_nm = ?" +
		"		OR v.vtmns_typ_nm_zh_CN = ? " +
		"		OR v.vtmns_typ_nm_en = ?) "
		;
		Cursor c = null;
		int clmToDisplay;
		try {
			/*
			 * Show the vitamin name in the current language
			 */
    		c = db.rawQuery(getData, new String[] { pre_vtmns_typ_nm, pre_vtmns_typ_nm, pre_vtmns_typ_nm });
    		// If nothing matches, the cursor is left before the first row, getString throws, and
    		// the catch logs the error and leaves the title text unchanged.
    		c.moveToFirst(); 

    		if (c != null) {
	    		// Picks the column for the active language; any other code uses the default
	    		// vtmns_typ_nm column.
	    		if (strlnggTypTxt.equals("zh_CN"))
	    			clmToDisplay = c.getColumnIndex("vtmns_typ_nm_zh_CN");
	    		else if (strlnggTypTxt.equals("en"))
	    			clmToDisplay = c.getColumnIndex("vtmns_typ_nm_en");
	    		else
	    			clmToDisplay = c.getColumnIndex("vtmns_typ_nm");
	    	        		
	    		String NutritionType = c.getString(clmToDisplay);
	    		
	    		title.setText(NutritionType);
			}			
			c.close();
		}
		catch (Exception e) {
			Log.i(TAG, "Error" + e.getLocalizedMessage());
			if (c != null) c.close();
		}
		
	}	
	
	/**
	 * DataBaseHelper.createDataBase runs before the file is opened, and an IOException there stops
	 * the activity with an Error. A failure in openOrCreateDatabase is only logged, leaving db
	 * null.
	 */
	private void openAndQueryDatabase() {
		@SuppressWarnings("unused")
		DataBaseHelper myDbHelper = new DataBaseHelper(this); 
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		try {
			db = openOrCreateDatabase(DBNAME, MODE_PRIVATE, null);
		} catch (Exception sqle) {			
			Log.i(TAG, "Error " + sqle);			
		}
		
		// Read from the helper but not used elsewhere in this activity.
		self_use_flg = myDbHelper.getSelfUseFlg();
		
	}

	/**
	 * Builds the list rows in two passes over the open database. On any exception it logs the
	 * error and returns the rows gathered so far.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		Cursor c = null;
		String strBnftTypNm;
		int clmToDisplay,clmToDisplayNm;
		
		try {
			
			String getData =
			"SELECT " +
			" bt.bnft_typ_cd, bt.bnft_typ_nm, bt.bnft_typ_nm_zh_CN, bt.bnft_typ_nm_en," +
			" b.body_typ_nm, b.body_typ_nm_zh_CN, b.body_typ_nm_en " +
			"FROM benefit_typ bt " +
			"INNER JOIN body b " +
			"ON b.body_typ_cd = body_typ_id " +
			"WHERE ( bt.bnft_typ_nm LIKE ?" +
			" 		OR bt.bnft_typ_nm_zh_CN LIKE ? " +
			"		OR bt.bnft_typ_nm_en LIKE ?) " 
			;
			// A leading wildcard only, so benefit names ending with the vitamin name match in any
			// language. Example: a vitamin named "C" gives "%C".
			String likeNm = "%" + pre_vtmns_typ_nm;

			c = db.rawQuery(getData, new String[] { likeNm, likeNm, likeNm });
	    	if (c.getCount() > 0)
	    	{		    		
				if (strlnggTypTxt.equals("zh_CN"))
				{
					clmToDisplay = c.getColumnIndex("body_typ_nm_zh_CN");
					clmToDisplayNm = c.getColumnIndex("bnft_typ_nm_zh_CN");
				}
				else
					if (strlnggTypTxt.equals("en"))
					{	clmToDisplay = c.getColumnIndex("body_typ_nm_en");
						clmToDisplayNm = c.getColumnIndex("bnft_typ_nm_en");}
					else
					{	clmToDisplay = c.getColumnIndex("body_typ_nm");
						clmToDisplayNm = c.getColumnIndex("bnft_typ_nm");}
				
					// The adapter reads bnft_typ_cd when the row is long-clicked, so it must stay
					// in each map.
					int Bnft_typ_cd = c.getColumnIndex("bnft_typ_cd");		
				
					c.moveToFirst();                     
			    	               	    	
			    	if (c != null) {
		             int imgFood = R.drawable.sun;                
		                do {
		                    map = new HashMap<String, Object>();
		
		                    String str_vtmns_typ_nm = pre_vtmns_typ_nm;
		               
		                    int BnftTypCd = c.getInt(Bnft_typ_cd);
		                    strBnftTypNm = c.getString(clmToDisplayNm);		
		                    // Rows from this pass show the sun image and the localized food label
		                    // in brackets instead of a body part.
		                    String strBodyTypNm = "[" + strFood + "]";
		                    
		                    map.put("img", imgFood);
		                    map.put("vtmns_typ_nm", str_vtmns_typ_nm);
		                    map.put("body_typ_nm", strBodyTypNm);
		                    map.put("bnft_typ_cd", BnftTypCd);
		                    map.put("bnft_typ_nm", strBnftTypNm);
		            		data.add(map);
		            		
		                } while (c.moveToNext());               
		          }
	    	}
	    	
			
		/*
		 * Enter Benefit
		 */			
		
			getData =
				 "SELECT " +
				 " bt.bnft_typ_cd, bt.bnft_typ_nm, bt.bnft_typ_nm_zh_CN, bt.bnft_typ_nm_en," +
				 " b.body_typ_nm, b.body_typ_nm_zh_CN, b.body_typ_nm_en " +
				 "FROM vitamins v " +
				 "INNER JOIN vtmns_bnft vb " +
				 "ON vb.vtmns_typ_cd = v.vtmns_typ_cd " +
				 "INNER JOIN benefit_typ bt " +				 
				 "ON bt.bnft_typ_cd = vb.bnft_typ_cd " +
				 "INNER JOIN body b " +
				 "ON b.body_typ_cd = bt.body_typ_id " +
				 "WHERE (v.vtmns_typ_nm = ?" +
				 " 	OR	v.vtmns_typ_nm_zh_CN = ? " +
				 "	OR	v.vtmns_typ_nm_en = ?) "
				 + "ORDER BY b.bd_prt_typ_cd, bt.bnft_typ_nm"
				 ;
				 // The cursor from the first query is closed before it is replaced by the second
				 // query.
				 c.close();
				 c = db.rawQuery(getData, new String[] { pre_vtmns_typ_nm, pre_vtmns_typ_nm, pre_vtmns_typ_nm });
			    	// When the vitamin has no linked benefits, one placeholder row with the
			    	// localized "provide later" text is added. It has no bnft_typ_cd, so it cannot
			    	// be opened.
			    	if (c.getCount() == 0)
			    	{		    		
			    		    map = new HashMap<String, Object>();
			 		                    		                   
			 		        map.put("vtmns_typ_cd", 0);
			 		        map.put("bnft_typ_nm", strPrvdLtr);
			 		                    
			 		        data.add(map);    		
			    	}
			    	else
			    	{
						
						if (strlnggTypTxt.equals("zh_CN"))
						{
							clmToDisplay = c.getColumnIndex("body_typ_nm_zh_CN");
							clmToDisplayNm = c.getColumnIndex("bnft_typ_nm_zh_CN");
						}
						else
							if (strlnggTypTxt.equals("en"))
							{	clmToDisplay = c.getColumnIndex("body_typ_nm_en");
								clmToDisplayNm = c.getColumnIndex("bnft_typ_nm_en");}
							else
							{	clmToDisplay = c.getColumnIndex("body_typ_nm");
								clmToDisplayNm = c.getColumnIndex("bnft_typ_nm");}
						
						int Bnft_typ_cd = c.getColumnIndex("bnft_typ_cd");
						
						 // Rows keep the query order: body part code, then benefit name, after the
						 // rows from the first pass.
						 c.moveToFirst();                     
					    	               	    	
					    	if (c != null) {
					    		int imgNutrition = R.drawable.nextitem;			                
					                do {
					                    map = new HashMap<String, Object>();
					
					                    String str_vtmns_typ_nm = pre_vtmns_typ_nm;
					                    // Unlike the first pass, these rows show the localized
					                    // body part name next to the benefit.
					                    String strBodyTypNm = c.getString(clmToDisplay);
					                    int BnftTypCd = c.getInt(Bnft_typ_cd);
					                    strBnftTypNm = c.getString(clmToDisplayNm);
					                    
					                    map.put("img", imgNutrition);
					                    map.put("vtmns_typ_nm", str_vtmns_typ_nm);
					                    map.put("body_typ_nm", strBodyTypNm);
					                    map.put("bnft_typ_cd", BnftTypCd);
					                    map.put("bnft_typ_nm", strBnftTypNm);
					            		data.add(map);
					            		
					                } while (c.moveToNext());               
					          }
			    		
			    		
			    	}    
			c.close();
			
		}
		catch (Exception e) 
		{

			Log.i(TAG, "Error" + e.getLocalizedMessage());
			if (c != null) c.close();

		}
		// The result is never null; it may be empty if the first query throws before any row is
		// added.
		return data;		
		
	}	

	@Override
	protected void onDestroy() {
		// The database is closed only after the activity is finished, so queries during the
		// activity's life use the open handle.
		if (db != null)
			db.close();
		super.onDestroy();
	}
}
