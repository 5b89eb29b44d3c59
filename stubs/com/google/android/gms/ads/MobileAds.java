// Stand-in for the Google Mobile Ads SDK, which no registry here serves:
// SDK set-up. There is no ad server here, so initializing has nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private static RequestConfiguration requestConfiguration;

    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
