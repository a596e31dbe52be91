/*
 * Shows a list of food categories from a bundled SQLite database in one of three languages and
 * opens a detail screen for the tapped category. onCreate loads an ad, prepares and opens the
 * database, reads the language code from the launching intent, may start a teaching screen, then
 * builds the list. displayResultList uses strlnggTypTxt to pick labels and the row layout, and
 * getData uses it to pick the localized columns. The flag button switches the language and
 * rebuilds the list. The db field is opened in onCreate, shared by checkteachstep and getData, and
 * closed in onDestroy.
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

public class FoodCatagory extends Activity {

	private static final String DBNAME = "dbhealthme.sqlite";
	private static final String TAG = "DBExample";
	private SQLiteDatabase db;
	/**
	 * Language code: "en" and "zh_CN" get their own strings and columns, and any other value uses
	 * the default ones.
	 */
	private String strlnggTypTxt;
	/**
	 * Set by displayResultList and passed to the next screen as its breadcrumb path.
	 */
	private String  strMainPage;
	private String	strFood;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fooditemlv);
		loadAds();
		// Must run before checkteachstep and displayResultList, which both query db.
		openAndQueryDatabase();
		// getExtras() must be non-null here, and the string must be non-null because equals is
		// later called on it.
		strlnggTypTxt = getIntent().getExtras().getString("strlnggTypTxt");
		checkteachstep();
		displayResultList();
		final ImageView imgEng = (ImageView) findViewById(R.id.imgEng);
		imgEng.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
				// Leaving English switches to the device language from GetLanguage. If that is
				// also "en", it falls back to "zh_HK" so the toggle never stays on English.
				// Example: an English device goes en → zh_HK, which uses the default strings and
				// columns.
				if (strlnggTypTxt.equals("en")) {
					strlnggTypTxt = new GetLanguage().getLanguage();
					if (strlnggTypTxt.equals("en")) {strlnggTypTxt = "zh_HK";}
					displayResultList();			
				} else {
					strlnggTypTxt = "en";
					displayResultList();
				}
				// Same icon rule as at startup below, applied to the new language.
				imgEng.setImageResource(strlnggTypTxt.equals("en") ? R.drawable.chi : R.drawable.eng);
			}
		});
		if (strlnggTypTxt.equals("en")) {
			imgEng.setImageResource(R.drawable.chi);
		} else {
			imgEng.setImageResource(R.drawable.eng);
		}
		
	}

	private void displayResultList() {

		TextView txtSrchItem = (TextView) findViewById(R.id.txtSrchItem);
		
		TextView txtPath1 = (TextView) findViewById(R.id.txtPath1);
		
		TextView txtPath2 = (TextView) findViewById(R.id.txtPath2);

		// zh_CN differs from the default branch only in the main-page label, because both use
		// R.string.food.
		if (strlnggTypTxt.equals("zh_CN")) {
			strMainPage = getString(R.string.mainpage_zh_CN).toString();
			strFood = getString(R.string.food).toString();
		} else if (strlnggTypTxt.equals("en")) {
			strMainPage =  getString(R.string.mainpage_en).toString();
			strFood = getString(R.string.food_en).toString();
		} else {
			strMainPage = getString(R.string.mainpage).toString();
			strFood = getString(R.string.food).toString();
		}
		
		txtSrchItem.setText(strFood);
		
		txtPath1.setText(strMainPage);
		
		txtPath2.setText(" > " + strFood);
		
		ImageView imghome = (ImageView) findViewById(R.id.imghome);
		// Reassigned on every rebuild, replacing the previous listener.
		imghome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
				Intent intent = new Intent("com.alvorio.healthme.MAINLAYOUT");
				startActivity(intent);
			}
		});

		ListView lvFoodItem = (ListView) findViewById(R.id.lvFoodItem);
		
		SimpleAdapter adapter;
		// English gets its own row layout, and both layouts bind the same three map keys.
		if (strlnggTypTxt.equals("en")) {
			adapter = new SimpleAdapter(this, getData(), // Pass in the data
				R.layout.itemrowimgpic_en, // Point to our layout to use
				new String[] { "img", "ctgry_typ_nm", "ctgry_dtl_txt" }, // Array of columns to render on screen
				new int[] { R.id.imgLeft, R.id.tvField1, R.id.tvField2 }); // ID's to assign the columns to
		} else {
			adapter = new SimpleAdapter(this, getData(), 			// Pass in the data
				R.layout.itemrowpic, 				// Point to our layout to use
				new String[] { "img", "ctgry_typ_nm", "ctgry_dtl_txt" }, // Array of columns to render on screen
				new int[] { R.id.imgLeft, R.id.tvField1, R.id.tvField2 }); // ID's to assign the columns to
		}
		lvFoodItem.setAdapter(adapter); // Hook up our adapter to our ListView

		lvFoodItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = null;
				Bundle bundle = new Bundle();
				
				// Each getData call re-runs the query and builds a new list. The position matches
				// only while the table's rows and order are the same as when the adapter was
				// built.
				Integer ctgry_typ_cd = (Integer) getData().get(position)
						.get("ctgry_typ_cd");
				String header_nm = (String) getData().get(position).get(
						"ctgry_typ_nm");
				String header_remark = (String) getData().get(position).get(
						"ctgry_dtl_txt");
				bundle.putString("strPath1", strMainPage);
				bundle.putString("strPath2", strFood);
				bundle.putInt("ctgry_typ_cd", ctgry_typ_cd);
				bundle.putString("header_nm", header_nm);
				bundle.putString("header_remark", header_remark);
				bundle.putString("strlnggTypTxt", strlnggTypTxt);
				// Codes above 9 go to the soup screen unless they are 15 or 16. The query returns
				// only 1–9, 15, 16 and 17, so 17 → SOUPITEM while 3 or 15 → FOODITEM.
				if (ctgry_typ_cd > 9 && ctgry_typ_cd !=15 && ctgry_typ_cd !=16) {
					intent = new Intent("com.alvorio.healthme.SOUPITEM");
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					intent = new Intent("com.alvorio.healthme.FOODITEM");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	private void loadAds() {
		Ads ads = new Ads();
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = ads.loadAds();
		adView.loadAd(adRequest);
	}

	private void checkteachstep() {
		Cursor cursor = null;
		int teach_nmbr = 0;
		int page_nmbr = 0;
		try {
			cursor = db.rawQuery("SELECT teach_nmbr FROM db_info ", null);
			// On an empty table, getInt below throws, the catch logs it, and teach_nmbr stays 0.
			cursor.moveToFirst();
			if (cursor != null) {
				teach_nmbr = cursor.getInt(cursor.getColumnIndex("teach_nmbr"));
			}
			cursor.close();
		} catch (Exception e) {
			Log.i(TAG, "Error" + e.getLocalizedMessage());
			if (cursor != null) cursor.close();
		}
		// Only the value 10 opens the teaching screen, starting at page 1.
		if (teach_nmbr == 10) {
			Bundle bundle = new Bundle();
			bundle.putInt("teach_nmbr", teach_nmbr);
			bundle.putInt("page_nmbr", page_nmbr + 1);
			Intent intent = new Intent("com.alvorio.healthme.Teach");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	// Open, or create, our database
	private void openAndQueryDatabase() {
		DataBaseHelper dbHelper = new DataBaseHelper(this);
		try {
			// A failure here is fatal: it is rethrown as an Error from onCreate.
			dbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		try {
			// A failure is only logged and leaves db null. Later queries then throw inside their
			// own try blocks, giving no teach step and an empty list.
			db = this.openOrCreateDatabase(DBNAME, MODE_PRIVATE, null);
		} catch (Exception e) {
			Log.i(TAG, "Error " + e);
		}
	}

	// Get data required for list adapter
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> myData = new ArrayList<Map<String, Object>>();
		Map<String, Object> temp = new HashMap<String, Object>();

		Cursor cursor = null;
		try {
			// Selects categories 1–9 and 15–17 in sorting_seq_nmbr order.
			cursor = db
					.rawQuery(
							"SELECT * FROM food_category WHERE (ctgry_typ_cd BETWEEN 1 AND 9) OR ctgry_typ_cd IN (15, 16, 17)"
							+ "ORDER BY sorting_seq_nmbr",
							null);
			int ctgry_typ_cd = cursor.getColumnIndex("ctgry_typ_cd");
			int ctgry_typ_nm; 
			int ctgry_dtl_txt;
			int img_nm; 
			// Column choice follows the same three-way language rule as the labels in
			// displayResultList.
			if (strlnggTypTxt.equals("zh_CN")) {
				ctgry_typ_nm = cursor.getColumnIndex("ctgry_typ_nm_zh_CN");
				ctgry_dtl_txt = cursor.getColumnIndex("ctgry_dtl_txt_zh_CN");
			} else if (strlnggTypTxt.equals("en")) {
				ctgry_typ_nm = cursor.getColumnIndex("ctgry_typ_nm_en");
				ctgry_dtl_txt = cursor.getColumnIndex("ctgry_dtl_txt_en");
			} else {
				ctgry_typ_nm = cursor.getColumnIndex("ctgry_typ_nm");
				ctgry_dtl_txt = cursor.getColumnIndex("ctgry_dtl_txt");
			}
			img_nm = cursor.getColumnIndex("img_nm");
			cursor.moveToFirst();
			if (cursor != null) {
				do {
					temp = new HashMap<String, Object>();

					int drawid = 0;
					String image = cursor.getString(img_nm);
					// Rows without an image name show the healthmeicon drawable.
					if (image == null) {
						image = "healthmeicon";
					}
					int ctgry_typ_cd_val = cursor.getInt(ctgry_typ_cd);
					String ctgry_typ_nm_val = cursor.getString(ctgry_typ_nm);
					String ctgry_dtl_txt_val = cursor.getString(ctgry_dtl_txt);

					// getIdentifier returns 0 when no drawable has that name.
					drawid = getResources().getIdentifier(
							"com.alvorio.healthme:drawable/" + image, null, null);

					temp.put("img", drawid);
					temp.put("ctgry_typ_cd", ctgry_typ_cd_val);
					temp.put("ctgry_typ_nm", ctgry_typ_nm_val);
					temp.put("ctgry_dtl_txt", ctgry_dtl_txt_val);
					
					myData.add(temp);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			// Rows collected before the error are still returned.
			Log.i(TAG, "Error" + e.getLocalizedMessage());
			if (cursor != null) cursor.close();
		}
		return myData;
	}

	@Override
	protected void onDestroy() {
		// Closes the connection shared by checkteachstep and getData.
		if (db != null)
			db.close();
		super.onDestroy();
	}
}
