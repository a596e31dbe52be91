/*
 * Shows the latest deployment notes for this build's environment from the bundled database, with
 * buttons to close the screen, rate the app or open the paid version's store page. onCreate opens
 * the database and takes the language from the "healthme" preferences, or from the system when
 * none is stored. It then loads the two note texts through GetReleaseNote and labels the buttons
 * and title in that language.
 */
package com.alvorio.healthme;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

public class DeploymentNote extends Activity {
	private static final String DBNAME = "dbhealthme.sqlite";
	private static final String TAG = "DBExample";
    private SQLiteDatabase db;
    String strlnggTypTxt, dply_info_txt, dply_info_2_txt;
	
	//onCreate method when program runs
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deploymentnote);
		
		final TextView dpNt = (TextView) findViewById(R.id.tvDplvNt);
		final TextView dpNt2 = (TextView) findViewById(R.id.tvDplvNt2);
		final TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		
		// open and query database
		openAndQueryDatabase();
		
		// get language 
		SharedPreferences settings = getSharedPreferences("healthme", Activity.MODE_PRIVATE);
		strlnggTypTxt = settings.getString("language", "");
		// An empty stored language means none was chosen, so the system language is used instead.
		if (strlnggTypTxt.equals("")){
			// get from system setting	
			strlnggTypTxt = new GetLanguage().getLanguage();				
		}
		
		// Must run after the database is opened and the language is known, since it queries db and
		// picks columns by language.
		GetReleaseNote();
		// display 
		dpNt.setText(dply_info_txt);
		dpNt2.setText(dply_info_2_txt);
		
		final Button btDone = (Button) findViewById(R.id.btDone);
		btDone.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();					
			} 
		});
		
		final Button btRate = (Button) findViewById(R.id.btRate);
		btRate.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Opens the store listing through a market URI; the paid-version button does the
				// same for the paid package.
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alvorio.healthme"));
		    	startActivity(i);				
			} 
		});
		
		final Button btPaidVersion = (Button) findViewById(R.id.btNewVersion);
		btPaidVersion.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alvorio.healthmepaid"));
		    	startActivity(i);				
			} 
		});
		
	    // display words in corresponding language
	  	if (strlnggTypTxt.equals("zh_CN")){
	  		btDone.setText(R.string.close_zh_CN);
	  		btRate.setText(R.string.rate_zh_CN);
	  		btPaidVersion.setText(R.string.newversion_zh_CN);
	  		tvTitle.setText(R.string.itemupdate_zh_CN);
	   	} else if (strlnggTypTxt.equals("en")){
	   		btDone.setText(R.string.close_en);
	   		btRate.setText(R.string.rate_en);
	   		btPaidVersion.setText(R.string.newversion_en);
	   		tvTitle.setText(R.string.itemupdate_en);
	   	} else {
	    	btDone.setText(R.string.close);
	    	btRate.setText(R.string.rate);
	    	btPaidVersion.setText(R.string.newversion);
	    	tvTitle.setText(R.string.itemupdate);
	   	}	
		
	}
	
	/**
	 * Selects rows whose dply_dt is the latest for their env_txt and whose env_txt equals the
	 * env_nm string resource, newest first. It then reads the two note columns for the current
	 * language from the first row. If no row matches, getString throws, the catch logs it and both
	 * note fields stay null.
	 */
	private void GetReleaseNote(){
		String sql;
		Cursor cs = null;
		int col1, col2;
		
		try{	    	
	    	// get the latest release note
	    	sql = "SELECT * " +
	    		  "FROM dplymnt_info " +
	    		  "WHERE dply_dt = (" +
	    		  "\tSELECT MAX(di2.dply_dt) " +
	    		  "\t\t\t\t\tFROM dplymnt_info di2 WHERE di2.env_txt = dplymnt_info.env_txt) AND" +
	    		  "\tenv_txt = '" + getString(R.string.env_nm) + "' " +
	    		  "ORDER BY dply_dt DESC";
	    	cs = db.rawQuery(sql, null);
	    	
	    	// language
	    	if (strlnggTypTxt.equals("zh_CN")){
	    		col1 = cs.getColumnIndex("dply_info_txt_zh_CN");	
	    		col2 = cs.getColumnIndex("dply_info_2_txt_zh_CN");
	    	} else if (strlnggTypTxt.equals("en")){
	    		col1 = cs.getColumnIndex("dply_info_txt_en");
	    		col2 = cs.getColumnIndex("dply_info_2_txt_en");
	    	} else {
	    		col1 = cs.getColumnIndex("dply_info_txt");
	    		col2 = cs.getColumnIndex("dply_info_2_txt");
	    	}
	    	
	    	cs.moveToFirst();
			if (cs != null){
				dply_info_txt = cs.getString(col1);
				dply_info_2_txt = cs.getString(col2);
			}			
			cs.close();
	    }catch(Exception e){
	    	Log.i(TAG, "Error" + e.getLocalizedMessage());
	    	if (cs != null) cs.close();
	    }
	}

	// open database connection
    private void openAndQueryDatabase() {
    	// Makes sure the database file exists and carries the expected version before opening it,
    	// the same way BodyBenefit does.
    	DataBaseHelper mdbhlp = new DataBaseHelper(this);
    	try {
    		mdbhlp.createDataBase();
    	} catch (IOException ioe) {
    		throw new Error("Unable to create database");
    	}
    	try {
    		db = this.openOrCreateDatabase(DBNAME, MODE_PRIVATE, null);
    	} catch (Exception sqle) {
    		Log.i(TAG, "Error " + sqle);
    		}
    	}

	@Override
	protected void onDestroy() {
		// Closes the connection opened in onCreate; db stays null if that open failed.
		if (db != null)
			db.close();
		super.onDestroy();
	}
}
