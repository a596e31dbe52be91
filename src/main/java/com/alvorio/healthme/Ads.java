/*
 * Builds a default ad request for the screens' banner views to load.
 */
package com.alvorio.healthme;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;

public class Ads extends Activity {

    public AdRequest loadAds() {
        return new AdRequest.Builder().build();
    }
}
