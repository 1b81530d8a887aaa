package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads: told when an ad has loaded, which never happens here. */
public class AdListener {
    public void onAdLoaded() {
    }
}
