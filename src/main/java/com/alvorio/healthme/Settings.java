/*
 * Shows a screen of three links, labelled in the language passed by the launching intent: one
 * opens the deployment-note activity, one shares a store link for this app, and one opens another
 * app's store page. onCreate sets the layout, fills the labels through displayResultList, finds
 * the image buttons, loads an ad banner and then wires the click listeners. Pressing Back finishes
 * this screen and opens MainLayout explicitly.
 */
package com.alvorio.healthme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Settings extends Activity
{
	private ListView listView;  
	TextView tvMyAppName;
	
	ImageView imgdplynote;
	ImageView imgShare;
	ImageView imgShareHealthMe;
	
	private String strlnggTypTxt;
	SimpleAdapter adapter1;
	private static final String TAG = "DBExample";
	
	String strSetting;
	String strDplymntNt;	
	String strShare;	
	String strHealthCheck;	
	String strTime;
	
	int time;
	
	  @Override
	  protected void onCreate(Bundle savedInstanceState) 
	  {
		  super.onCreate(savedInstanceState);
	      // The layout must be set before displayResultList and the findViewById calls below,
	      // because they look up views in it.
	      setContentView(R.layout.setting);
	      
		  displayResultList();

	      imgShare = (ImageView)findViewById(R.id.imgShare);
  	      imgdplynote = (ImageView)findViewById(R.id.imgNxtItm);
  	      imgShareHealthMe = (ImageView)findViewById(R.id.imgShareHealthMe);	      
	           
	      loadAds();//ads
	      
	      //----------Deployment Note ( Starts ) ----------
	      imgdplynote.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	                // Launches by action string, so whichever activity declares this action
	                // handles the tap.
	                Intent i = new Intent("com.alvorio.healthme.DEPLOYMENTNOTE");
	            	startActivity(i);
	            }
	      });
	      //----------Deployment Note ( Ends ) ----------
	      //Share APP 
	      imgShare.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	            	try {
	                    // Builds a plain-text share whose subject is the app name and whose body
	                    // is a recommendation line, the bracketed app name and the store URL, then
	                    // lets the user pick a target from a chooser; any exception while starting
	                    // it is ignored.
	                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
	                    i.setType("text/plain");
	                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
	                    String sAux = "\nLet me recommend you this application\n";
	                    sAux = sAux + "[" + getString(R.string.app_name) + "]" + "\n";
	                    i.putExtra(android.content.Intent.EXTRA_TEXT, sAux + "https://play.google.com/store/apps/details?id=com.alvorio.healthme" +"\n\n");
	                    startActivity(Intent.createChooser(i, "choose one"));
	                    } catch(Exception e) {
	                    }
	            }
	      });	 
	      
	      //Open the HealthCheck app in the market
	      imgShareHealthMe.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	            	// Opens the store page of the healthcheck package through the market URI
	            	// scheme.
	            	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alvorio.healthcheck"));
	            	startActivity(i);
	            }
	      });
	  }
	  
	  private void displayResultList() 
	  {        
		    // The language code must be present in the extras, since equals is called on it
		    // directly below.
		    Bundle extras = getIntent().getExtras();
		    strlnggTypTxt = extras.getString("strlnggTypTxt");	        
		  
			TextView tvSetting = (TextView)findViewById(R.id.tvSetting);
			TextView tvDplymntNt = (TextView)findViewById(R.id.tvDplymntNt);
			TextView tvShare = (TextView)findViewById(R.id.tvShare);
			TextView tvShareHealthMe = (TextView)findViewById(R.id.tvShareHealthMe);

  	      //----- Get Language Accordingly (Starts)----
  	        
  	        if (strlnggTypTxt.equals("zh_CN"))
	    	{
	    		// getString already returns a String, so the toString calls here and below change
	    		// nothing.
	    		strSetting = getString(R.string.info_zh_CN).toString();
	    		strDplymntNt = getString(R.string.itemupdate_zh_CN).toString();
	    		strShare =  getString(R.string.sharethisapp_zh_CN).toString();
	    		strHealthCheck =  getString(R.string.healthcheck_zh_CN).toString();
	    	}
	    	else
	    	{
	    		if (strlnggTypTxt.equals("en"))
		    	{
		    		strSetting = getString(R.string.info_en).toString();
		    		strDplymntNt = getString(R.string.itemupdate_en).toString();
		    		strShare =  getString(R.string.sharethisapp_en).toString();
		    		strHealthCheck =  getString(R.string.healthcheck_en).toString();		    	
		    	}
		    	else
		    	{
		    		strSetting = getString(R.string.info).toString();
		    		strDplymntNt = getString(R.string.itemupdate).toString();
		    		strShare =  getString(R.string.sharethisapp).toString();
		    		strHealthCheck =  getString(R.string.healthcheck).toString();
		    	}
	    	}

	    	tvSetting.setText(strSetting);	    	
	    	tvDplymntNt.setText(strDplymntNt);
	    	tvShare.setText(strShare);
	    	tvShareHealthMe.setText(strHealthCheck);	    	
	      //----- Get Language Accordingly (Ends) ----      
	  }  

	  //Advertisement Module ( Starts )
	  private void loadAds()	  
	  {
	  	  // Builds the ad request through Ads and loads it into the layout's adView banner.
	  	  Ads ads = new Ads();
	  	  
	  	  AdView adsView = (AdView)findViewById(R.id.adView);
		  AdRequest adsRequest = ads.loadAds();
		  adsView.loadAd(adsRequest);
	  }	
	  //Advertisement Module ( Ends)

	  @Override
	  public void onBackPressed()
	  {
		   	// This screen is finished before MainLayout starts, so Back from MainLayout does not
		   	// return here.
		   	Intent intent = new Intent(this, MainLayout.class); 			   	
		   	finish();
		   	startActivity(intent); 
	  } 
}
