/*
 * A LinearLayout with no behavior of its own; the two-argument constructor is the one XML
 * inflation calls.
 */
package com.starvedia.mCamView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One row of the camera list. Its tag holds the row's ViewHolder.
 */
public class CameraListLayout extends LinearLayout {

	public CameraListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
