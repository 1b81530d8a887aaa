package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads: a request for an ad, with the test devices it names. */
public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String device) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
