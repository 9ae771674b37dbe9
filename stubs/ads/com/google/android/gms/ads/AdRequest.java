// Stand-in for Google Mobile Ads' AdRequest, which no registry here serves: a request for the
// test devices it names.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
