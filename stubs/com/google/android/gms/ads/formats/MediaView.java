/*
 * Stand-in for the ads SDK, which is not served here: only the members the app calls. It serves
 * no ads; every request ends in the listener's onAdFailedToLoad.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An empty frame that never renders ad media.
 */
public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
