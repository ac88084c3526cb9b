/*
 * Holds the MotionEvent it was given and forwards each read to it; only wrap creates one.
 */
package com.starvedia.utility;

import android.view.MotionEvent;

/**
 * The touch event as the live video screen reads it, pointers included.
 */
public class WrapMotionEvent {
	private final MotionEvent event;

	private WrapMotionEvent(MotionEvent event) {
		this.event = event;
	}

	public static WrapMotionEvent wrap(MotionEvent event) {
		return new WrapMotionEvent(event);
	}

	public int getAction() {
		// The raw action; when a second pointer goes down or up, it also carries the pointer index
		// in its upper bits.
		return event.getAction();
	}

	public float getX() {
		return event.getX();
	}

	public float getY() {
		return event.getY();
	}

	public float getX(int pointerIndex) {
		return event.getX(pointerIndex);
	}

	public float getY(int pointerIndex) {
		return event.getY(pointerIndex);
	}

	public int getPointerCount() {
		return event.getPointerCount();
	}
}
