/*
 * Hosts an animated theme background on a SurfaceView driven by a ThemeRenderer, which runs on its
 * own thread. Surface callbacks pass size changes and surface availability to the renderer, and
 * touches are copied into it under its touch lock. resume starts a fresh render thread, stopping
 * any old one first, and release drops the renderer's bitmaps and resources. Instance state saves
 * no fields of its own.
 */
package com.garvorix.utils.games.theme;

import app.util3.LevelSprite;

import rendering.ThemeRenderer;

import android.content.Context;
import android.media.SoundPool;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Surface view that draws the animated theme background on a separate thread.
 * 
 */
public class BackgroundThemeView extends SurfaceView implements SurfaceHolder.Callback {
	/** Instantiates the animation. */
	public BackgroundThemeView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		final SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		ThemeRenderer renderer;
		renderer = new ThemeRenderer(getContext(), holder);
		// Theme 1 is the default until setBackgroundThemeType changes it.
		renderer.themeType = 1;
		renderer.initialize();
		// Both fields point to the same renderer, so writes through either one are seen by the
		// other.
		this.animator = renderer;
		cachedRenderer = renderer;
	}

	@Override
	public final void onRestoreInstanceState(final Parcelable state) {
		// The cast expects the BaseSavedState built by onSaveInstanceState.
		final Parcelable superState = ((View.BaseSavedState) state).getSuperState();
		super.onRestoreInstanceState(superState);
	}

	@Override
	public final Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		return new View.BaseSavedState(superState);
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		final ThemeRenderer renderer = cachedRenderer;
		final ReentrantLock rendererLock = renderer.touchLock;
		rendererLock.lock();
		try {
			// The event is copied because the framework may recycle the passed MotionEvent after
			// dispatch. The write happens under touchLock, the lock the renderer owns.
			renderer.touchEvent = MotionEvent.obtain(event);
		} finally {
			rendererLock.unlock();
		}
		// Returning true consumes the gesture, so later move and up events keep arriving here.
		return true;
	}

	public void setBackgroundThemeType(final int themeType) {
		animator.themeType = themeType;
	}

	/**
	 * Background renderer.
	 */
	public final ThemeRenderer animator;

	/**
	 * The same renderer as {@link #animator}.
	 */
	public final ThemeRenderer cachedRenderer;

	public SoundPool soundPool;

	/**
	 * {@link SurfaceHolder.Callback Surface callback} implementation.
	 */
	@Override
	public final void surfaceChanged(final SurfaceHolder holder, int format, final int width, final int height) {
		// Width, height, scale and scene validity change together under sizeLock, so anyone
		// holding that lock never sees a half-updated size.
		synchronized (cachedRenderer.sizeLock) {
			cachedRenderer.width = width;
			cachedRenderer.height = height;
			cachedRenderer.updateSize();
			float currentWidth = cachedRenderer.width;
			float currentHeight;
			if (currentWidth > 0.0f && (currentHeight = cachedRenderer.height) > 0.0f) {
				cachedRenderer.scale = Math.min(currentWidth / currentWidth, currentHeight / currentHeight);
			} else {
				// Used when either dimension is zero or negative.
				cachedRenderer.scale = 1.0f;
			}
			// Marks the scene stale so it is rebuilt for the new size.
			cachedRenderer.scene.valid = false;
		}
		// With no render thread running, one frame is drawn directly so the surface is not left
		// blank after a resize.
		if (animator.running == false)
			animator.drawFrame();
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		// Records that the surface can now be drawn on. surfaceDestroyed clears the flag again.
		cachedRenderer.surfaceReady = true;
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		cachedRenderer.surfaceReady = false;
	}

	public final void release() {
		// Clears each sprite's bitmap reference and then drops the list, before the renderer frees
		// its own resources.
		if (cachedRenderer.bitmaps != null) {
			for (int i = 0; i < cachedRenderer.bitmaps.size(); i++) {
				LevelSprite scaledBitmap = cachedRenderer.bitmaps.get(i);
				if (scaledBitmap.bitmap != null) {
					scaledBitmap.bitmap = null;
				}
			}
			cachedRenderer.bitmaps = null;
		}
		cachedRenderer.releaseResources();
	}

	public final void resume() {
		// Stops any earlier thread first, so repeated calls leave only one render thread.
		if (cachedRenderer.thread != null) {
			cachedRenderer.stopThread();
		}
		// The running flag is set before the thread starts, so the renderer sees it as running
		// from its first step.
		cachedRenderer.running = true;
		System.currentTimeMillis();
		(cachedRenderer.thread = new Thread(cachedRenderer, "SurfaceViewThread")).start();
	}

}
