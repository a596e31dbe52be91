/*
 * Shows an expandable list with one group per body part. Under each group are the names of the
 * benefit types linked to that part, read from the bundled SQLite database in the current
 * language. onCreate opens the database and reads the language code before displayResultList
 * builds the screen. getGrpData returns the groups and also appends each group's children to
 * chldlst, so chldlst must be new before each call for the two lists to line up by index. Tapping
 * a child opens the food-benefit screen with that benefit name as its title.
 */
package com.alvorio.healthme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Body extends Activity {

    /**
     * Opened with openOrCreateDatabase, so the name resolves in the app's private database
     * directory.
     */
    private static final String DBNAME = "dbhealthme.sqlite";
    private static final String TAG = "DBExample";
    /**
     * Opened in onCreate and closed only by the system, since this class has no onDestroy; every
     * query reads through it.
     */
    private SQLiteDatabase db;

    /**
     * "zh_CN" and "en" select their suffixed columns and labels; any other code, such as "zh_HK",
     * uses the unsuffixed ones.
     */
    String strlnggTypTxt;
    String strOrglnggTypTxt;
    String strMainPage;
    String strBenefit;
    String strBody;
    String strTfrTo;


    Intent intent;
    Bundle bundle;
    int pre_body_typ_cd, pre_fd_typ_cd;
    String pre_body_typ_nm, pre_fd_typ_nm;
    /**
     * displayResultList sets these to the localized main-page and body labels, and the child click
     * forwards them.
     */
    String strPath1, strPath2, strPath3;
    /**
     * The number of groups read by the latest getGrpData; it is reset to zero at the start of each
     * call.
     */
    private int grpcnt=0;
    /**
     * Group maps keyed header_nm, group_nm and img_nm; the entry at index i has its children at
     * chldlst index i.
     */
    private List<Map<String, String>> grouplst;
    private List<List<Map<String, String>>> chldlst;
    int intMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bodybnfyexp);

        loadAds();

        openAndQueryDatabase();
        // Needs extras on the launching intent; without them getExtras() returns null and this
        // throws.
        strlnggTypTxt = getIntent().getExtras().getString("strlnggTypTxt");
        strOrglnggTypTxt = strlnggTypTxt;
        displayResultList();

    }

    /**
     * Makes sure the database file exists through DataBaseHelper, then opens it. A creation
     * failure becomes an Error; an open failure is only logged and leaves db null.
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
     * Rebuilds the labels, buttons and expandable list from the current strlnggTypTxt; the
     * language button calls it again to redraw.
     */
    private void displayResultList() {

        intent = getIntent();
        bundle = intent.getExtras();

        TextView txtSrchItem = (TextView) findViewById(R.id.txtSrchItem);
        TextView txtPath1 = (TextView) findViewById(R.id.txtPath1);
        TextView txtPath2 = (TextView) findViewById(R.id.txtPath2);

        // Unlike the benefit list, en has its own labels here; only codes other than zh_CN and en
        // fall back to the base strings.
        if(strlnggTypTxt.equals("zh_CN")) {
            strMainPage = getString(R.string.mainpage_zh_CN).toString();
            strBenefit = getString(R.string.benefit_zh_CN).toString();
            strBody = getString(R.string.body_zh_CN).toString();
            strTfrTo = getString(R.string.transferto_zh_CN).toString();

        } else if(strlnggTypTxt.equals("en")) {
            strMainPage = getString(R.string.mainpage_en).toString();
            strBenefit = getString(R.string.benefit_en).toString();
            strBody = getString(R.string.body_en).toString();
            strTfrTo = getString(R.string.transferto_en).toString();

        } else {
            strMainPage = getString(R.string.mainpage).toString();
            strBenefit = getString(R.string.benefit).toString();
            strBody = getString(R.string.body).toString();
            strTfrTo = getString(R.string.transferto).toString();
        }

        // The title and the second breadcrumb line both show the body label; the first line shows
        // the main-page label.
        strPath1 = strMainPage;
        strPath2 = strBody;

        txtSrchItem.setText(strPath2);
        txtPath1.setText(strPath1);
        txtPath2.setText(" > " + strPath2);

        ImageView imghome = (ImageView) findViewById(R.id.imghome);
        imghome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishes this screen before starting the main layout, so it is not left on the
                // back stack.
                Intent intent = new Intent("com.alvorio.healthme.MAINLAYOUT");
                Body.this.finish();
                Body.this.startActivity(intent);
            }
        });

        ImageView imgEng = (ImageView) findViewById(R.id.imgEng);
        imgEng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From en, switch to the language GetLanguage reports, or to zh_HK when that is
                // also en; from any other code, switch to en. Then the screen is rebuilt.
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

        // The image shows the language a tap switches toward: chi while in English, eng otherwise.
        if(strlnggTypTxt.equals("en")) {
            imgEng.setImageResource(R.drawable.chi);
        } else {
            imgEng.setImageResource(R.drawable.eng);
        }

        ExpandableListView expBodyBnfy = (ExpandableListView) findViewById(R.id.ExpBodyBnfy);
        // Both lists are made new before getGrpData because that call appends children to chldlst;
        // the new group list is then replaced by the list it returns.
        grouplst = new ArrayList<Map<String, String>>();
        chldlst = new ArrayList<List<Map<String, String>>>();
        grouplst = getGrpData();
        ExpandableAdapter Adapter = new ExpandableAdapter(Body.this, grouplst, chldlst);
        // Removes the default expand/collapse arrow from each group row.
        expBodyBnfy.setGroupIndicator(null);
        expBodyBnfy.setAdapter(Adapter);

        expBodyBnfy.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Queries the groups again to get the clicked group's name, then its children to
                // get the clicked benefit name. Both rely on the queries returning rows in the
                // same order as when the adapter was built.
                String strHdrNm = getGrpData().get(groupPosition).get("header_nm");

                Bundle bundle = new Bundle();
                String strTmp = getChldData(strHdrNm).get(childPosition).get("child_nm");

                // The benefit name is sent as header_nm, while the breadcrumb sent along still
                // ends at the body label.
                bundle.putString("header_nm", strTmp);
                bundle.putString("strPath1", strPath1);
                bundle.putString("strPath2", strPath2);
                bundle.putString("strlnggTypTxt", strlnggTypTxt);

                Intent intent = new Intent("com.alvorio.healthme.FOODBENEFIT");

                intent.putExtras(bundle);

                // The toast describes the route as main page > benefit > chosen name, after the
                // transfer label.
                Toast.makeText(v.getContext(), strTfrTo + " (" + strPath1 + " > " + strBenefit + " > " + strTmp + ")",
                        Toast.LENGTH_LONG).show();

                startActivity(intent);

                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    /**
     * Must run after setContentView so that the adView is found in the current layout.
     */
    private void loadAds() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        Ads ads = new Ads();
        mAdView.loadAd(ads.loadAds());
    }


    /**
     * Reads every body part ordered by bd_prt_typ_cd and then body_typ_cd. Each row becomes a map
     * that holds the localized name under both header_nm and group_nm, plus img_nm. For each group
     * it also appends that group's children to chldlst, so the third group returned has its
     * benefit names at chldlst.get(2). On error it logs and returns the groups read so far.
     */
    private List<Map<String, String>> getGrpData() {

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> item = new HashMap<String, String>();
        String sqlTxt = "SELECT b.body_typ_cd, b.body_typ_nm, b.body_typ_nm_zh_CN, b.body_typ_nm_en, b.img_nm " +
                " FROM body b " +
                "ORDER BY b.bd_prt_typ_cd ASC, b.body_typ_cd ASC";
        try {
            Cursor cursor = db.rawQuery(sqlTxt, null);
            int idx, imgIdx;

            //Get index of column(s) for display
            if(strlnggTypTxt.equals("zh_CN")) {
                idx = cursor.getColumnIndex("body_typ_nm_zh_CN");
            } else if(strlnggTypTxt.equals("en")) {
                idx = cursor.getColumnIndex("body_typ_nm_en");
            } else {
                idx = cursor.getColumnIndex("body_typ_nm");
            }

            imgIdx = cursor.getColumnIndex("img_nm");
            // The count starts from zero on every call, so a redraw does not add to the old total.
            grpcnt = 0;
            cursor.moveToFirst();
            if (cursor != null ) {
                do {

                    //query display text
                    String strDSVal = cursor.getString(idx);
                    String strImgVal = cursor.getString(imgIdx);
                    //put the data in the map
                    item = new HashMap<String, String>();
                    item.put("header_nm", strDSVal);
                    item.put("group_nm", strDSVal);
                    item.put("img_nm", strImgVal);
                    list.add(item);
                    // Children are looked up by the localized name just read; getChldData compares
                    // it with all three name columns.
                    chldlst.add(getChldData(strDSVal));
                    grpcnt++;

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch(Exception ex) {
            Log.i(TAG, "Error" + ex.getLocalizedMessage());
        }
        return list;
    }

    /**
     * Returns, in the current language, the benefit names of the benefit types joined to the body
     * part whose name in any language equals strGrpNm. DISTINCT runs over all selected columns, so
     * two codes with the same name still give two rows. With no matching row, reading the empty
     * cursor throws, the error is logged and an empty list is returned.
     */
    private List<Map<String, String>> getChldData(String strGrpNm) {

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> item = new HashMap<String, String>();
        // The group name is bound as a parameter to each of the three name columns
        String sqlTxt = "SELECT DISTINCT body_typ_nm, body_typ_nm_zh_CN, body_typ_nm_en, " +
                "bt.bnft_typ_cd, bt.bnft_typ_nm, bt.bnft_typ_nm_zh_CN, bt.bnft_typ_nm_en " +
                "FROM benefit_typ bt " +
                "INNER JOIN body b ON b.body_typ_cd = bt.body_typ_id " +
                "WHERE (b.body_typ_nm = ? " +
                "\t\tOR b.body_typ_nm_zh_CN = ? " +
                "\t\tOR b.body_typ_nm_en = ?) " ;
        Cursor cursor = null;
        try {
            // The ORDER BY must be appended before rawQuery; it sorts by the body-name column of
            // the current language.
            if(strlnggTypTxt.equals("zh_CN")) {
                sqlTxt += "ORDER BY body_typ_nm_zh_CN";
            } else if(strlnggTypTxt.equals("en")) {
                sqlTxt += "ORDER BY body_typ_nm_en";
            } else {
                sqlTxt += "ORDER BY body_typ_nm";
            }

            cursor = db.rawQuery(sqlTxt, new String[] {strGrpNm, strGrpNm, strGrpNm});
            int idx;

            //Get index of column(s) for display
            if(strlnggTypTxt.equals("zh_CN")) {
                idx = cursor.getColumnIndex("bnft_typ_nm_zh_CN");
            } else if(strlnggTypTxt.equals("en")) {
                idx = cursor.getColumnIndex("bnft_typ_nm_en");
            } else {
                idx = cursor.getColumnIndex("bnft_typ_nm");
            }

            cursor.moveToFirst();
            if (cursor != null ) {
                do {


                    String strDSVal = cursor.getString(idx);

                    // Rows with an empty name are left out, so child positions count only
                    // non-empty names. A null name would throw here and end the loop through the
                    // catch.
                    if(!strDSVal.equals("")){
                        item = new HashMap<String, String>();
                        item.put("child_nm", strDSVal);
                        list.add(item);
                    }

                } while (cursor.moveToNext());
            }
            // Closed on the normal path here; the catch closes it when a query step fails.
            cursor.close();
        } catch(Exception ex) {
            Log.i(TAG, "Error" + ex.getLocalizedMessage());
            if (cursor != null) cursor.close();
        }
        return list;
    }

}
