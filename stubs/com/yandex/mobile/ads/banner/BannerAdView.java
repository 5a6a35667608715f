// Stand-in for the Yandex Mobile Ads banner: a plain placeholder box; no ad service is contacted.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerAdView extends TextView {

    public BannerAdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(0xFFFFE082);
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    public void destroy() {
        // Only hides the box, whereas the Yandex view releases its loaded ad.
        setVisibility(GONE);
    }
}
