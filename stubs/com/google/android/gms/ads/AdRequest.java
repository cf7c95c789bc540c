/*
 * Stand-in for the ads SDK, which is not served here: only the members the app calls. It serves
 * no ads; every request ends in the listener's onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
