// Stand-in for Google Mobile Ads' AdView (an ad service is not rebuilt here): an empty view
// that loads and shows no ad and calls nothing outside the app.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No ad is shown, so the banner takes no room.
        setVisibility(GONE);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
