/*
 * Shares one view's size, scale and recorded touch events between threads. lock guards the size
 * fields and eventLock guards the events list. The fields are public, so each caller must take the
 * matching lock itself.
 */
package core;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The size of a view and the touch events it records, each guarded by its own lock.
 */
public class CanvasState {
    public final ReentrantLock lock = new ReentrantLock();
    public final ReentrantLock eventLock = new ReentrantLock();
    public final View view;
    public int width;
    public int height;
    public float scale;
    /** Set when something other than the view itself draws it. */
    public boolean externalRendering;
    /** Touch events are recorded only while this list is set. */
    public ArrayList<MotionEvent> events;

    public CanvasState(View view) {
        this.view = view;
    }
}
