// Stand-in for Google Mobile Ads, which no registry reachable here serves: the members App calls.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() { }
    public void onAdFailedToLoad(int errorCode) { }
    public void onAdOpened() { }
    public void onAdLeftApplication() { }
    public void onAdClosed() { }
}
