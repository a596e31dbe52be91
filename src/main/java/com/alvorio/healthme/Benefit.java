/*
 * Lists the selected benefit types, each joined to its body part, from the bundled SQLite database
 * in the language the caller asked for. Tapping a row opens the food-benefit screen. onCreate
 * loads the banner, makes sure the database exists and opens it, and reads the language code from
 * the launching intent before it draws. displayResultList needs both db and strlnggTypTxt to be
 * set. The language button rewrites strlnggTypTxt and redraws the screen, so every query takes its
 * name columns from that one field.
 */
package com.alvorio.healthme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Benefit extends Activity {

    /**
     * The name is opened with openOrCreateDatabase, so it resolves in the app's private database
     * directory.
     */
    private static final String DBNAME = "dbhealthme.sqlite";
    private static final String TAG = "DBExample";
    /**
     * Opened in onCreate and closed in onDestroy; every query in this class reads through it.
     */
    private SQLiteDatabase db;

    /**
     * "zh_CN" selects the _zh_CN columns and "en" the _en columns; any other code, such as
     * "zh_HK", uses the unsuffixed name columns.
     */
    String strlnggTypTxt;
    String strOrglnggTypTxt;
    String strMainPage;
    String strBenefit;
    int intScreenDPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fooditemlv);

        loadAds();

        openAndQueryDatabase();
        // The launching intent must carry extras; without them getExtras() returns null and this
        // line throws.
        strlnggTypTxt = getIntent().getExtras().getString("strlnggTypTxt");
        strOrglnggTypTxt = strlnggTypTxt;
        displayResultList();
    }

    /**
     * Rebuilds the whole screen from the current strlnggTypTxt: the title, the breadcrumb, the
     * localized path labels, both buttons and the list adapter. The language button calls it
     * again, and because setOnClickListener replaces the old listener, listeners are not stacked
     * on a redraw.
     */
    private void displayResultList() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        intScreenDPI = metrics.densityDpi;

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // header_nm, strPath1 and strPath2 come from the launching intent, so the breadcrumb stays
        // the same across language toggles; only the title is localized again by GetHdrText.
        final String strHdrNm = bundle.getString("header_nm");
        String strPath1 = bundle.getString("strPath1");
        String strPath2 = bundle.getString("strPath2");

        TextView txtSrchItem = (TextView) findViewById(R.id.txtSrchItem);
        txtSrchItem.setText(strHdrNm);

        TextView txtPath1 = (TextView) findViewById(R.id.txtPath1);
        txtPath1.setText(strPath1);

        TextView txtPath2 = (TextView) findViewById(R.id.txtPath2);
        txtPath2.setText(" > " + strHdrNm);

        // Only zh_CN has its own labels here; en and every other code share the base strings.
        // These labels become the next screen's breadcrumb.
        if(strlnggTypTxt.equals("zh_CN")) {
            strMainPage = getString(R.string.mainpage_zh_CN).toString();
            strBenefit = getString(R.string.benefit_zh_CN).toString();
        } else {
            strMainPage = getString(R.string.mainpage).toString();
            strBenefit = getString(R.string.benefit).toString();
        }

        // Replaces the title just set with the matching name in the current language.
        GetHdrText(strHdrNm, txtSrchItem);

        ListView lvFoodItem = (ListView) findViewById(R.id.lvFoodItem);
        ImageView imghome = (ImageView) findViewById(R.id.imghome);
        imghome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishes this screen first, so it is not left under the main layout on the back
                // stack.
                Intent intent2 = new Intent("com.alvorio.healthme.MAINLAYOUT");
                Benefit.this.finish();
                Benefit.this.startActivity(intent2);
            }
        });

        ImageView imgEng = (ImageView) findViewById(R.id.imgEng);
        imgEng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From en, switch to the language GetLanguage reports, or to zh_HK when that is
                // also en; from any other code, switch to en. Either way the screen is rebuilt.
                if(strlnggTypTxt.equals("en")) {
                    GetLanguage lang = new GetLanguage();
                    strlnggTypTxt = lang.getLanguage();
                    if(strlnggTypTxt.equals("en")) {
                        strlnggTypTxt = "zh_HK";
                    }
                    displayResultList();
                } else {
                    strlnggTypTxt = "en";
                    displayResultList();
                }

            }
        });

        // Shows chi while in English and eng otherwise, matching the direction the toggle will
        // take.
        if(strlnggTypTxt.equals("en")) {
            imgEng.setImageResource(R.drawable.chi);
        } else {
            imgEng.setImageResource(R.drawable.eng);
        }

        // Each row shows the benefit name in tvField1 and the body name in tvField3; the code keys
        // are not shown but are read on click.
        String[] from = new String[] {"bnft_typ_nm", "body_typ_nm"};
        int[] to = new int[] {R.id.tvField1, R.id.tvField3};

        lvFoodItem.setAdapter(new SimpleAdapter(Benefit.this, getData(),
                R.layout.itemrow,
                from,
                to));

        lvFoodItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Bundle bundle = new Bundle();

                // Runs getData again for each value read and relies on the query returning the
                // same rows in the same order as when the adapter was built. The Integer stored
                // under bnft_typ_cd is unboxed by the cast.
                int intBnftTypCd = (int) getData().get(position).get("bnft_typ_cd");
                String strBnftTypNm = (String) getData().get(position).get("bnft_typ_nm");

                bundle.putInt("bnft_typ_cd", intBnftTypCd);
                bundle.putString("bnft_typ_nm", strBnftTypNm);
                // The benefit name becomes the next screen's title, and this screen's labels form
                // its breadcrumb: strPath1 is the main-page label and strPath2 is " > " plus the
                // benefit label.
                bundle.putString("header_nm", strBnftTypNm);
                bundle.putString("strPath1", strMainPage);
                bundle.putString("strPath2", " > " + strBenefit);
                // Passes on the possibly toggled language, so the next screen opens in the
                // language shown now.
                bundle.putString("strlnggTypTxt", strlnggTypTxt);


                Intent intent = new Intent("com.alvorio.healthme.FOODBENEFIT");
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
    }

    /**
     * Must run after setContentView so that findViewById finds the adView in the current layout.
     */
    private void loadAds() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        Ads ads = new Ads();
        mAdView.loadAd(ads.loadAds());
    }

    /**
     * Finds a benefit row whose name equals the given text in any of its three language columns
     * and shows the first such row's name in the current language. If no row matches, reading the
     * empty cursor throws; the error is logged and the title keeps the text the caller set.
     */
    private void GetHdrText(String strBnftTypNmValue, TextView txtSrchItem) {
        // The header name is bound as a parameter to each of the three name columns
        String sqlTxt = "SELECT  bnft_typ_nm, bnft_typ_nm_zh_CN, bnft_typ_nm_en FROM benefit_typ bt " +
                "WHERE (bt.bnft_typ_nm = ?" +
                "\t\tOR bt.bnft_typ_nm_zh_CN = ?" +
                "\t\tOR bt.bnft_typ_nm_en = ?) ";
        Cursor cursor = null;
        try {

            cursor = db.rawQuery(sqlTxt,
                    new String[] {strBnftTypNmValue, strBnftTypNmValue, strBnftTypNmValue});
            int idx;
            String strItemNm = "";

            cursor.moveToFirst();
            if (cursor != null ) {
                // zh_CN and en read their own column; any other code reads the unsuffixed name.
                if(strlnggTypTxt.equals("zh_CN")) {
                    idx = cursor.getColumnIndex("bnft_typ_nm_zh_CN");
                } else if(strlnggTypTxt.equals("en")) {
                    idx = cursor.getColumnIndex("bnft_typ_nm_en");
                } else {
                    idx = cursor.getColumnIndex("bnft_typ_nm");
                }

                strItemNm = cursor.getString(idx);
                txtSrchItem.setText(strItemNm);
            }

            cursor.close();
        } catch(Exception ex) {
            Log.i(TAG, "Error" + ex.getLocalizedMessage());
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Makes sure the database file exists through DataBaseHelper, then opens it into db. A
     * creation failure is rethrown as an Error. An open failure is only logged, and db stays null.
     */
    private void openAndQueryDatabase() {
        DataBaseHelper dbHelper = new DataBaseHelper(this);
        try {
            dbHelper.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
            try{
                db = openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
            }
            catch (Exception ex) {
                Log.i(TAG, "Error "+ex);
            }

    }

    /**
     * Returns one map per selected benefit (slctd_itm_flg = 'Y') joined to its body, ordered by
     * sorting_seq_nmbr and then bd_prt_typ_cd. body_typ_cd and bnft_typ_cd are stored as Integer,
     * and both names are stored in the current language. For example, with "en", idx points at
     * body_typ_nm_en and idx2 at bnft_typ_nm_en. On any error it logs and returns the rows read so
     * far, which is an empty list when nothing matched.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        Map<String, Object> item = new HashMap<String, Object>();
        String sqlTxt = "SELECT b.body_typ_cd, b.body_typ_nm, b.body_typ_nm_zh_CN, b.body_typ_nm_en, " +
                "bt.bnft_typ_cd, bt.bnft_typ_nm, bt.bnft_typ_nm_zh_CN, bt.bnft_typ_nm_en  " +
                "FROM benefit_typ bt " +
                "INNER JOIN body b ON b.body_typ_cd = bt.body_typ_id " +
                "WHERE bt.slctd_itm_flg = 'Y' " +
                "ORDER BY bt.sorting_seq_nmbr, b.bd_prt_typ_cd";
        try {
            Cursor cursor = db.rawQuery(sqlTxt, null);
            int idx, idx2, bodyTypCdIdx, bnftTypCdIdx;

            //Get index of column(s) for display
            if(strlnggTypTxt.equals("zh_CN")) {
                idx = cursor.getColumnIndex("body_typ_nm_zh_CN");
                idx2 = cursor.getColumnIndex("bnft_typ_nm_zh_CN");
            } else if(strlnggTypTxt.equals("en")) {
                idx = cursor.getColumnIndex("body_typ_nm_en");
                idx2 = cursor.getColumnIndex("bnft_typ_nm_en");
            } else {
                idx = cursor.getColumnIndex("body_typ_nm");
                idx2 = cursor.getColumnIndex("bnft_typ_nm");
            }

            // The code columns are read in every language; the click handler forwards bnft_typ_cd.
            bodyTypCdIdx = cursor.getColumnIndex("body_typ_cd");
            bnftTypCdIdx = cursor.getColumnIndex("bnft_typ_cd");

            cursor.moveToFirst();
            if (cursor != null ) {
                do {
                    // A new map for each row, because the list keeps a reference to every map it
                    // holds.
                    item = new HashMap<String, Object>();
                    //query display text
                    int intDSVal = cursor.getInt(bodyTypCdIdx);
                    String strDSVal = cursor.getString(idx);
                    int intObjVal = cursor.getInt(bnftTypCdIdx);
                    String strSzVal = cursor.getString(idx2);
                    item.put("body_typ_cd", intDSVal);
                    item.put("body_typ_nm", strDSVal);
                    item.put("bnft_typ_cd", intObjVal);
                    item.put("bnft_typ_nm", strSzVal);
                    items.add(item);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch(Exception ex) {
            Log.i(TAG, "Error" + ex.getLocalizedMessage());
        }
        return items;
    }

    /**
     * Closes the connection opened in onCreate before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (db != null)
            db.close();
        super.onDestroy();
    }
}
