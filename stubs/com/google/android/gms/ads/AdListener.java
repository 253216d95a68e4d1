// Stand-in for Google Mobile Ads' listener; a() is the callback for an ad that has loaded.
package com.google.android.gms.ads;

public class AdListener {

    public void a() {
    }
}
