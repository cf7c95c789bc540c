/*
 * Stand-in for the ads SDK, which is not served here: only the members the app calls, by the
 * names it calls them. It serves no ads; every request ends in the listener's failed-to-load.
 */
package com.google.android.gms.ads;

/**
 * Ad request, made by its builder a_2.
 */
public class d_2 {

    public static class a_2 {
        /**
         * Builds the request.
         */
        public d_2 d() {
            return new d_2();
        }
    }
}
