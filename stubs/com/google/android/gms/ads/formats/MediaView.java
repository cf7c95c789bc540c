/*
 * Stand-in for the ads SDK, which is not served here: only the members the app calls, by the
 * names it calls them. It serves no ads; every request ends in the listener's failed-to-load.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
