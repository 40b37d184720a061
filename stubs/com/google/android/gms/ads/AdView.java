/* Stand-in for the Google Mobile Ads SDK's banner: a plain box with the word "Ad" once loaded. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        setHeight(150);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        setBackgroundColor(Color.YELLOW);
        setTextColor(Color.BLACK);
        setText("Ad");
    }
}
