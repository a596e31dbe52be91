package com.alvorio.healthme;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the bundled database from the assets into the app's database folder when no usable copy
 * is there, and reads the version and flags from its db_info table.
 */
public class DataBaseHelper extends SQLiteOpenHelper{
	/**
	 * Expected db_info.vrsn_nmbr. A stored copy without a row for this number is treated as absent
	 * and is overwritten by the asset file.
	 */
	private final int dbVrsn = 58;	// version of database
	 String copy_db_flg;
	 String exiting_usr;
	 SQLiteDatabase checkDB = null;	//Variable to hold the database instance
	 String self_use_flg = "N";
	 /**
	  * Defaults until db_info is read.
	  */
	 String paid_vrsn_flg = "Y";
	
    private static String DB_NAME = "dbhealthme.sqlite";
 
    private SQLiteDatabase myDataBase; 
 
    private final Context myContext;
    
    /** 
     * Constructor 
     * Takes and keeps a reference of the passed context in order to access to the application assets 
     * and resources. 
     * @param context 
     */ 
    public DataBaseHelper(Context context) {    	
    	// Version 1 goes to SQLiteOpenHelper, and onCreate and onUpgrade do nothing, so the schema
    	// comes only from the copied file.
    	super(context, DB_NAME, null, 1);
        this.myContext = context;        
    }	
     
  
    public String chkCopyDbFlg(){
    	return copy_db_flg;
    }
    
    public String chkSelfUseFlg() {
    	return self_use_flg;
    }
    
    /** 
     * Creates a empty database on the system and rewrites it with your own database. 
     * */ 
    public void createDataBase() throws IOException{ 
    	// copy_db_flg becomes "Y" after a fresh copy and "N" when the stored copy is kept.
    	boolean dbExist = checkDataBase(); 
    	if (dbExist){ 
    		// database exist
    		copy_db_flg = "N";  
    	} else {         	
        	// Opening through the helper creates the database folder and file that the copy then
        	// overwrites.
        	this.getReadableDatabase(); 
        	try { 
        		copyDataBase(); 
        		copy_db_flg = "Y"; 
        		} catch (IOException e) {             	
        			throw new Error("Error copying database"); 
        		} 
    		} 
    	} 
  
    /** 
     * Gets the self user flag
     * @return
     */
    public String getSelfUseFlg(){ 
    	return self_use_flg; 
    	} 
 
    /**
     * Check if exiting user flag
     * @return
     */
    public String chkExitingUsr() {
        return exiting_usr;
        }
    /**
     * Check if paid version flag
     * @return
     */
    public String getPaidVrsnFlg() {
    	return paid_vrsn_flg;
        }
 
    /** 
     * Check if the database already exist to avoid re-copying the file each time you open the application. 
     * @return true if it exists, false if it doesn't 
     */ 
    private boolean checkDataBase(){ 
    	
    	String myPath = myContext.getDatabasePath(DB_NAME).getPath(); 
    	 
    	try { 
    		// A missing or unreadable file throws SQLiteException, leaving checkDB null.
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE); 
    		} catch (SQLiteException e){ 
    			// db doesn't exist
    			} 
    	 
    	if(checkDB != null){ 
    		// db is exist
    		exiting_usr = "Y";
    		Boolean dbVersion = sameDBVrsn(dbVrsn);
    		if (dbVersion != null){
    			checkDB.close();
    			return dbVersion;
    			}
    		} else {
    			exiting_usr = "N";
    			}	
    	return checkDB != null;
    	}      
    
    /**
     * Check if the database version is the same which user use. 
     * @param dbversion
     * version
     * @return true if it exists, false if it doesn't 
     */
    private boolean sameDBVrsn(int dbversion){
    	String sql;
    	try {
    		sql = "SELECT vrsn_nmbr, self_use_flg, paid_vrsn_flg " +
    	  		"FROM db_info " + 
    	  		"WHERE vrsn_nmbr = " + dbversion;
    		Cursor dbInfoCursor = checkDB.rawQuery(sql, null);
    		dbInfoCursor.moveToFirst();
    		
    		if (dbInfoCursor.getCount() > 0) {
    			int selfUseFlgColumn = dbInfoCursor.getColumnIndex("self_use_flg");
    			int paidVrsnColumn = dbInfoCursor.getColumnIndex("paid_vrsn_flg");
    			
    			self_use_flg = dbInfoCursor.getString(selfUseFlgColumn);
    			paid_vrsn_flg = dbInfoCursor.getString(paidVrsnColumn);
    			
    			dbInfoCursor.close();
    			return true;
    			
    		} else {
    			sql = "SELECT vrsn_nmbr, self_use_flg, paid_vrsn_flg " +
    		  		"FROM db_info";
    			dbInfoCursor = checkDB.rawQuery(sql, null);
    			dbInfoCursor.moveToFirst();
    			
    			if (dbInfoCursor.getCount() > 0) {
        			int selfUseFlgColumn = dbInfoCursor.getColumnIndex("self_use_flg");
        			int paidVrsnColumn = dbInfoCursor.getColumnIndex("paid_vrsn_flg");

        			self_use_flg = dbInfoCursor.getString(selfUseFlgColumn);
        			paid_vrsn_flg = dbInfoCursor.getString(paidVrsnColumn);
        			
        			dbInfoCursor.close();
        			return false;
        		}
    			dbInfoCursor.close();
    		}
    	} catch (SQLiteException e){   			
    	}
		return false; 
    }
    
    /** 
     * Copies your database from your local assets-folder to the just created empty database in the 
     * system folder, from where it can be accessed and handled. 
     * This is done by transferring byte stream. 
     * */ 
    private void copyDataBase() throws IOException{ 
 
    	//Open your local db as the input stream 
		InputStream myInput = myContext.getAssets().open(DB_NAME); 
    	OutputStream myOutput = null;
    	try {
 
    		// Path to the just created empty db
    		String outFileName = myContext.getDatabasePath(DB_NAME).getPath(); 
 
    		//Open the empty db as the output stream 
    		myOutput = new FileOutputStream(outFileName); 
    	
    		//transfer bytes from the inputfile to the outputfile 
    		byte[] buffer = new byte[myInput.available()];
    		int length; 
    		while ((length = myInput.read(buffer))>0){ 
    			myOutput.write(buffer, 0, length); 
    			} 
    		myOutput.flush(); 
    	} finally {
    		//Close the streams 
    		if (myOutput != null) myOutput.close(); 
    		myInput.close(); 
    	}
    	} 	
    
    public void openDataBase() throws SQLException{ 
    	//Open the database 
    	String myPath = myContext.getDatabasePath(DB_NAME).getPath(); 
    	// Opened read-only; close() releases it along with the helper's own database.
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY); 
    	}      
  
	@Override 
	public synchronized void close(){ 
    	    if(myDataBase != null)
    		    myDataBase.close(); 
    	    	super.close(); 
    		}
	@Override 
	public void onCreate(SQLiteDatabase db) {
	}
 
	@Override 		
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	@Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Without write-ahead logging the data stays in the single database file.
        db.disableWriteAheadLogging();
    }
}
