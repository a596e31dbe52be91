/*
 * Shows one tutorial image picked by the teach_nmbr step from the intent, then closes on any
 * touch, storing the next step in db_info when the step and page match. Incoming steps map as 0 to
 * 1 (teach01a image), 1 to 2, and 10 to 11 (food category image); other values pass through
 * unchanged. A touch on step 1 stores 100, on step 2 with page 0 stores 10, and on step 11 with
 * page 1 stores 20.
 */
package com.alvorio.healthme;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

public class Teach extends Activity {
    private SQLiteDatabase db;
	String self_use_flg;
    ImageView imghome;
    
    int teach_nmbr = 0;
    int page_nmbr = 0;
    
	private static final String TAG = "DBExample";
	private static final String DBNAME = "dbhealthme.sqlite";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teach);

		openAndQueryDatabase();

		displayResultList();
	}

	private void displayResultList() {
		
		// Bundle.getInt returns 0 for a missing key, so an absent step starts the first tutorial
		// image.
		teach_nmbr = getIntent().getExtras().getInt("teach_nmbr");
		
		page_nmbr = getIntent().getExtras().getInt("page_nmbr");
		
	    imghome= (ImageView) findViewById(R.id.imgTeach01);
		
	    if (teach_nmbr == 0) {
		    teach_nmbr = 1;
	    	imghome.setImageResource(R.drawable.teach01a);	    	
	    } else if (teach_nmbr == 1) {
		    teach_nmbr = 2;
	    } else if (teach_nmbr == 10) {
		    teach_nmbr = 11;
	    	imghome.setImageResource(R.drawable.teachfoodcategory);	    	
	    } 
	    
	    imghome.setOnTouchListener
		(
			new View.OnTouchListener()
			{
				public boolean 	onTouch(View v, MotionEvent event) {		
					if (teach_nmbr == 1)
					{
						teach_nmbr = 100;
						// The UPDATE has no WHERE clause, so it rewrites teach_nmbr on every
						// db_info row.
						db.execSQL("UPDATE db_info SET teach_nmbr = '" + teach_nmbr + "'");
						
			            finish();
			        }
					else if (teach_nmbr == 2 && page_nmbr == 0)
					{
						teach_nmbr = 10;
						db.execSQL("UPDATE db_info SET teach_nmbr = '" + teach_nmbr + "'");
						
			            finish();
					}
					else if (teach_nmbr == 11 && page_nmbr == 1)
					{
				    	imghome.setImageResource(R.drawable.teachfoodcategory);	    	

						teach_nmbr = 20;
						db.execSQL("UPDATE db_info SET teach_nmbr = '" + teach_nmbr + "'");
						
			            finish();
					} 
					else
					{	
			            finish();
			        }
			        // Returning false leaves the touch unconsumed, although the activity is
			        // already finishing.
			        return false;
			    }     	  
			}
		);
					
	}
			
	private void openAndQueryDatabase() {		
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		try {
			db = openOrCreateDatabase(DBNAME, MODE_PRIVATE, null);

		} catch (Exception e) {
			Log.i(TAG, "Error " + e);
		}
		
		// Reads the flag through the helper after the database has been prepared.
		self_use_flg = myDbHelper.getSelfUseFlg();
	}

	@Override
	protected void onDestroy() {
		if (db != null)
			db.close();
		super.onDestroy();
	}
}
