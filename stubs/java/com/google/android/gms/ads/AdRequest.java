// Stand-in for Google Play services Ads: a banner request (the stand-in has nothing to ask for).
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
