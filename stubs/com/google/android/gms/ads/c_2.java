/*
 * Stand-in for the ads SDK, which is not served here: only the members the app calls, by the
 * names it calls them. It serves no ads; every request ends in the listener's failed-to-load.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.j;

/**
 * Native ad loader, made by its builder a_2.
 */
public class c_2 {
    private b_2 listener;

    private c_2(b_2 listener) {
        this.listener = listener;
    }

    /**
     * Loads a native ad.
     */
    public void a(d_2 request) {
        if (listener != null) {
            listener.g(b_2.NO_FILL);
        }
    }

    public static class a_2 {
        private b_2 listener;

        public a_2(Context context, String unitId) {
        }

        /**
         * Sets the callback for a loaded native ad.
         */
        public a_2 e(j.a_2 callback) {
            return this;
        }

        /**
         * Sets the listener.
         */
        public a_2 f(b_2 listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds the loader.
         */
        public c_2 a() {
            return new c_2(listener);
        }
    }
}
