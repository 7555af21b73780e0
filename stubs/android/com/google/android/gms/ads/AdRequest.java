/*
 * Stand-in for the mobile ads SDK (an ad service, not rebuilt here): an ad request, which the
 * stand-in views take and ignore.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
