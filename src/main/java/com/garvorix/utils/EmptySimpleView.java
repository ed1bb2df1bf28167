package com.garvorix.utils;

import core.CanvasState;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A view which keeps its size and the touch events it receives in a
 * {@link CanvasState}.
 */
public class EmptySimpleView extends View {

	/**
	 * Size and touch events of this view are kept in the
	 * {@link CanvasState}.
	 */
	public final CanvasState canvasState;

	public EmptySimpleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getContext();
		this.canvasState = new CanvasState(this);
	}

	/**
	 * Nothing is drawn in any case. The checks return early for a non-positive size or scale, and
	 * onSizeChanged sets scale to 1.
	 */
	@Override
	public final void onDraw(Canvas canvas) {
		// The lock makes size and scale be read together, never halfway through the writes in
		// onSizeChanged.
		final ReentrantLock lock = this.canvasState.lock;
		lock.lock();
		try {
			// Nothing is drawn while the view has no size
			if (this.canvasState.height <= 0 || this.canvasState.width <= 0)
				return;
			else if (this.canvasState.scale < 0)
				return;
			else if (this.canvasState.scale == 0)
				return;

		} finally {
			lock.unlock();
		}
	}

	@Override
	public final void onRestoreInstanceState(Parcelable state) {
		// Expects a BaseSavedState, as onSaveInstanceState returns; any other Parcelable type
		// throws ClassCastException.
		super.onRestoreInstanceState(((BaseSavedState) state)
				.getSuperState());
	}

	@Override
	public final Parcelable onSaveInstanceState() {
		final Parcelable parent = super.onSaveInstanceState();
		final ReentrantLock lock = this.canvasState.lock;
		lock.lock();
		try {
			return new BaseSavedState(parent);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		final CanvasState state = this.canvasState;
		state.lock.lock();
		try {
			// Written under both the lock and the view's monitor, so readers holding either see
			// width, height and scale together.
			synchronized (state.view) {
				state.width = w;
				state.height = h;
				state.scale = 1.0F;
			}
		} finally {
			state.lock.unlock();
		}

		// Request a redraw unless rendering is driven elsewhere
		if (!state.externalRendering)
			state.view.postInvalidate();
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		final ReentrantLock eventLock = this.canvasState.eventLock;
		eventLock.lock();
		try {
			// A null list means touches are not recorded. obtain copies the event because the
			// system recycles the original after dispatch.
			final ArrayList events = this.canvasState.events;
			if (events != null)
				events.add(MotionEvent.obtain(event));
		} finally {
			eventLock.unlock();
		}
		// Always consumes the event, recorded or not.
		return true;
	}
}
