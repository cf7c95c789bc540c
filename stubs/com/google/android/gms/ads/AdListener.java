/*
 * Stand-in for the ads SDK, which is not served here: only the members the app calls. It serves
 * no ads; every request ends in the listener's onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
