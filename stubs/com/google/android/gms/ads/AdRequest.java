/*
 * Stand-in for the ads SDK's request, not the SDK itself: it holds the test device ids that the
 * builder's addTestDevice() is given, and nothing is sent anywhere.
 */
package com.google.android.gms.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AdRequest {

    private final Set<String> testDevices;

    private AdRequest(Set<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static final class Builder {

        private final Set<String> testDevices = new LinkedHashSet<String>();

        public Builder addTestDevice(String testDevice) {
            testDevices.add(testDevice);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }
}
