/*
 * Stand-in for the ads SDK, which is not served here: only the members the app calls, by the
 * names it calls them. It serves no ads; every request ends in the listener's failed-to-load.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Banner view.
 */
public class AdView extends FrameLayout {
    private b_2 listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(b_2 listener) {
        this.listener = listener;
    }

    /**
     * Loads a banner.
     */
    public void b(d_2 request) {
        if (listener != null) {
            listener.g(b_2.NO_FILL);
        }
    }
}
