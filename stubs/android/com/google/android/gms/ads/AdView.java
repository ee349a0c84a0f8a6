/*
 * Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads): the ad service can't be
 * reached here, so the banner stays empty and a loaded request is only logged.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("Ads", "Ad request loaded");
    }
}
