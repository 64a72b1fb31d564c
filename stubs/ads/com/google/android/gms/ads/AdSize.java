// Stand-in for Google Mobile Ads, which no registry reachable here serves: the members App calls.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
