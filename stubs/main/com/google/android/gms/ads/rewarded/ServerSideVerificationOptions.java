// Stand-in for Google Mobile Ads' ServerSideVerificationOptions (data for the ad service's reward
// callback, unused without an ad service).
package com.google.android.gms.ads.rewarded;

public class ServerSideVerificationOptions {

    public static final class Builder {
        public Builder setCustomData(String customData) {
            return this;
        }

        public Builder setUserId(String userId) {
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions();
        }
    }
}
