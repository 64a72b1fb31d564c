// Stand-in for Google Mobile Ads, which no registry reachable here serves: a banner that loads at
// once, shows as a plain solid box 50dp high, and reports a tap as leaving the app.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener listener = new AdListener();

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFFFFB300);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAdLeftApplication();
            }
        });
    }

    public void setAdSize(AdSize size) { }
    public void setAdUnitId(String id) { }
    public void setAdListener(AdListener listener) { this.listener = listener; }

    /**
     * Calls onAdLoaded at once, while the library loads over the network.
     */
    public void loadAd(AdRequest request) {
        listener.onAdLoaded();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthSpec), resolveSize(height, heightSpec));
    }
}
