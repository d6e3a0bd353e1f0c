package com.calleren.yunar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A Gallery that moves on to the next image every few seconds, wrapping round to the first.
 */
public class AutoPlayGallery extends Gallery {
	private static final int INTERVAL = 3000; // ms

	private Runnable next = new Runnable() {
		public void run() {
			int count = getCount();
			if (count > 0) {
				setSelection((getSelectedItemPosition() + 1) % count);
			}
			postDelayed(this, INTERVAL);
		}
	};

	public AutoPlayGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(next, INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
