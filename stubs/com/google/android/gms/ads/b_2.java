/*
 * Stand-in for the ads SDK, which is not served here: only the members the app calls, by the
 * names it calls them. It serves no ads; every request ends in the listener's failed-to-load.
 */
package com.google.android.gms.ads;

/**
 * Ad listener: f() closed, g(int) failed to load, j() loaded.
 */
public abstract class b_2 {
    public static final int NO_FILL = 3;

    public void f() {
    }

    public void g(int errorCode) {
    }

    public void j() {
    }
}
