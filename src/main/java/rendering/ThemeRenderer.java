/*
 * Animates circles over a theme colour on a separate thread. run calls drawFrame about every 33
 * ms. Each frame locks the surface canvas and, under sizeLock, rebuilds the scene if needed, takes
 * the latest touch, moves the circles and draws them. Touches and sizes come from other threads
 * through touchLock and sizeLock, and stopThread ends the loop by clearing running, then
 * interrupting and joining the thread.
 */
package rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import app.util3.LevelSprite;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Draws the animated background of a theme on its own thread: bubbles rise for theme 1 (default)
 * and 3 (dark), snow falls for theme 2 (winter), and a touch adds a few more where the finger is.
 */
public class ThemeRenderer implements Runnable {

    /** The moving shapes, each {x, y, radius, speed}; rebuilt for a new size when not valid. */
    public static class Scene {
        public boolean valid;
        public final List<float[]> particles = new ArrayList<>();
    }

    public static final int FRAME_MILLIS = 33;

    public final Context context;
    public final SurfaceHolder holder;
    public int themeType;

    /**
     * Guards the hand-off of touchEvent between the thread that stores it and the render thread
     * that takes it.
     */
    public final ReentrantLock touchLock = new ReentrantLock();
    public MotionEvent touchEvent;

    /**
     * Every frame reads width, height, scale, baseRadius and the scene inside this lock, and
     * releaseResources clears the scene under it too.
     */
    public final Object sizeLock = new Object();
    public float width;
    public float height;
    public float scale = 1.0f;
    public float baseRadius;
    public final Scene scene = new Scene();

    public volatile boolean running;
    public volatile boolean surfaceReady;
    public Thread thread;
    public List<LevelSprite> bitmaps;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Random random = new Random();

    public ThemeRenderer(Context context, SurfaceHolder holder) {
        this.context = context;
        this.holder = holder;
    }

    public void initialize() {
        bitmaps = new ArrayList<>();
        // Clearing valid makes the next frame rebuild the particles at the current size.
        scene.valid = false;
    }

    /** Sizes the shapes to the surface: a tenth of its shorter side at most. */
    public void updateSize() {
        // A 1080 by 1920 surface gives 54, which addParticle then multiplies by 0.3 to 1.0 and by
        // scale.
        baseRadius = Math.min(width, height) / 20f;
    }

    @Override
    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            drawFrame();
            // Sleeps only for the rest of the frame: a 10 ms draw leaves a 23 ms sleep, and a draw
            // longer than 33 ms starts the next frame at once.
            long wait = FRAME_MILLIS - (System.currentTimeMillis() - start);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public void drawFrame() {
        if (!surfaceReady) return;
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) return;
        try {
            synchronized (sizeLock) {
                if (!scene.valid) buildScene();
                takeTouch();
                step();
                draw(canvas);
            }
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    public void buildScene() {
        scene.particles.clear();
        for (int i = 0; i < 24; i++) {
            addParticle(random.nextFloat() * width, random.nextFloat() * height);
        }
        // With a zero width or height the scene stays invalid, and the next frame clears and
        // rebuilds it.
        scene.valid = width > 0 && height > 0;
    }

    public void addParticle(float x, float y) {
        float radius = baseRadius * (0.3f + 0.7f * random.nextFloat()) * scale;
        // Theme 2 gets a positive speed and so moves down; other themes move up, at 1 to 4 pixels
        // a frame times scale.
        float speed = (themeType == 2 ? 1f : -1f) * (1f + 3f * random.nextFloat()) * scale;
        scene.particles.add(new float[] {x, y, radius, speed});
    }

    /** A touch down or move adds three shapes at the finger. */
    public void takeTouch() {
        MotionEvent event;
        touchLock.lock();
        try {
            event = touchEvent;
            // Only the latest stored event is taken and the field cleared, so events stored
            // between frames replace one another.
            touchEvent = null;
        } finally {
            touchLock.unlock();
        }
        if (event == null) return;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            for (int i = 0; i < 3; i++) addParticle(event.getX(), event.getY());
        }
        // The event is recycled here, so once stored it belongs to the renderer and must not be
        // used elsewhere afterwards.
        event.recycle();
    }

    /** Moves every shape; one that leaves the screen comes back on the other side, and touch extras go. */
    public void step() {
        for (int i = scene.particles.size() - 1; i >= 0; i--) {
            float[] p = scene.particles.get(i);
            p[1] += p[3];
            if (p[1] < -p[2] || p[1] > height + p[2]) {
                // The first 24 entries are the base scene and wrap around; later entries came from
                // touches and are dropped once off screen.
                if (i >= 24) {
                    scene.particles.remove(i);
                } else {
                    p[0] = random.nextFloat() * width;
                    // A downward shape re-enters one radius above the top, an upward one one
                    // radius below the bottom.
                    p[1] = p[3] > 0 ? -p[2] : height + p[2];
                }
            }
        }
    }

    public void draw(Canvas canvas) {
        canvas.drawColor(themeType == 2 ? Color.rgb(96, 125, 139) : themeType == 3 ? Color.rgb(18, 18, 24) : Color.rgb(41, 121, 255));
        paint.setColor(themeType == 2 ? Color.WHITE : themeType == 3 ? Color.argb(160, 156, 39, 176) : Color.argb(140, 255, 255, 255));
        for (float[] p : scene.particles) {
            canvas.drawCircle(p[0], p[1], p[2], paint);
        }
    }

    public void stopThread() {
        running = false;
        Thread t = thread;
        thread = null;
        // A join from the render thread itself would never return, so in that case the method only
        // clears the flag and lets the loop end.
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void pause() {
        stopThread();
    }

    public void release() {
        stopThread();
        releaseResources();
    }

    public void releaseResources() {
        synchronized (sizeLock) {
            scene.particles.clear();
            scene.valid = false;
        }
    }
}
