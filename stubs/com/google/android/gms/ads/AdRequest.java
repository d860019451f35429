// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad request holds no
// targeting here. Not the SDK's code.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
