// Stand-in for Google Mobile Ads' full-screen ad. There is no ad server: a() (is an ad loaded)
// always answers false, so b() (show) is never reached and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Unlike Google's, requests nothing.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
