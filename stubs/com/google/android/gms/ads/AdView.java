// Stand-in for the ad SDK's AdView: the ad service is not rebuilt here. A plain View that layouts
// can hold; loadAd takes the request and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
