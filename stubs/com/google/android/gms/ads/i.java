/*
 * Stand-in for the ads SDK, which is not served here: only the members the app calls, by the
 * names it calls them. It serves no ads; every request ends in the listener's failed-to-load.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Interstitial ad.
 */
public class i {
    private b_2 listener;

    public i(Context context) {
    }

    /**
     * Sets the ad unit id.
     */
    public void f(String unitId) {
    }

    /**
     * Sets the listener.
     */
    public void d(b_2 listener) {
        this.listener = listener;
    }

    /**
     * Loads an interstitial.
     */
    public void c(d_2 request) {
        if (listener != null) {
            listener.g(b_2.NO_FILL);
        }
    }

    /**
     * Whether an interstitial is loaded: never.
     */
    public boolean b() {
        return false;
    }

    /**
     * Shows the loaded interstitial: there is none.
     */
    public void i() {
    }
}
