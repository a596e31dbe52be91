/*
 * Lists the soups that use one food, reading a bundled SQLite database and showing names in the
 * language passed by the intent. The intent gives the food either by code or by name, plus
 * breadcrumb labels from earlier screens. onCreate loads ads, opens the database and then calls
 * displayResultList. That method sets the header, breadcrumbs, toolbar and list, and it runs again
 * when the language toggle is tapped. Tapping a soup opens the soup-detail activity with its code,
 * its name, the five breadcrumbs and the current language.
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Soup extends Activity
{
	private SQLiteDatabase db;
	/**
	 * File name of the database opened after DataBaseHelper.createDataBase runs; the queries below
	 * read its food, soup_dtl and soup_typ tables.
	 */
	private static final String DBNAME = "dbhealthme.sqlite";	 
	private static final String TAG = "DBExample";
	
	/**
	 * Current display language, changed by the toolbar toggle; strOrglnggTypTxt keeps the code the
	 * activity was launched with.
	 */
	String strlnggTypTxt;
	String strOrglnggTypTxt;
	/**
	 * Food code and name from the intent; a code above zero selects rows by code, otherwise rows
	 * are matched by name.
	 */
	int pre_fd_typ_cd;
	String pre_fd_typ_nm;

	/**
	 * Breadcrumb labels passed in from earlier screens; strPath5 is computed here from the
	 * language, and all five are forwarded to the detail screen.
	 */
	String strPath1;
	String strPath2;
	String strPath3;
	String strPath4;
	String strPath5;
	
	  @Override
	  protected void onCreate(Bundle savedInstanceState) 
	  {
		  super.onCreate(savedInstanceState);

		  // Order in onCreate is layout, ads, database, language, then displayResultList, which
		  // needs both db and strlnggTypTxt set.
		  setContentView(R.layout.souplv);

		  loadAds();//ads
		  
		  openAndQueryDatabase();
			    
		  strlnggTypTxt = getIntent().getExtras().getString("strlnggTypTxt");
		  strOrglnggTypTxt = strlnggTypTxt; 

		  displayResultList();	         
	  }
	  

	  private void openAndQueryDatabase() 
	  {      
		DataBaseHelper dbHelper = new DataBaseHelper(this);
			
		try 
		{
	    	dbHelper.createDataBase();
		}	    	
		catch (IOException e) 
		{
			// A failure to create the database is rethrown as an Error, so the activity does not
			// continue; a failure in openOrCreateDatabase below is only logged and leaves db
			// unset.
			throw new Error("Unable to create database");
	     }
	 	try 
	 	{
	 	    db = this.openOrCreateDatabase(DBNAME, MODE_PRIVATE, null);
	 	} 
	 	catch(Exception e) 
	 	{
	 	    Log.i(TAG, "Error " + e);
	 	}
	 }
	 
	//Advertisement Module ( Starts )
		private void loadAds()	  
		{
			Ads ads = new Ads();
		  	  
			AdView adsView = (AdView)findViewById(R.id.adView);
			AdRequest adsRequest = ads.loadAds();
			adsView.loadAd(adsRequest);
		}	
		//Advertisement Module ( Ends)
		
		  private void displayResultList() {
			  
		        // Rebuilds the whole screen for the current language: it re-reads the extras,
		        // resets the texts, replaces the listeners and sets a new adapter from a fresh
		        // query.
		        Bundle extras = getIntent().getExtras();
		        pre_fd_typ_cd =  extras.getInt("fd_typ_cd");
		        pre_fd_typ_nm =  extras.getString("fd_typ_nm");
	        
		        strPath1 =  extras.getString("strPath1");
		        strPath2 =  extras.getString("strPath2");
		        strPath3 =  extras.getString("strPath3");
		        strPath4 =  extras.getString("strPath4");
		        
		        TextView tvSrchItem = (TextView)findViewById(R.id.txtSrchItem);

		        TextView tvPath1 = (TextView)findViewById(R.id.txtPath1);
		        TextView tvPath2 = (TextView)findViewById(R.id.txtPath2);
		        TextView tvPath3 = (TextView)findViewById(R.id.txtPath3);
		        TextView tvPath4 = (TextView)findViewById(R.id.txtPath4);
		        TextView tvPath5 = (TextView)findViewById(R.id.txtPath5);
		        
		    	// strPath5 names this screen in the current language; zh_CN and en have their own
		    	// strings, and other codes use the unsuffixed one.
		    	if (strlnggTypTxt.equals("zh_CN"))
		    	{
		    		strPath5 = getString(R.string.soup_zh_CN).toString();		    	
		    	}
		    	else if (strlnggTypTxt.equals("en"))
		    	{
		    		strPath5 = getString(R.string.soup_en).toString();
		    	}
		    	else
		    	{
		    		strPath5 = getString(R.string.soup).toString();
		    	}
		        // Only strPath4 and strPath5 are shown after the leading ".."; strPath2 and
		        // strPath3 are cleared on screen but still forwarded on click.
		        tvPath1.setText("..");
		        tvPath2.setText("");
		        tvPath3.setText("");
		        tvPath4.setText(" > " + strPath4);
		        tvPath5.setText(" > " + strPath5);

		        GetHdrText (pre_fd_typ_nm,tvSrchItem);
			  //----------ToolBar ( Starts ) ----------
			  
			  ImageView imghm = (ImageView)findViewById(R.id.imghome);
		      ImageView imgEng = (ImageView)findViewById(R.id.imgEng);		      
		      
		      imghm.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View view) {
		            	// Opens the main screen by action string.
		            	Intent i = new Intent("com.alvorio.healthme.MAINLAYOUT");
		            	startActivity(i);
		            }
		      });
		      
		      imgEng.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View view) {
		            	if ( strlnggTypTxt.equals("en"))
		            	{
		            		// Leaving English goes to the language returned by GetLanguage, or
		            		// zh_HK if that is also English. displayResultList then rebuilds the
		            		// labels, the listeners and the list adapter in the new language.
		            		strlnggTypTxt = new GetLanguage().getLanguage();
		            		if (strlnggTypTxt.equals("en")) {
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

		      //change language
		      if (strlnggTypTxt.equals("en"))
		      {
		    	  imgEng.setImageResource(R.drawable.chi);		    	  
		      }
		      else
		      {
		    	  imgEng.setImageResource(R.drawable.eng);
		      }
		      
			  //-----------ToolBar ( EndS ) -------------
		      
			  ListView listView = (ListView) findViewById(R.id.lvSoup);
		      // assign an adapter to the list
		      listView.setAdapter(new SimpleAdapter(this, getSoupData(),
		        R.layout.itemrow, new String[] {"soup_typ_nm"}, new int[] { R.id.tvField1 }));

		      // Click event for single list row
		      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		      {
		          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		            Bundle bundle = new Bundle();
		            
		            // getSoupData runs the query again on each call here, and the clicked row is
		            // read from the new list, so this relies on the query returning rows in the
		            // same order as when the adapter was built.
		            bundle.putInt("soup_typ_cd", (Integer)getSoupData().get(position).get("soup_typ_cd"));
		            String strSoupTypeNm = (String)getSoupData().get(position).get("soup_typ_nm");
		            bundle.putString("soup_typ_nm", strSoupTypeNm);

		            // The soup name is sent twice, as soup_typ_nm and as header_nm.
		            bundle.putString("header_nm", strSoupTypeNm);
		            
		            bundle.putString("strPath1", strPath1);
		            bundle.putString("strPath2", strPath2);
		            bundle.putString("strPath3", strPath3);
		            bundle.putString("strPath4", strPath4);
		            bundle.putString("strPath5", strPath5);

		            // Forwards the current language, which after a toggle may differ from the one
		            // this screen was launched with.
		            bundle.putString("strlnggTypTxt", strlnggTypTxt);

		            Intent i = new Intent("com.alvorio.healthme.SOUPDTL");

		            i.putExtras(bundle);
		            startActivity(i);
		            
		          }
		      });
		
	    }//DisplayResultList

		  private void GetHdrText (String fd_typ_nm, TextView txt)
		  {
			  // Finds the food row whose default, zh_CN or English name equals the given name; the
			  // same value is bound to all three placeholders, so a name in any language matches.
			  String query = " SELECT f.fd_typ_nm, " +
		        	    "f.fd_typ_nm_zh_CN, " +
		        	    "f.fd_typ_nm_en " +
						"FROM food f " +
						"WHERE (f.fd_typ_nm_zh_CN = ?" +
		        	    "\t\tOR f.fd_typ_nm_en = ?" +
		        	    "\t\tOR f.fd_typ_nm = ?) ";

			  Cursor c = null;
			  try 
			  {
				  c = db.rawQuery(query, new String[] { fd_typ_nm, fd_typ_nm, fd_typ_nm });
		          c.moveToFirst();
		          if (c != null) 
		          {
		          		int i;			          		

		          		// Picks the name column for the current language; any code other than
		          		// zh_CN or en uses the default fd_typ_nm column.
		          		if (strlnggTypTxt.equals("zh_CN"))
		    	    	{
		          			i = c.getColumnIndex("fd_typ_nm_zh_CN");		    	    			    	    			
		    	    	}
		    	    	else
		    	    	{
		    	    		if (strlnggTypTxt.equals("en"))
		    	    		{
		    	    			i = c.getColumnIndex("fd_typ_nm_en");
		    	    		}
		    	    		else
		    	    		{
		    	    			i = c.getColumnIndex("fd_typ_nm");
		    	    		}
		    	    	}
		          		String str = c.getString(i);
		          		
		          		// fall back to the default name when no translation exists
	          			if (str==null)
	          			{
	          				str = c.getString(c.getColumnIndex("fd_typ_nm"));
	          			}
		          		
		          		// Only the first matching row is used; on any exception the error is
		          		// logged and the header text is left unchanged.
		          		txt.setText(str);
		          }	                      
		          c.close();
			  }
	          catch (Exception e) 
	         {
	               Log.i(TAG, "Error" + e.getLocalizedMessage());
	               if (c != null) c.close();
	         }
		  }
		  
		  private List<Map<String, Object>> getSoupData() {
			    List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			    Map<String, Object> datum = new HashMap<String, Object>();

			    String query="";
			    String[] args = null;
			    Cursor cursor = null;
				    try 
					 {
			    	  // fd_typ_cd defaults to 0 when the extra is missing, so a launch that passes
			    	  // only a name takes the name branch below. The code branch places the
			    	  // integer inside the SQL text and leaves args null, so rawQuery runs it
			    	  // without bindings.
			    	  if (pre_fd_typ_cd > 0)
			    	  {
		        		  query = "SELECT st.soup_typ_nm, st.soup_typ_nm_zh_CN, st.soup_typ_cd, f.fd_typ_cd, " +
		        		  		"\tf.fd_typ_nm,  f.fd_typ_nm_zh_CN, f.fd_typ_nm_en " +
		        		  		"FROM soup_dtl sd " +
		        		  		"\t\tINNER JOIN food f ON f.fd_typ_cd = sd.fd_typ_cd " +
		        		  		"\t\tINNER JOIN soup_typ st ON st.soup_typ_cd = sd.soup_typ_cd " +
		        		  		"WHERE\tf.fd_typ_cd = '"+ pre_fd_typ_cd +"'";
			    	  }
			    	  else
			    	  {
		        		  query = "SELECT st.soup_typ_nm, st.soup_typ_nm_zh_CN, st.soup_typ_cd, f.fd_typ_cd, " +
		        		  		"\tf.fd_typ_nm,  f.fd_typ_nm_zh_CN, f.fd_typ_nm_en " +
		        		  		"FROM soup_dtl sd " +
		        		  		"\t\tINNER JOIN food f ON f.fd_typ_cd = sd.fd_typ_cd " +
		        		  		"\t\tINNER JOIN soup_typ st ON st.soup_typ_cd = sd.soup_typ_cd " +
		        		  		"WHERE\t(f.fd_typ_nm = ? " +
		        		  		"\t\tOR\tf.fd_typ_nm_zh_CN = ? " +
		        		  		"\t\tOR\tf.fd_typ_nm_en = ?) ";
		        		  // The name is bound three times, so a food row matches by its name in
		        		  // any language.
		        		  args = new String[] { pre_fd_typ_nm, pre_fd_typ_nm, pre_fd_typ_nm };
			    	  }
		        		
		    	      cursor = db.rawQuery(query, args);
		    	      int nmCol =0;
		    	      int idCol =0;
		    	      int idTypCol =0;
		    	      int fdTypCol =0;
		    	      
		    	    	// zh_CN uses the Chinese soup and food name columns; en and any other code
		    	    	// both use soup_typ_nm and differ only in the food name column.
		    	    	if (strlnggTypTxt.equals("zh_CN"))
		    	    	{
		    	    		nmCol = cursor.getColumnIndex("soup_typ_nm_zh_CN");		    	    		
		    	    		fdTypCol = cursor.getColumnIndex("fd_typ_nm_zh_CN");
		    	    	}
		    	    	else
		    	    	{
		    	    		if (strlnggTypTxt.equals("en"))
		    	    		{
		    	    			nmCol = cursor.getColumnIndex("soup_typ_nm");
		    	    			fdTypCol = cursor.getColumnIndex("fd_typ_nm_en");
		    	    		}
		    	    		else
		    	    		{
		    	    			nmCol = cursor.getColumnIndex("soup_typ_nm");
		    	    			fdTypCol = cursor.getColumnIndex("fd_typ_nm");
		    	    		}
		    	    	}		    	    	
		    	      	idCol = cursor.getColumnIndex("soup_typ_cd");
		    	      	idTypCol = cursor.getColumnIndex("fd_typ_cd");
		    	    	      
		  	          cursor.moveToFirst();
		  	         if (cursor != null) 
		  	         {
	     			        // Each row becomes one map with keys soup_typ_nm, soup_typ_cd,
	     			        // fd_typ_cd and fd_typ_nm; the adapter shows only soup_typ_nm, and the
	     			        // click handler reads the code and the name.
	     			        do {
	                    datum = new HashMap<String, Object>();
	                    
	                    String soup_typ_nm = cursor.getString(nmCol);
	                    int soup_typ_cd = cursor.getInt(idCol);
	                    int id_typ_cd = cursor.getInt(idTypCol);	                    
	                    String fd_typ_nm = cursor.getString(fdTypCol);
	                    
	                    datum.put("soup_typ_nm", soup_typ_nm);
	                    datum.put("soup_typ_cd", soup_typ_cd);
	                    datum.put("fd_typ_cd", id_typ_cd);
	                    datum.put("fd_typ_nm", fd_typ_nm);
	                    data.add(datum);
	                    
	                 } while (cursor.moveToNext());
	               }
		  	       cursor.close();
	            }
				catch (Exception e) 
				{
	              // Any exception during the query or while reading rows is logged, and the rows
	              // collected so far are returned, so an error yields a shorter or empty list.
	              Log.i(TAG, "Error" + e.getMessage());
	              if (cursor != null) cursor.close();
	            }

	            return data;
		  	  }

		  @Override
		  protected void onDestroy()
		  {
			  // Closes the database opened in openAndQueryDatabase; db stays null when opening
			  // failed.
			  if (db != null)
				  db.close();
			  super.onDestroy();
		  }
}
