/*
 * Extends ViewPager to report single taps through a listener while still paging on swipes, and
 * swallows IllegalArgumentException thrown during touch interception.
 */
package com.midatec.filecleaner.devtools.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.viewpager.widget.ViewPager;

public class HackyViewPager extends ViewPager {
	public interface OnViewClickListener {
		void onClick(View v);
	}

	private GestureDetectorCompat gestureDetector;
	private OnViewClickListener clickListener;

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
		gestureDetector = new GestureDetectorCompat(context, new TapListener());
    }


	class TapListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Fires only after the detector rules out a double tap; the view passed to the listener is
		 * the pager itself.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			if (clickListener != null) {
				clickListener.onClick(HackyViewPager.this);
			}

			return true;
		}
	}
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
			// Every event reaches the detector before ViewPager decides whether to intercept, so
			// taps over child pages are seen even when the pager does not take them.
			gestureDetector.onTouchEvent(ev);
            return super.onInterceptTouchEvent(ev);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }


	public void setClickEvent(OnViewClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
