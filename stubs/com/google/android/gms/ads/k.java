/*
 * Stand-in for the ads SDK, which is not served here: only the members the app calls, by the
 * names it calls them. It serves no ads; every request ends in the listener's failed-to-load.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Start-up of the ads SDK.
 */
public class k {
    public static void a(Context context) {
    }
}
