/*
 * Refreshes a home-screen widget with one food picked at random from the foods that have at least
 * one benefit, plus up to ten of that food's benefit names spread over five text views. For each
 * widget id it opens the database file by full path, counts the eligible foods, picks one by
 * offset, fills a RemoteViews, attaches a tap that opens FoodDetail for that food, pushes the
 * views and closes the database. The count and the picked name live in fields, so getListData and
 * the tap intent read whatever getFoodItem last stored; the device language read at the start
 * picks every name column.
 */
package com.alvorio.healthme;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FoodWidget extends AppWidgetProvider {

	private SQLiteDatabase db;		
	private static final String TAG = "DBExample";		
	/**
	 * Static, and set at the start of each onUpdate; openDataBase needs it set to build the full
	 * file path.
	 */
	private static String DB_PATH;
	private static String DB_NAME = "dbhealthme.sqlite";
	
	String  strlnggTypTxt;
	/**
	 * Hand results from step to step: getFdCnt fills fd_cnt, getFoodItem fills fd_typ_nm, and
	 * getListData and the tap intent read that name.
	 */
	int fd_cnt;
	String fd_typ_nm;

	public static String EXTRA_WORD="com.commonsware.android.appwidget.lorem.WORD";

	@Override
	public void onUpdate(Context ctxt, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		int[] allWidgetIds = appWidgetIds;
		Random random= new Random();
		
		strlnggTypTxt = new GetLanguage().getLanguage();
		// Parent directory of the database file plus a slash, so DB_PATH+DB_NAME is the full path.
		DB_PATH = ctxt.getDatabasePath(DB_NAME).getParent() + "/";

	    for (int widgetId : allWidgetIds) {   	    	 	    	
			
			openDataBase();    	
			
			getFdCnt();		
	    	// fd_cnt counts the foods that have a benefit; the value, from 0 to fd_cnt - 1, picks
	    	// one of them by its place in code order. With none, or no database yet (the app has not
	    	// copied it), place 0 finds no row and fd_typ_nm keeps its earlier value.
	    	getFoodItem(fd_cnt > 0 ? random.nextInt(fd_cnt) : 0);
	    	// Updating by ComponentName sets the same views on every instance of this provider, so
	    	// with several widget ids the pick from the last pass is the one that stays.
	    	ComponentName componentName = new ComponentName(ctxt, FoodWidget.class);	
	    	
		    RemoteViews remoteViews = new RemoteViews(ctxt.getPackageName(),
		        R.layout.widget);
		    	    	
		    remoteViews.setTextViewText(R.id.tvFdNm, fd_typ_nm);
		    getListData(remoteViews);
		    
		    Intent configIntent = new Intent(ctxt, FoodDetail.class);
			configIntent.putExtra("strPath1", ctxt.getString(R.string.mainpage));
			configIntent.putExtra("strPath2",ctxt.getString(R.string.food));
			configIntent.putExtra("fd_typ_nm", fd_typ_nm);
			configIntent.putExtra("strlnggTypTxt", strlnggTypTxt);
			
		    // With request code 0 and FLAG_CANCEL_CURRENT, an earlier pending intent under the
		    // same code is cancelled and replaced, so a tap carries the newly picked name.
		    PendingIntent pendingIntent = PendingIntent.getActivity(ctxt, 0,
		        configIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		    remoteViews.setOnClickPendingIntent(R.id.llWidget, pendingIntent);

		    appWidgetManager.updateAppWidget(componentName, remoteViews);
		    
		    closeDatabase();
	    }
	    
	    super.onUpdate(ctxt, appWidgetManager, appWidgetIds);
	 }
	
    private void openDataBase() {    	
    	try{
     	  db = SQLiteDatabase.openDatabase(
    			DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    	} catch (SQLiteException e) {
      
		}   	    	
	}
	
    /**
     * Uses the same filter as getFoodItem, so every offset below fd_cnt finds a row; on error
     * fd_cnt keeps its previous value.
     */
    private void getFdCnt() {
    	String strSQL = 
    			" SELECT COUNT(1)" +
    			" FROM food f" +
    			" WHERE EXISTS (SELECT 1 FROM food_benefit fb WHERE fb.fd_typ_cd = f.fd_typ_cd)";
    	
    	Cursor cursor;
    	
  	    try {
    		cursor = db.rawQuery(strSQL, null);   
    		cursor.moveToFirst();
    	    if (cursor != null){  
    	    	fd_cnt = cursor.getInt(0);
    	    }
    	    cursor.close();  		

    	} catch (Exception e){
           	Log.i(TAG, "Error" + e.getLocalizedMessage());
    	};
   	}
   
    /**
     * Ordering by fd_typ_cd keeps row order fixed, so LIMIT 1 OFFSET n returns the food at place
     * n: with fd_cnt 40 and a random 7, the eighth eligible food in code order.
     */
    private void getFoodItem(int fdOffset) {
    	
    	String strSQL = "";
    	
    	Cursor cursor = null;
    	
    	strSQL = 
    			" SELECT fd_typ_nm, fd_typ_nm_zh_CN,  fd_typ_nm_en " +
    			" FROM food f " +
    					" WHERE EXISTS ( " +
    					"	SELECT 1 " +
    					"				FROM	food_benefit fb " +
    					"				WHERE 	fb.fd_typ_cd = f.fd_typ_cd " +
    					"				) " +
    					" ORDER BY fd_typ_cd LIMIT 1 OFFSET ? " +	
    			" ";
    	
    	try {
    		cursor = db.rawQuery(strSQL, new String[] { String.valueOf(fdOffset) });
    	    int colNumber = cursor.getColumnIndex("fd_typ_nm");
    	    if (strlnggTypTxt.equals("zh_CN")){
    	    	colNumber = cursor.getColumnIndex("fd_typ_nm_zh_CN");
    	    }else
    	  	    if (strlnggTypTxt.equals("en")) {
    	    	   colNumber = cursor.getColumnIndex("fd_typ_nm_en");
    	    	}   
    	    
    	    cursor.moveToFirst();
    	    if (cursor != null){      
   	         fd_typ_nm = cursor.getString(colNumber);
    	    }    	       
   	        cursor.close();    	   
    	} catch (Exception e){
          	Log.i(TAG, "Error" + e.getLocalizedMessage());
    		if (cursor != null) cursor.close();
    	};  
    }
    
	private void closeDatabase() {
		// db stays null when the file could not be opened; the queries catch their own errors.
		if (db != null)
			db.close();				
	}
   
	/**
	 * Reads at most ten benefits of the food whose default, zh_CN or en name equals fd_typ_nm, so
	 * a name picked in any language matches, and fills the five benefit views; returns the names
	 * read.
	 */
	private List<String> getListData(RemoteViews remoteViews) {
		List<String> listData = new ArrayList<String>();
		String strSQL = "";
		   
		String strBnftNm = "";
		String strBnftNm2 = "";
		String strBnftNm3 = "";
		String strBnftNm4 = "";
		String strBnftNm5 = "";	
		Cursor cursor;

		strSQL =    		  
	    		" SELECT bt.bnft_typ_nm, bt.bnft_typ_nm_zh_CN, bt.bnft_typ_nm_en " +
	    		" FROM food_benefit fb " +
	    		"	 INNER JOIN food f " +
	    		" 			ON f.fd_typ_cd = fb.fd_typ_cd " +
	    		"    INNER JOIN benefit_typ bt " +
	    		" 			ON bt.bnft_typ_cd = fb.bnft_typ_cd " + 
				" WHERE ( f.fd_typ_nm = ? " +
				" 		OR f.fd_typ_nm_zh_CN = ? " +
				" 		OR f.fd_typ_nm_en = ?) " + 
	    		" LIMIT 10";
		
		try {
			  cursor = db.rawQuery(strSQL, new String[] {fd_typ_nm, fd_typ_nm, fd_typ_nm});
			  
			  int iRec = cursor.getCount();
			  int coBnftNmNo = 0;
			  if (iRec == 0) {
				  listData.add("");
			  }else{
				  coBnftNmNo = cursor.getColumnIndex("bnft_typ_nm");
				   
				  if (strlnggTypTxt.equals("zh_CN")){
					  coBnftNmNo = cursor.getColumnIndex("bnft_typ_nm_zh_CN");
			    	}else
				  	  if (strlnggTypTxt.equals("en")) {
				  		coBnftNmNo = cursor.getColumnIndex("bnft_typ_nm_en");
				  	 }  
			  }
			
			  int iCnt = 0;
			  
			  cursor.moveToFirst();
			  if (cursor != null){ 
				  
				  // spread the benefits over the five text views
				  do{
					 iCnt++;
				     String strValue = cursor.getString(coBnftNmNo);	  
				     listData.add(strValue);	
				     
					 // Benefit k goes to view ((k - 1) mod 5) + 1, and a view's first name has no
					 // separator before it: with seven benefits A to G, view 1 shows A, F, view 2
					 // shows B, G and views 3 to 5 show C, D and E.
					 if (iCnt==1 || iCnt==6) {
						 if (strBnftNm !="") {
							 strBnftNm = strBnftNm + ", ";
						 }
						 strBnftNm = strBnftNm + strValue;
					 }else
					  if (iCnt==2 || iCnt==7) {
						 if (strBnftNm2 !="") {
							 strBnftNm2 = strBnftNm2 + ", ";
						 }
						 strBnftNm2 = strBnftNm2 + strValue;       			
				      }else
				         if (iCnt==3 || iCnt==8) {
				        	 if (strBnftNm3 !="") {
								 strBnftNm3 = strBnftNm3 + ", ";
							 }					        	 
					         strBnftNm3 = strBnftNm3 + strValue;       			
				         }else
				          if (iCnt==4 || iCnt==9) {
				        	  if (strBnftNm4 !="") {
									 strBnftNm4 = strBnftNm4 + ", ";
							  }
					          strBnftNm4 = strBnftNm4 + strValue;       			
				        }else
				        if (iCnt==5 || iCnt==10) {
				        	 if (strBnftNm5 !="") {
								 strBnftNm5 = strBnftNm5 + ", ";
							 }					        	 
					         strBnftNm5 = strBnftNm5 + strValue;       			
				        }
				   } while (cursor.moveToNext());
				
				   // Set only after all rows are read; a view that received no name gets "".
				   remoteViews.setTextViewText(R.id.tvBnftNm1, strBnftNm);
				   remoteViews.setTextViewText(R.id.tvBnftNm2, strBnftNm2);
				   remoteViews.setTextViewText(R.id.tvBnftNm3, strBnftNm3);
				   remoteViews.setTextViewText(R.id.tvBnftNm4, strBnftNm4);
				   remoteViews.setTextViewText(R.id.tvBnftNm5, strBnftNm5);

			  }
			  cursor.close();  
			  
		} catch (Exception e){
          	Log.i(TAG, "Error" + e.getLocalizedMessage());
		}; 
		    
	 return listData;
	}	   	   
}
