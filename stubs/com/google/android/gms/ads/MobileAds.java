/*
 * Stand-in for the ads SDK, which is not served here: only the members the app calls. It serves
 * no ads; every request ends in the listener's onAdFailedToLoad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Starts nothing, unlike the SDK.
     */
    public static void initialize(Context context) {
    }
}
