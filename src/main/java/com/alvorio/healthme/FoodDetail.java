/*
 * Shows the detail screen for one food picked on an earlier screen, using a local SQLite database
 * and the language and breadcrumb path passed in the launching intent's extras. onCreate opens the
 * database, may launch a tutorial screen, then calls displayResultList. That method loads the
 * localized labels and runs GetHeader, which looks the food up by name (GetFoodInfo), picks a
 * layout (GetLayout) and builds the header remark and breadcrumb. It then fills the benefit list
 * from getData. The language button reruns displayResultList, which rebuilds the layout and
 * repeats every query in the new language.
 */
package com.alvorio.healthme;

import android.app.Activity;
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
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodDetail extends Activity{

	private static final String TAG = "DBExample";
	private static final String DBNAME = "dbhealthme.sqlite";
	/**
	 * Opened in openAndQueryDatabase before any query runs, shared by every lookup below, and
	 * closed in onDestroy.
	 */
	private SQLiteDatabase db;
	
	/**
	 * Starts empty, so equals("Y") is false until openAndQueryDatabase copies the helper's flag
	 * here; the video row and two-line layout need it to be "Y".
	 */
	String self_use_flg = "";
	String vd_txt = null;
    
    Bundle bundle;
    Intent intent;
    
    /**
     * Food code set by GetFoodInfo and passed to the meridian lookup; it keeps its default of 0
     * when no food row matched.
     */
    int fd_typ_cd;
    /**
     * First read from the intent extras, then replaced by the food row's category in GetFoodInfo;
     * only the value 1 lets GetHdrRmk add the nature text.
     */
    int pre_ctgry_typ_cd;
    /**
     * Food name from the extras; queries match it against the default, zh_CN and en name columns,
     * so a name in any of the three languages finds the row.
     */
    String pre_fd_typ_nm;
    String pre_header_nm;
    String strImgNm;
    String soup_typ_nm;
    String ntr_typ_nm;
    
    /**
     * Breadcrumb segments received from the earlier screens and passed on to the next screens;
     * strPath4 is set to the food name in GetHeader.
     */
    String strPath1;
    String strPath2;
    String strPath3;
    String strPath4;
    
    String strHdrRmk;
    
    String msglongclick;
   
    int intScreenDPI;
    static final int LONG_DELAY = 3500; // 3.5 seconds
    /**
     * Current display language, changed by the language button; strOrglnggTypTxt keeps the launch
     * language and only decides the ORDER BY in getData, so after a toggle the labels change but
     * the list order does not.
     */
    String strlnggTypTxt;
    String strOrglnggTypTxt;

    /**
     * Localized labels, all refilled by displayResultList each time the language changes.
     */
    String strMrdnEntry;
    String strMrdnentryto;
    String strPrvdLtr; 
    String strSoupBenefit; 
    String strDataWifi; 
    String strTrnfrTo; 
    String strBenefit; 
    String strNatureTo;
    String strMainPage;
    String strShowVideo;
	
	/**
	 * The database must be open before checkteachstep and displayResultList, because both query db
	 * straight away.
	 */
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openAndQueryDatabase();
        // A copy is kept as strOrglnggTypTxt before the language button can change strlnggTypTxt.
        strlnggTypTxt = getIntent().getExtras().getString("strlnggTypTxt");
        strOrglnggTypTxt = strlnggTypTxt; 
        // May start the tutorial activity on top; this screen is still built underneath.
        checkteachstep();
		displayResultList();
	}
	
	/**
	 * Picks one of three label sets: zh_CN, en, or the default resources for any other language,
	 * then builds the whole screen; it runs again on every language toggle.
	 */
	private void displayResultList() {
        if (strlnggTypTxt.equals("zh_CN")){
        	strMainPage = getString(R.string.mainpage_zh_CN).toString();
        	msglongclick = getString(R.string.msglongclick_zh_CN).toString();
        	strSoupBenefit = getString(R.string.soupbenefit_zh_CN).toString();
        	strDataWifi = getString(R.string.datawifi_zh_CN).toString();
        	strPrvdLtr = getString(R.string.providelater_zh_CN).toString();
        	strTrnfrTo = getString(R.string.transferto_zh_CN).toString();
        	strBenefit = getString(R.string.benefit_zh_CN).toString();
        	strNatureTo = getString(R.string.natureto_zh_CN).toString();
        	strMrdnEntry = getString(R.string.mrdnentry_zh_CN).toString();
        	strMrdnentryto = getString(R.string.mrdnentryto_zh_CN).toString();
        	// The zh_CN branch uses the default showvideo label; the click handler in GetLayout
        	// compares row labels with strShowVideo, and getExtraLineData builds those labels from
        	// the same field, so they match in every language.
        	strShowVideo = getString(R.string.showvideo).toString();
        } else  if (strlnggTypTxt.equals("en")){
        	strMainPage = getString(R.string.mainpage_en).toString();
        	msglongclick = getString(R.string.msglongclick_en).toString();
        	strSoupBenefit = getString(R.string.soupbenefit_en).toString();
        	strDataWifi = getString(R.string.datawifi_en).toString();
        	strPrvdLtr = getString(R.string.providelater_en).toString();
        	strTrnfrTo = getString(R.string.transferto_en).toString();
        	strBenefit = getString(R.string.benefit_en).toString();
        	strNatureTo = getString(R.string.natureto_en).toString();
        	strMrdnEntry = getString(R.string.mrdnentry_en).toString();
        	strMrdnentryto = getString(R.string.mrdnentryto_en).toString();
        	strShowVideo = getString(R.string.showvideo_en).toString();
        } else {
        	strMainPage = getString(R.string.mainpage).toString();
        	msglongclick = getString(R.string.msglongclick).toString();
        	strSoupBenefit = getString(R.string.soupbenefit).toString();
        	strDataWifi = getString(R.string.datawifi).toString();
        	strPrvdLtr = getString(R.string.providelater).toString();
        	strTrnfrTo = getString(R.string.transferto).toString();
        	strBenefit = getString(R.string.benefit).toString();
        	strNatureTo = getString(R.string.natureto).toString();
        	strMrdnEntry = getString(R.string.mrdnentry).toString();
        	strMrdnentryto = getString(R.string.mrdnentryto).toString();
        	strShowVideo = getString(R.string.showvideo).toString();
        }
		//Catch the screen dpi for adjustment
		intScreenDPI  = getResources().getDisplayMetrics().densityDpi;
		//Get the intent data so that tell which food clicked by user
		GetHeader();
		
		ImageView btnHome_click = (ImageView) findViewById(R.id.imghome);
		btnHome_click.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Home goes back to the main layout, and finishing first keeps this screen off the
				// back stack.
				Intent intent = new Intent("com.alvorio.healthme.MAINLAYOUT");
				FoodDetail.this.finish(); 
				startActivity(intent);
			}
		});
		// From English it switches to whatever GetLanguage returns, and if that is also "en" it
		// uses "zh_HK", so each press changes the language; from any other language it goes to
		// English. Example: device language en, screen en, so press gives zh_HK and the default
		// label set.
		View.OnClickListener listener_chgng_lnggtyp = new View.OnClickListener() {
			public void onClick(View view) {
				if (strlnggTypTxt.equals("en")){
					strlnggTypTxt = new GetLanguage().getLanguage();
					if (strlnggTypTxt.equals("en")){
						strlnggTypTxt = "zh_HK";
					}
					FoodDetail.this.displayResultList();
				} else { 
					strlnggTypTxt = "en";
					FoodDetail.this.displayResultList();
				}
			}
		};
		ImageView btnEng_Click = (ImageView) findViewById(R.id.imgEng);
		btnEng_Click.setOnClickListener(listener_chgng_lnggtyp);
		//Change the image
		if (strlnggTypTxt.equals("en")){
			btnEng_Click.setImageResource(R.drawable.chi);
		} else {
			btnEng_Click.setImageResource(R.drawable.eng);
		}
        
        ListView lvFd = (ListView)findViewById(R.id.lvFoodCtgry);
        // Each row binds bnft_typ_nm to tvField1, body_typ_nm to tvField3 and rmk_txt to tvField2.
        lvFd.setAdapter(new SimpleAdapter(this, getData(), R.layout.itemrow, 
				new String[]{"bnft_typ_nm", "body_typ_nm","rmk_txt"},
				new int[]{R.id.tvField1, R.id.tvField3, R.id.tvField2}));
                
      //Create a OnItemLongClickListener  
         lvFd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	 @Override
             public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
				
        		// The list is queried again and indexed by position, so it lines up with the shown
        		// rows while the data and language stay the same; code 0 marks the placeholder row
        		// from getData, which opens nothing.
        		int btyp_cd = (Integer) getData().get(position).get("bnft_typ_cd");
				if (btyp_cd>0){
					Bundle bundle = new Bundle();
					bundle.putInt("bnft_typ_cd", btyp_cd);
					String tmpBtyp_nm = (String) getData().get(position).get("bnft_typ_nm");
					if (tmpBtyp_nm == ""){
						tmpBtyp_nm = (String) getData().get(position).get("rmk_txt");
					}
					bundle.putString("fd_typ_nm", pre_fd_typ_nm);
					bundle.putString("strPath1", strPath1);
					bundle.putString("strPath2", strPath2);
					bundle.putString("strPath3", strPath3);
					bundle.putString("strlnggTypTxt", strlnggTypTxt);
					bundle.putString("header_nm", tmpBtyp_nm);
					// The benefit screen gets the food name, the breadcrumb, the current language
					// and the benefit name as its header.
					Intent intent = new Intent("com.alvorio.healthme.FOODBENEFIT");
			        Toast.makeText(view.getContext(), strTrnfrTo + " ("+strMainPage+" > "+ strBenefit + " > " + tmpBtyp_nm + ")", Toast.LENGTH_LONG).show();  
					intent.putExtras(bundle);
					startActivity(intent);	
				}
				// Returning false reports the long click as not consumed.
				return false;
			}
		}); 
	}
	
	/**
	 * Reads the extras, then calls GetFoodInfo before GetLayout and GetHdrRmk, because both read
	 * the soup, video, nature and code fields it sets. Views are looked up only after GetLayout
	 * has set the content view.
	 */
	private void GetHeader() {
				
        Bundle bundle = getIntent().getExtras();
		//Extract the data - get from other page
        pre_header_nm = bundle.getString("header_nm");
		pre_ctgry_typ_cd = bundle.getInt("ctgry_typ_cd");
		strPath1 = bundle.getString("strPath1");
		strPath2 = bundle.getString("strPath2");
		strPath3 = bundle.getString("strPath3");
		pre_fd_typ_nm = bundle.getString("fd_typ_nm");
        
		GetFoodInfo(pre_fd_typ_nm);	
		GetLayout();
		GetHdrRmk();			

        TextView tvHdrRmk;
        TextView tvSrchItem;
        
		// Names of 15 or more characters go to the smaller header text view.
		if (pre_fd_typ_nm.length() >= 15){
			tvSrchItem = (TextView)findViewById(R.id.txtSrchItemSmall);
		} else {
			tvSrchItem = (TextView)findViewById(R.id.txtSrchItem);
		}
		
    	// For English no remark view is looked up, so the remark is not shown; the try below logs
    	// what happens if it is set anyway.
    	if (!strlnggTypTxt.equals("en")){
    		tvHdrRmk = (TextView)findViewById(R.id.tvHdrRmk);
    	} else {
    		tvHdrRmk = null;
    	}
		
		TextView tvPath1 = (TextView)findViewById(R.id.txtPath1);
		TextView tvPath2 = (TextView)findViewById(R.id.txtPath2);
		TextView tvPath3 = (TextView)findViewById(R.id.txtPath3);
		TextView tvPath4 = (TextView)findViewById(R.id.txtPath4);
	
		GetHdrText(pre_fd_typ_nm, tvSrchItem);
        
        try{
        	if (strHdrRmk.length()>0){
        		tvHdrRmk.setText(strHdrRmk);
        	}
		}catch(Exception e){
	        Log.i(TAG, "Error"+ e.getLocalizedMessage());
        }
        // The food name becomes the last breadcrumb segment.
        strPath4 = pre_fd_typ_nm;
		// English, or a density below DENSITY_XXHIGH, shows only strPath2; otherwise the full path
		// is shown with " > " separators, and a 14-character strPath3 keeps only its last 10
		// characters.
		if (strlnggTypTxt.equals("en") || intScreenDPI < DisplayMetrics.DENSITY_XXHIGH ){
			tvPath1.setText(strPath2);
		} else {
			tvPath1.setText(strPath1);
			tvPath2.setText(" > " + strPath2);	
			if (strPath3 !=null){
				if (strPath3.length() >10){
					tvPath3.setText(" > " + strPath3.substring(strPath3.length()-10));
				} else {
					tvPath3.setText(" > " + strPath3);
				}
			}
			if (strPath4 !=null){
				tvPath4.setText(" > " + strPath4);
			}
		} 
        
        // txtGroupNm holds the hint about long-pressing a benefit.
        TextView msglongclicktxt = (TextView)findViewById(R.id.txtGroupNm);
        msglongclicktxt.setText(msglongclick);
    }
		
    /**
     * Finds the food by any of its three names and shows its name in the current language, falling
     * back to the default name when the localized column is null, then loads the header image. If
     * no row matches, reading the empty cursor throws and the catch logs it, so the header stays
     * blank.
     */
    private void GetHdrText(String fd_typ_nm, TextView tvSrchItem) {
   
    	String qry = " SELECT f.fd_typ_nm, f.fd_typ_nm_zh_CN, f.fd_typ_nm_en, f.img_nm";
		qry = qry + " FROM food f ";
		qry = qry + "WHERE (f.fd_typ_nm_zh_CN = ?";
		qry = qry + "\t\tOR f.fd_typ_nm_en = ?";
		qry = qry + "\t\tOR f.fd_typ_nm = ?) ";
		
	    int ncol ;
	
		try{
			Cursor result = db.rawQuery(qry, new String[]{fd_typ_nm, fd_typ_nm, fd_typ_nm});
			// The cursor must sit on its first row before getString can read it.
			result.moveToFirst();
			
			if (result != null) 
			{
	            ncol = 0;
	            if (strlnggTypTxt.equals("zh_CN")){
	            	ncol = result.getColumnIndex("fd_typ_nm_zh_CN");
	            } else {
	            	if (strlnggTypTxt.equals("en")){
		            	ncol = result.getColumnIndex("fd_typ_nm_en");
		            } else {
		            	ncol = result.getColumnIndex("fd_typ_nm");
		            }	
	            }
				String tmp_fd = result.getString(ncol);
				
	            if (tmp_fd == null) {
	            	tmp_fd = result.getString(result.getColumnIndex("fd_typ_nm"));
	            }
	            
				tvSrchItem.setText(tmp_fd);
				
				strImgNm = result.getString(result.getColumnIndex("img_nm"));
	            if (strImgNm != null){
	            	ImageView empImg = (ImageView)findViewById(R.id.imgHeader);
	            	// getIdentifier takes the full "package:drawable/name" form with null type and
	            	// package, and returns 0 when no such drawable exists.
	            	int iResID = getResources().getIdentifier("com.alvorio.healthme:drawable/" + strImgNm , null, null);
	        	    empImg.setImageResource(iResID);
	            }	      
			}
			
			result.close();
			
		}catch(Exception e){
	        Log.i(TAG, "Error"+ e.getLocalizedMessage());
        }
	}	
	
	/**
	 * Builds a remark such as " (natureto:Cold;  mrdnentryto:Lung)". Nature is added only for
	 * category 1, the meridian text only when the lookup gives one, and ")" only when something
	 * was added. strHdrRmk is reset to the literal "" and reassigned only when text is added, so
	 * the checks against "" tell whether either part was written.
	 */
	private void GetHdrRmk() {
		//Concatenate the nature
		strHdrRmk = "";
		if (ntr_typ_nm != null && pre_ctgry_typ_cd ==1) {
			strHdrRmk = " ("+ strNatureTo +":" + ntr_typ_nm;
		} else {
			strHdrRmk = "" ;
		}

		GetMeridianEntry GetMerE = new GetMeridianEntry();
        // Uses the food code set by GetFoodInfo; a null result means no meridian text is added.
        String mrdn_entry = GetMerE.getMrdnEntryLst(fd_typ_cd, db, strlnggTypTxt);
		if (mrdn_entry !=null ) {
			if (strHdrRmk != ""){
				strHdrRmk = strHdrRmk +  ";  ";
			} else {
				strHdrRmk = " (";
			}
			strHdrRmk = strHdrRmk + strMrdnentryto +":" + mrdn_entry;
		}
		
		if (strHdrRmk != ""){  
			strHdrRmk = strHdrRmk + ")";
		}
	}

	/**
	 * A video (with the flag "Y") and a soup give the two-line layout, either one alone gives the
	 * one-line layout, and neither gives the plain layout. The extra list comes from
	 * getExtraLineData, which applies the same two tests, so its row count fits the layout.
	 * loadAds must follow setContentView because it looks up the ad view in the layout that is
	 * current.
	 */
	private void GetLayout() {
		//Check the video and soup_typ_nm; the video is only shown when self_use_flg is "Y"
		if ((vd_txt != null && self_use_flg.equals("Y")) || soup_typ_nm != null ){
			if (vd_txt != null && self_use_flg.equals("Y") && soup_typ_nm != null ){
				setContentView(R.layout.foodcatagorylv2lines);
			} else {
				setContentView(R.layout.foodcatagorylv1line);
			} 
			ListView lvvd = (ListView)findViewById(R.id.lvextraline);
			
			lvvd.setAdapter(new SimpleAdapter(this, getExtraLineData(), R.layout.itemrowvideo, 
					new String[]{"bnft_typ_nm", "rmk_txt"},
					new int[]{R.id.tvField1, R.id.tvField2 }));
							
			//Create a OnItemClickListeners   
	         lvvd.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							// The tapped row is told apart by its label: the video label opens the
							// video id with ACTION_VIEW, and the soup label opens the soup screen
							// with the whole breadcrumb.
							public void onItemClick(AdapterView<?> arg0, View view,int position, long id) { 

								Bundle bundle = new Bundle();	
								String lineNm = (String) getExtraLineData().get(position).get("bnft_typ_nm");
			
								bundle.putString("fd_typ_nm", pre_fd_typ_nm);
								bundle.putString("strPath1", strPath1);
								bundle.putString("strPath2", strPath2);
								bundle.putString("strPath3", strPath3);
								bundle.putString("strlnggTypTxt", strlnggTypTxt);
								if (lineNm.equals(strShowVideo)  || lineNm.equals(strSoupBenefit)){
									boolean isVd = lineNm.equals(strShowVideo);
									if (isVd){
										//vnd.youtube://vd_txt
										Intent intent = new Intent(Intent.ACTION_VIEW, 
												Uri.parse("vnd.youtube://" + vd_txt));
										startActivity(intent);
									} else {
										bundle.putString("header_nm", lineNm);	
										// The soup screen gets the localized row label under
										// soup_typ_nm and header_nm.
										bundle.putString("soup_typ_nm", lineNm);
										bundle.putString("strPath1", strPath1);
										bundle.putString("strPath2", strPath2);
										bundle.putString("strPath3", strPath3);
										bundle.putString("strPath4", strPath4);
										bundle.putString("strlnggTypTxt", strlnggTypTxt);	
										Intent intent = new Intent("com.alvorio.healthme.SOUP");
								        Toast.makeText(view.getContext(), strTrnfrTo + " ("+strMainPage+" > "+strPath1+" > "+strPath2+" > "+strPath3+" > "+ strPath4 +" > " + lineNm  + ")", Toast.LENGTH_LONG).show();  
										intent.putExtras(bundle);
										
										startActivity(intent);	
									}
								}
						}
	         });
		}else{
			setContentView(R.layout.foodcatagorylv);
		} 
		loadAds();
	}
	
    /**
     * Loads the ad request built by Ads into the ad view of the current layout.
     */
    private void loadAds(){
    	AdView av = (AdView)findViewById(R.id.adView);
    	Ads ad = new Ads();
    	av.loadAd(ad.loadAds());
    }
	
	/**
	 * Reads teach_nmbr from the first db_info row, and only the value 30 starts the tutorial at
	 * page 2. If the query fails, the count stays 0 and no tutorial starts.
	 */
	private void checkteachstep() {
	//Check how to use teach step
		    int teach_nmbr = 0;
	        try{
	        	Cursor result = db.rawQuery("SELECT teach_nmbr FROM db_info ", null);
				result.moveToFirst();
	
				if (result != null) 
				{
					teach_nmbr = result.getInt(result.getColumnIndex("teach_nmbr"));			        
				}
				
				result.close();
				
			}catch(Exception e){
				
		        Log.i(TAG, "Error"+ e.getLocalizedMessage());
		        
	        }
	        if (teach_nmbr == 30){
	        	
	        	Bundle bundle = new Bundle();
				bundle.putInt("teach_nmbr", teach_nmbr);
				bundle.putInt("page_nmbr", 2);
				Intent intent = new Intent("com.alvorio.healthme.Teach");
				
				intent.putExtras(bundle);
				startActivity(intent);							
	        }
		}
		
	
	/**
	 * A failed createDataBase becomes an Error that stops the activity from starting, while a
	 * failed open is only logged and leaves db null. The self-use flag is read from the helper
	 * after both steps.
	 */
	private void openAndQueryDatabase() {
    	 //Need copy from folder assets for copying database in this case.
		DataBaseHelper myDbHelper = new DataBaseHelper(FoodDetail.this);
		 
		try {
		 
			myDbHelper.createDataBase();
	 
		 	} catch (IOException ioe) {
		 		
		 		throw new Error("Unable to create database");
		 		
			 }
		 	try {
		 				 		
		 		db = openOrCreateDatabase(DBNAME, MODE_PRIVATE, null);
		 	} catch(Exception sqle){
		 		Log.i(TAG, "Error " + sqle);
		 	
		 	}
		 	
		 	self_use_flg = myDbHelper.getSelfUseFlg();
	 	}

	/**
	 * Matches the food only in the current language's name column, unlike GetFoodInfo, and sets
	 * ntr_typ_nm as a side effect. It returns true and stores vd_txt when the row has a video id.
	 */
	private boolean chkIsVdRdy(String fd_typ_nm) {
		
		String qry = null;
		if (strlnggTypTxt.equals("zh_CN")){
			qry = "SELECT f.vd_txt, nt.ntr_typ_nm_zh_CN FROM food f ";
			qry = qry + "\tLEFT JOIN nature_typ nt ";
	        qry = qry + "\tON nt.ntr_typ_cd = f.ntr_typ_cd";
			qry = qry + " WHERE f.fd_typ_nm_zh_CN = ?";
		} else {
			if (strlnggTypTxt.equals("en")){
				qry = "SELECT f.vd_txt, nt.ntr_typ_nm_en FROM food f ";
				qry = qry + "\tLEFT JOIN nature_typ nt ";
		        qry = qry + "\tON nt.ntr_typ_cd = f.ntr_typ_cd";
				qry = qry + " WHERE f.fd_typ_nm_en = ?";
			} else {
				qry = "SELECT f.vd_txt, nt.ntr_typ_nm FROM food f ";
				qry = qry + "\tLEFT JOIN nature_typ nt ";
		        qry = qry + "\tON nt.ntr_typ_cd = f.ntr_typ_cd";
				qry = qry + " WHERE f.fd_typ_nm = ?";
			}	
		}

		Cursor result = db.rawQuery(qry, new String[]{fd_typ_nm});
		result.moveToFirst();	
		
    	int idx = result.getColumnIndex("vd_txt");
        ntr_typ_nm = result.getString(result.getColumnIndex("ntr_typ_nm"));
			    	
		if (result.getString(idx) != null)
			{
			vd_txt = result.getString(idx);
			result.close();
			return true;
		} else {
			result.close();
	
			return false;
		}
	}
	
	/**
	 * The LEFT JOINs keep the food row when it has no soup or nature, giving nulls there. Only the
	 * first row is read, so a food in several soups gets the first soup found. The English branch
	 * reads soup_typ_nm, because the query selects no English soup column. With no match it
	 * returns false and leaves the fields unchanged.
	 */
	private boolean GetFoodInfo(String fd_typ_nm)  {
		
		String qry = "SELECT st.soup_typ_nm, st.soup_typ_nm_zh_CN, f.fd_typ_cd, f.vd_txt, nt.ntr_typ_nm" +
	    				", nt.ntr_typ_nm_zh_CN, nt.ntr_typ_nm_en"
	    				+ ", f.ctgry_typ_cd, f.img_nm FROM food f ";
	    	qry = qry + "\tLEFT JOIN soup_dtl sd ";
	        qry = qry + "\tON f.fd_typ_cd = sd.fd_typ_cd ";
	        qry = qry + "\tLEFT JOIN soup_typ st ";
	        qry = qry + "\t\tON st.soup_typ_cd = sd.soup_typ_cd ";
	        qry = qry + "\tLEFT JOIN nature_typ nt ";
	        qry = qry + "\tON nt.ntr_typ_cd = f.ntr_typ_cd ";
	        qry = qry + "WHERE (f.fd_typ_nm_zh_CN = ? OR";
	        qry = qry + "\t f.fd_typ_nm_en = ? OR";
	    	qry = qry + "\t f.fd_typ_nm = ?) ";
	    	
	
    	Cursor result = db.rawQuery(qry, new String[]{fd_typ_nm, fd_typ_nm, fd_typ_nm});
    	// The cursor must sit on its first row before getString can read it.
    	result.moveToFirst();
    	
    	//Check how many records it catches 
		if (result.getCount() > 0) {
			int idx = result.getColumnIndex("vd_txt");
			int fd_typ_cd_idx = result.getColumnIndex("fd_typ_cd");
			int ctgry_typ_cd_idx = result.getColumnIndex("ctgry_typ_cd");
	    	int img_nm_idx = result.getColumnIndex("img_nm");
	    	int idx_soup_nm = 0;
	    	int idx_ntr_nm = 0;
	    	
	    	if (strlnggTypTxt.equals("zh_CN")){
            	idx_soup_nm = result.getColumnIndex("soup_typ_nm_zh_CN");
            	idx_ntr_nm = result.getColumnIndex("ntr_typ_nm_zh_CN");
	    	} else {
	    		if (strlnggTypTxt.equals("en")){
                	idx_soup_nm = result.getColumnIndex("soup_typ_nm");
                	idx_ntr_nm = result.getColumnIndex("ntr_typ_nm_en");
                } else {
                	idx_soup_nm = result.getColumnIndex("soup_typ_nm");
                	idx_ntr_nm = result.getColumnIndex("ntr_typ_nm");
                }
            }

	    	soup_typ_nm = result.getString(idx_soup_nm);
	    	fd_typ_cd = result.getInt(fd_typ_cd_idx);
			pre_ctgry_typ_cd = result.getInt(ctgry_typ_cd_idx);
	    	vd_txt = result.getString(idx);
	    	ntr_typ_nm = result.getString(idx_ntr_nm);
    		strImgNm = result.getString(img_nm_idx);
	    	result.close();
			return true;
		} else {				
			result.close();
			return false;
		} 			
		
	}
	
	/**
	 * Returns zero, one or two rows, with the video row first, then the soup row; both use code 0,
	 * and the list matches the layout picked in GetLayout.
	 */
	private List<Map<String, Object>> getExtraLineData() {
	  
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
		if ((vd_txt!=null && self_use_flg.equals("Y"))) {
			//Display the video item
			map = new HashMap<String, Object>();
		    map.put("bnft_typ_cd", 0);
		    map.put("bnft_typ_nm", strShowVideo);
		    map.put("rmk_txt", strDataWifi);
		    map.put("video_img", "video");
		    data.add(map);
		}
		if (soup_typ_nm !=null){
			//Display the soup item
			map = new HashMap<String, Object>();
		    map.put("bnft_typ_cd", 0);
		    map.put("bnft_typ_nm", strSoupBenefit);
		    map.put("rmk_txt", "");
		    map.put("video_img", "soup001");
		    data.add(map);
	    }
		return data;
    }
	
	
  /**
   * The INNER JOINs list only benefits linked to a body entry, sorted by body part code, then by
   * name in the launch language. With no rows it returns one placeholder row, code 0 with the
   * "provide later" text. On an exception it logs and returns the rows gathered so far.
   */
  private List<Map<String, Object>> getData() {

		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
	
		Cursor result = null;
		try{ 
			String query = "SELECT bt.bnft_typ_cd,  bt.bnft_typ_nm,  bt.bnft_typ_nm_zh_CN, bt.bnft_typ_nm_en, b.body_typ_nm, b.body_typ_nm_zh_CN, b.body_typ_nm_en, b.img_nm ";
	       	query = query + "FROM food f INNER JOIN food_benefit fb ON fb.fd_typ_cd = f.fd_typ_cd ";
	       	query = query + "INNER JOIN benefit_typ bt ON bt.bnft_typ_cd = fb.bnft_typ_cd ";
	       	query = query + "INNER JOIN body b ON b.body_typ_cd = bt.body_typ_id ";
	        query = query + "WHERE (f.fd_typ_nm = ? ";
	        query = query + "\tOR\tf.fd_typ_nm_zh_CN = ? ";
	        query = query + "\tOR\tf.fd_typ_nm_en = ?) ";
		
	        if (strOrglnggTypTxt.equals("zh_CN")){
	        	query = query + "ORDER BY b.bd_prt_typ_cd, b.body_typ_nm_zh_CN, bt.bnft_typ_nm_zh_CN ";
			} else {
				if (strOrglnggTypTxt.equals("en")){
					query = query + "ORDER BY b.bd_prt_typ_cd, b.body_typ_nm, bt.bnft_typ_nm_en ";
		        } else {
					query = query + "ORDER BY b.bd_prt_typ_cd, b.body_typ_nm, bt.bnft_typ_nm ";
				}	
			}
	        
	        result = db.rawQuery(query, new String[]{pre_fd_typ_nm, pre_fd_typ_nm, pre_fd_typ_nm});
			if (result.getCount() == 0) {
			    	map = new HashMap<String, Object>();
		    	    map.put("bnft_typ_cd", 0);
			    	map.put("bnft_typ_nm", strPrvdLtr);
			    	data.add(map);
			    	result.close();
			}else{
				//Get the column index from the table
	            int bnft_typ_cd_idx =  result.getColumnIndex("bnft_typ_cd");
	            int bnft_typ_nm_idx;
	            int body_typ_nm_idx;
	            
            	if (strlnggTypTxt.equals("zh_CN")){
	            	bnft_typ_nm_idx =  result.getColumnIndex("bnft_typ_nm_zh_CN");
	                body_typ_nm_idx =  result.getColumnIndex("body_typ_nm_zh_CN");
	            } else {
	            	if (strlnggTypTxt.equals("en")){
	            		bnft_typ_nm_idx =  result.getColumnIndex("bnft_typ_nm_en");
	                    body_typ_nm_idx =  result.getColumnIndex("body_typ_nm_en");
	                } else {
	            		bnft_typ_nm_idx =  result.getColumnIndex("bnft_typ_nm");
	                    body_typ_nm_idx =  result.getColumnIndex("body_typ_nm");
	                }
	            }
            	
                int img_nm_idx = result.getColumnIndex("img_nm");
                int bnft_typ_cd;
                int iResID;
                
                String bnft_typ_nm;
                String body_typ_nm;
                String img_nm;
                	            
                result.moveToFirst();
				if (result != null) 
				{
					do {
				    	  	
						map = new HashMap<String, Object>();
						bnft_typ_cd = result.getInt(bnft_typ_cd_idx);
						bnft_typ_nm = result.getString(bnft_typ_nm_idx);
			        	body_typ_nm = result.getString(body_typ_nm_idx);
			            img_nm = result.getString(img_nm_idx); 
				    	
			            map.put("bnft_typ_cd", bnft_typ_cd);

			            // A missing localized benefit name falls back to the default-language
			            // name; the body name has no fallback.
			            if (bnft_typ_nm == null) {
			            	bnft_typ_nm = result.getString(result.getColumnIndex("bnft_typ_nm"));
			            }
						
			            map.put("bnft_typ_nm", bnft_typ_nm);
			            map.put("body_typ_nm", body_typ_nm);

			            
				        // Rows with an empty image name get no img key; any other name is turned
				        // into a drawable id, which is 0 when no such drawable exists.
				        if ( !"".equals(img_nm)) {
				        	//Transfer to the given image 
					        iResID = getResources().getIdentifier("com.alvorio.healthme:drawable/" + img_nm , null, null);
					        map.put("img", iResID);
				        }

				        data.add(map);
					} while (result.moveToNext());
				}
				
				result.close();		
	        }
			
		}catch(Exception e){
	        Log.i(TAG, "Error"+ e.getLocalizedMessage());
	        if (result != null) result.close();
        }

        return data;
    }

	/**
	 * Closes the database opened in openAndQueryDatabase when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (db != null)
			db.close();
		super.onDestroy();
	}
}
