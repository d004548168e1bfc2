package com.garsavan.utils;

import android.content.Context;

import com.garsavan.R;

public class Constants {

    public static final int GOOGLE_AD = 1;
    public static final int FACEBOOK_AD = 2;
    /** The ad network that the screens use. */
    public static final int AD_TYPE = GOOGLE_AD;
    /** Every AD_REPEAT-th list row carries a native ad. */
    public static final int AD_REPEAT = 5;

    public static String getExitAppMessage(Context context) {
        return "If you enjoy <b>" + context.getString(R.string.app_name)
                + "</b>, please take a moment to rate it. Thanks for your support!";
    }
}
