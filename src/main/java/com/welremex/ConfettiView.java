/*
 * A transparent TextureView that runs its ConfettiRenderer on a dedicated thread. The thread
 * starts when the surface becomes available and is stopped when the surface is destroyed, and
 * surfaceReady is changed only while holding renderer.view's lock.
 */
package com.welremex;

import common.ConfettiRenderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

public class ConfettiView
        extends TextureView
        implements TextureView.SurfaceTextureListener {

    public final ConfettiRenderer renderer;

    public ConfettiView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setSurfaceTextureListener(this);
        setOpaque(false);

        renderer = new ConfettiRenderer(this);
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        synchronized (renderer.view) {
            renderer.surfaceReady = true;
        }

        // Calls stopThread on any earlier thread before a new one is assigned, and lastFrameNanos
        // is reset to now before the new thread starts.
        if (renderer.thread != null) {
            renderer.stopThread();
        }
        renderer.running = true;
        renderer.lastFrameNanos = System.nanoTime();

        Thread thread = new Thread(renderer, "ConfettiThread");
        renderer.thread = thread;
        thread.start();
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        synchronized (renderer.view) {
            renderer.surfaceReady = false;
        }
        renderer.stopThread();
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

}
