/*
 * Stand-in for the Facebook Audience Network ads helper: the ad service is not rebuilt here. A
 * banner is a plain placeholder view, a native ad is the given layout inflated into its
 * container, and an interstitial shows nothing.
 */
package com.garsavan.utils;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FaceBookAd {

    private final Activity activity;

    public FaceBookAd(Activity activity) {
        this.activity = activity;
    }

    public void setFaceBookBanner50Height(LinearLayout adLay) {
        TextView banner = new TextView(activity);
        banner.setText("Facebook banner ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(0xFF3B5998);
        adLay.addView(banner, LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (50 * activity.getResources().getDisplayMetrics().density));
    }

    public void setInterstitialAd() {
        Log.d("FaceBookAd", "interstitial requested");
    }

    public void setFacebookNativeBannerAd(LinearLayout adLay, int layout) {
        adLay.addView(activity.getLayoutInflater().inflate(layout, adLay, false));
    }
}
