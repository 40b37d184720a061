/*
 * Wraps ads and Firebase screen logging for one activity. admob must run first, because it sets
 * screen and adView, which LoadAds and analistycs both use. displayInterstitial needs LoadAds to
 * have run, since that is where the interstitial is created.
 */
package com.lanvotix.downloader.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanvotix.downloader.R;

public class GoogleLibs {

    private Activity activity;
    //The screen that called admob
    private Context screen;
    private AdView adView;
    private InterstitialAd interstitialAd;

    public GoogleLibs(Activity activity) {
        this.activity = activity;
    }

    public void admob(LinearLayout container) {
        // The container's context, not the constructor's activity, becomes the screen that the ads
        // and the logged screen name belong to.
        screen = container.getContext();
        adView = new AdView(screen);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(screen.getString(R.string.banner_id));
        container.addView(adView);
    }

    public void LoadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // A single request serves both the banner and the interstitial.
        adView.loadAd(adRequest);
        interstitialAd = new InterstitialAd(screen);
        interstitialAd.setAdUnitId(screen.getString(R.string.interstitial_id));
        interstitialAd.loadAd(adRequest);
    }

    public void analistycs() {
        Bundle bundle = new Bundle();
        // Logs the class name of the container's context, while Firebase itself gets the
        // constructor's activity.
        bundle.putString("screen_name", screen.getClass().getSimpleName());
        FirebaseAnalytics.getInstance(activity).logEvent("screen_view", bundle);
    }

    public void displayInterstitial() {
        // Shows nothing if the ad has not finished loading.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

}//end class
