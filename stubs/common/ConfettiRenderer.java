// Stand-in for the confetti particle library (its renderer): a drawing thread for a TextureView that takes the
// particle systems queued in pendingMessages (what 1, obj a ParticleConfig), moves and draws them until they end.
package common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Message;
import android.view.TextureView;

import confetti.ParticleConfig;
import confetti.ParticleSystem;

import java.util.ArrayList;

public class ConfettiRenderer implements Runnable {
    public final TextureView view;
    public final ArrayList<Message> pendingMessages = new ArrayList<>();
    public final ArrayList<ParticleSystem> systems = new ArrayList<>();
    public boolean surfaceReady;
    public volatile boolean running;
    public Thread thread;
    public long lastFrameNanos;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ConfettiRenderer(TextureView view) {
        this.view = view;
    }

    @Override
    public void run() {
        float density = view.getResources().getDisplayMetrics().density;
        while (running) {
            synchronized (pendingMessages) {
                for (Message message : pendingMessages) {
                    if (message.what == 1) {
                        systems.add(((ParticleConfig) message.obj).system);
                    }
                    message.recycle();
                }
                pendingMessages.clear();
            }
            long now = System.nanoTime();
            long millis = (now - lastFrameNanos) / 1000000L;
            lastFrameNanos = now;
            for (int i = systems.size() - 1; i >= 0; i--) {
                systems.get(i).update(millis, density);
                if (systems.get(i).isDone()) {
                    systems.remove(i);
                }
            }
            synchronized (view) {
                if (surfaceReady) {
                    Canvas canvas = view.lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                        for (ParticleSystem system : systems) {
                            system.draw(canvas, paint);
                        }
                        view.unlockCanvasAndPost(canvas);
                    }
                }
            }
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Ends the drawing thread and waits for it. */
    public void stopThread() {
        running = false;
        Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
