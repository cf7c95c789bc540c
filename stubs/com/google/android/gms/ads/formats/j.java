/*
 * Stand-in for the ads SDK, which is not served here: only the members the app calls, by the
 * names it calls them. It serves no ads; every request ends in the listener's failed-to-load.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Native ad: b() body, c() call to action, d() headline, e() icon.
 */
public abstract class j {
    public abstract String b();

    public abstract String c();

    public abstract String d();

    public abstract Image e();

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    /**
     * Callback for a loaded native ad.
     */
    public interface a_2 {
        public void d(j ad);
    }
}
