/*
 * Stand-in for the ads SDK, which is not served here: only the members the app calls. It serves
 * no ads; every request ends in the listener's onAdFailedToLoad.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class UnifiedNativeAd {
    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getHeadline();

    public abstract Image getIcon();

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
