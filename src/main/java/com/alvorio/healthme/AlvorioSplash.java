/*
 * Shows the splash layout, then a background thread sleeps about 300 ms in 100 ms steps and starts
 * the MAINLAYOUT action; the finally block finishes the splash even if the sleep is interrupted,
 * which skips the start.
 */
package com.alvorio.healthme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AlvorioSplash extends Activity{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joevasplash);
		Thread splashThread = new Thread(){
			public void run(){
				try{
					int waited = 0;
					while(waited <300){
						sleep(100);
						waited += 100;
					}
					startActivity(new Intent("com.alvorio.healthme.MAINLAYOUT"));
				}catch(InterruptedException e){
					e.printStackTrace();
				}finally{
					finish();
				}
			}
		};
		splashThread.start();
	}
}
