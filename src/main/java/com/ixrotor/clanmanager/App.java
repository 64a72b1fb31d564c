/*
 * Application subclass that owns one banner AdView and one interstitial ad, both created and
 * loaded in onCreate, and lets screens host the banner and show the interstitial. Interstitial
 * state lives in static flags (isLoading, isValid) and a static listener that the ad callbacks
 * update and notify. Every interstitial request goes through loadAd, which is gated by isLoading
 * and by Saver.isShowAd. Closing an interstitial starts the next load, and checkReload reloads one
 * that is ten minutes old. Clicks that leave the app from either ad are recorded through
 * Saver.setAdClick, which feeds the same isShowAd check.
 */
package com.ixrotor.clanmanager;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class App extends Application {

    private InterstitialAd mInterstitialAd;
    /**
     * Static, so a listener set through any App instance is the one all callbacks use; setListener
     * replaces it, so only the most recent screen is notified.
     */
    private static MyListener myListener;
    private long lastLoaded = 0;
    private Context mContext;
    private String bannerAdID = "ca-app-pub-0000000000000000/0000000000";
    private String interstitialAdID = "ca-app-pub-0000000000000000/0000000000";
    public static int max_count = 3;
    /**
     * Starts at max_count; showAd drops it to 0, and checkReload restores max_count once the last
     * load is at least ten minutes old.
     */
    public static int count = max_count;
    /**
     * isLoading is true from a loadAd request until the loaded or failed callback; isValid is true
     * only between a successful load and the next showAd or loadAd.
     */
    public static boolean isLoading, isValid;
    AdView adView;

    public interface MyListener {
        void InterstitialAdClosed();
        void InterstitialAdError();
        void InterstitialAdLoaded();
    }

    @Override public void onCreate() {
        super.onCreate();
        Log.v("Application", "adcreat");
        mContext = getApplicationContext();
        lastLoaded = 0;

        //Banner Ads start
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(bannerAdID);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override public void onAdLoaded() { }
            @Override public void onAdFailedToLoad(int errorCode) { }
            @Override public void onAdOpened() { }
            // Leaving the app from the banner counts as an ad click toward Saver's limit.
            @Override public void onAdLeftApplication() { Saver.setAdClick(getBaseContext()); }
            @Override public void onAdClosed() { }
        });
        adView.loadAd(adRequest);
        //Banner Ads end

        //Interstitial Ads start
        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(interstitialAdID);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if(myListener != null)
                    myListener.InterstitialAdClosed();
                // Requests the next interstitial right after one closes; loadAd may still return
                // without a request if one is in flight or ads are suppressed.
                loadAd();
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Timestamp that checkReload measures the ad's age from.
                lastLoaded = System.currentTimeMillis();
                isValid = true;
                isLoading = false;
                if(myListener != null)
                    myListener.InterstitialAdLoaded();
                Log.v("Application", "onAdLoaded");
            }
            @Override
            public void onAdFailedToLoad(int error) {
                // isValid was already cleared by loadAd, so after a failure no ad is reported
                // ready, and a later loadAd can retry.
                isLoading = false;
                if(myListener != null)
                    myListener.InterstitialAdError();
                Log.v("Application", String.valueOf(error));
            }
            @Override
            public void onAdLeftApplication() {
                Saver.setAdClick(mContext);
            }
        });
        loadAd();
        //Interstitial Ads end
    }

    public void setListener(MyListener listener) {
        myListener = listener;
    }

    /**
     * Example: lastLoaded is 0 before any successful load, so loaded_time is the whole current
     * time, well past 600000 ms, and both the reload and the count reset happen. A negative age
     * means the clock moved back, which reloads without resetting count.
     */
    public void checkReload() {
        long currentTime = System.currentTimeMillis();
        long loaded_time = currentTime - lastLoaded;
        if(loaded_time < 0 || loaded_time >= 600000) { //10 minute
            loadAd();
            if(loaded_time >= 600000)
                count = max_count;
        }
    }

    public void loadAd() {
        // isLoading blocks overlapping requests and is cleared when a load ends, loaded or failed.
        if(mContext == null || isLoading)
            return;
        // When the click limit is reached no request is made and isLoading stays false.
        if(!Saver.isShowAd(mContext))
            return;
        isLoading = true;
        isValid = false;
        Log.v("Application", "mInterstitialAd");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    public void showAd() {
        Log.v("Application", "show");
        // Clears isValid and count even when no ad is loaded, in which case nothing is shown.
        isValid = false;
        count = 0;
        if(mInterstitialAd.isLoaded())
            mInterstitialAd.show();
    }

    public boolean isLoaded() {
        return isValid;
    }

    public void loadBannerAd(LinearLayout ad_view) {
        if(!Saver.isShowAd(App.this)) {
            ad_view.setVisibility(View.GONE);
        } else {
            // The single AdView is moved between screens, and a View can have only one parent, so
            // it is detached from the previous container first.
            if (adView.getParent() != null)
                ((ViewGroup) adView.getParent()).removeView(adView);
            ad_view.addView(adView);
        }
    }
}
