/*
 * Runs a game at about 45 frames a second on its own thread: each pass drains queued input,
 * advances the game by the elapsed time in frame units, then draws one frame. Other threads hand
 * in input through postMessage and pendingTouch under inputLock, and switch drawing on or off
 * under drawLock plus a lock on surfaceHolder. drawFrame casts itself to BubbleGameView and draws
 * the board, aim guide, tutorial overlay, shot and queued bubbles, hint and flyers in logical
 * units multiplied by scale. The constructor loads every sprite before the loop starts.
 */
package game.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import app.common.graphics.loader.MessageFormatter;
import app.game2.Board;
import app.sprite.BubbleGameView;
import app.receiver.Prefs;
import app.util3.LevelSprite;
import app.util3.SafeLock;

import java.util.ArrayList;

public abstract class GameLoop implements Runnable {
    /**
     * The run loop continues while this is true; stopThread clears it before interrupting the
     * thread.
     */
    public boolean running;
    /**
     * Millisecond timestamp of the previous update; run measures each frame interval from it.
     */
    public long lastTime;

    // whether frames are drawn to the surface
    public boolean drawing = false;
    /**
     * Guards drawing and the width, height and scale written in surfaceChanged, always taken
     * before the surfaceHolder monitor.
     */
    public final SafeLock drawLock = new SafeLock();
    public Thread thread = null;

    /**
     * Guards messages and pendingTouch, which are written on other threads and read on the loop
     * thread.
     */
    public final SafeLock inputLock = new SafeLock();
    public final Context context;
    public final SurfaceHolder surfaceHolder;
    /**
     * scale starts at -1 and width and height at 0, so drawFrame draws nothing until
     * surfaceChanged sets all three to positive values.
     */
    public float scale, width, height;
    public ArrayList<LevelSprite> bitmaps;

    public ArrayList<Message> messages;
    /**
     * Holds only the latest touch; a newer touch replaces one that processInput has not yet
     * handled.
     */
    public MotionEvent pendingTouch;


    public GameLoop(Context context, SurfaceHolder surfaceHolder) {
        this.context = context;
        this.surfaceHolder = surfaceHolder;
        scale = -1;
        width = 0;
        height = 0;

        bitmaps = new ArrayList<>();
        // The instance must be a BubbleGameView, otherwise this cast throws ClassCastException.
        BubbleGameView game = (BubbleGameView) this;
        // One sprite per file, so a board cell value v is drawn with bubbleSprites[v - 1].
        game.bubbleSprites = new LevelSprite[BubbleGameView.BUBBLE_SPRITE_FILES.length];
        for (int i = 0; i < BubbleGameView.BUBBLE_SPRITE_FILES.length; i++) {
            game.bubbleSprites[i] = MessageFormatter.loadSprite(BubbleGameView.BUBBLE_SPRITE_FILES[i], bitmaps);
        }
        game.nukeSprite = MessageFormatter.loadSprite("gfx/bubble_joker.png", bitmaps);
        game.crackSprite = MessageFormatter.loadSprite("gfx/bubble_crack.png", bitmaps);
        game.whiteSprite = MessageFormatter.loadSprite("gfx/bubble_white.png", bitmaps);
        game.arrowSprite = MessageFormatter.loadSprite("gfx/shoot_arrow.png", bitmaps);
        game.borderLeftSprite = MessageFormatter.loadSprite("gfx/border_left.png", bitmaps);
        game.borderRightSprite = MessageFormatter.loadSprite("gfx/border_right.png", bitmaps);
        game.shovelSprite = MessageFormatter.loadSprite("gfx/shovel.png", bitmaps);
        game.handSprite = MessageFormatter.loadSprite("gfx/hand_pointing.png", bitmaps);
        // messages is still null here, so this call only clears pendingTouch before the list is
        // created.
        clearMessages();
        messages = new ArrayList<>();
        pendingTouch = null;
    }

    @Override
    public void run() {
        try {
            while (running) {
                long loopTime = System.currentTimeMillis();
                processInput();
                long time = System.currentTimeMillis();
                // want total 22ms/frames i.e. 45FPS.
                float timeInterval = (time - lastTime) / (1000f / 45);
                update(timeInterval);
                lastTime = time;

                render();

                loopTime = System.currentTimeMillis() - loopTime;
                // Sleeps away what is left of a 22 ms budget; a frame that took 30 ms gives a
                // delay of -8 and no sleep.
                long delay = 22 - loopTime;//~45FPS
                if (delay > 0) Thread.sleep(delay);
            }
        } catch (InterruptedException e) {
            // An interrupt after stopThread has cleared running is expected and stays silent; one
            // while running is still printed.
            if (running) e.printStackTrace();
        }
    }

    /**
     * Besides positive sizes and scale, drawing also needs a non-zero game scale and a board;
     * otherwise the canvas is left untouched.
     */
    public final void drawFrame(Canvas canvas) {
        if (!(height <= 0f) && !(width <= 0f) && !(scale <= 0f)) {
            BubbleGameView game = (BubbleGameView) this;
            float s = game.scale;
            if (s != 0f && game.board != null) {
                canvas.drawARGB(255, 0, 0, 0);
                float origin = s * 0.0F;
                canvas.drawBitmap(game.borderLeftSprite.bitmap, origin, origin, game.paint);
                // The right border starts at logical x 980 and the left one at the origin, which
                // is always 0.
                canvas.drawBitmap(game.borderRightSprite.bitmap, 980f * s, origin, game.paint);
                BubbleGameView.drawScaledLine(s, canvas, 0f, 1100f, 1000f, 1100f, game.dashPaint);
                if (game.isAiming) {
                    canvas.save();
                    // canvas.rotate takes degrees; the arrow turns by aimAngle around logical
                    // point (500, 1200) and restore undoes the rotation for later drawing.
                    canvas.rotate(game.aimAngle, s * 500f, s * 1200f);
                    if (game.arrowVisible) {
                        canvas.drawBitmap(game.arrowSprite.bitmap, s * 458.5f, s * 1000f, game.paint);
                    }
                    canvas.restore();
                    if (game.showAimGuide && game.aimPath != null) {
                        if (game.colorAimLine) {
                            int color = Color.WHITE;
                            // nextColor is one-based: nextColor 3 colours the guide with
                            // BUBBLE_COLORS[2].
                            int index = game.nextColor - 1;
                            // A nextColor of 0 or out of range leaves the colour white.
                            if (index >= 0 && index < BubbleGameView.BUBBLE_COLORS.length) {
                                color = BubbleGameView.BUBBLE_COLORS[index];
                            }
                            // Colours are set only when they differ, so an unchanged colour costs
                            // no paint update each frame.
                            if (game.guidePaint.getColor() != color) {
                                game.guidePaint.setColor(color);
                            }
                            // Only the dash paint of the current animFrame is recoloured; the
                            // others pick up the colour when their frame comes round.
                            if (game.guideDashPaints[game.animFrame].getColor() != color) {
                                game.guideDashPaints[game.animFrame].setColor(color);
                            }
                        }
                        // Each segment is drawn twice, solid then dashed on top, with both ends
                        // shifted by half a bubble so the line runs through bubble centres.
                        for (int i = 1; i < game.aimPath.size(); i++) {
                            PointF from = game.aimPath.get(i - 1);
                            PointF to = game.aimPath.get(i);
                            float half = game.bubbleSize / 2f;
                            canvas.drawLine((from.x + half) * s, (from.y + half) * s, (to.x + half) * s,
                                    (half + to.y) * s, game.guidePaint);
                            canvas.drawLine((from.x + half) * s, (from.y + half) * s, (to.x + half) * s,
                                    (half + to.y) * s, game.guideDashPaints[game.animFrame]);
                        }
                        if (game.nextColor != 0) {
                            Point target = game.targetCell;
                            // A negative target x means no cell is targeted; otherwise a preview
                            // bubble is drawn in shadowPaint at that cell.
                            if (target != null && target.x >= 0) {
                                float y = game.rowY(target.y);
                                float offset = game.rowOffset(game.targetCell.y);
                                float x = game.columnX(game.targetCell.x, offset);
                                game.drawBubble(s, canvas, game.nextColor, x, y, game.shadowPaint);
                            }
                        }
                    }
                }
                float offset;
                float offsetPx;
                // While snapping, the board is drawn at the target offset instead of the current
                // one: ceilingOffset -100 and targetOffset -60 give offset 40 logical units and
                // offsetPx 40 × s.
                if (game.isSnapping) {
                    offset = game.targetOffset - game.ceilingOffset;
                    offsetPx = offset * s;
                } else {
                    offset = 0f;
                    offsetPx = 0f;
                }
                float shovelY = game.ceilingOffset + offset;
                // The shovel is drawn only while shovelY is at least -50; at -60 it is skipped.
                if (50f + shovelY >= 0f) {
                    canvas.drawBitmap(game.shovelSprite.bitmap, 20f * s, shovelY * s, game.paint);
                }
                boolean cracks = game.countdownActive;
                float bubblePx = game.bubbleSize * s;
                for (int row = 0; row < game.board.rows; row++) {
                    int count = game.board.rowLength(row);
                    float y = game.rowY(row) * s;
                    float rowOffset = game.rowOffset(row);
                    float rowTop = y + offsetPx;
                    // A row whose bottom edge is still above the top of the canvas is skipped
                    // whole.
                    if (rowTop + bubblePx >= 0f) {
                        for (int col = 0; col < count; col++) {
                            Board board = game.board;
                            // Cells are row-major with board.columns per row, but only the first
                            // rowLength(row) of a row are read. Zero is empty.
                            int cell = board.values[board.columns * row + col];
                            if (cell != 0) {
                                float x = game.columnX(col, rowOffset) * s;
                                canvas.drawBitmap(game.bubbleSprites[cell - 1].bitmap, x, rowTop, game.paint);
                                // Cracks cover only rows from countdown on, and only while
                                // countdownActive is true.
                                if (cracks && row >= game.countdown) {
                                    canvas.drawBitmap(game.crackSprite.bitmap, x, rowTop, game.paint);
                                }
                            }
                        }
                    }
                }
                Prefs tutorial = game.tutorial;
                if (tutorial.active && !tutorial.touching && tutorial.shown) {
                    float tutorialScale = game.scale;
                    canvas.drawColor(1056964608);
                    float half = game.bubbleSize / 2f;
                    BubbleGameView.drawScaledLine(tutorialScale, canvas, 800f, 700f, 200f, 700f, game.outlinePaint);
                    float quarter = half / 2f;
                    float upper = 700f - quarter;
                    float lower = quarter + 700f;
                    BubbleGameView.drawScaledTriangle(tutorialScale, canvas, 200f - half, 700f, 200f, upper, 200f, lower,
                            game.outlinePaint);
                    BubbleGameView.drawScaledTriangle(tutorialScale, canvas, half + 800f, 700f, 800f, upper, 800f, lower,
                            game.outlinePaint);
                    // The hand sweeps between the line's ends: progress 0 gives (1 - 0.5) × 600 +
                    // 500 = 800, progress 50 gives (0 - 0.5) × 600 + 500 = 200, and progress 100
                    // gives 800 again.
                    float handX = (Math.abs(tutorial.progress * 2f / 100f - 1f) - 0.5f) * 600f + 500f;
                    canvas.drawBitmap(game.handSprite.bitmap, (handX - game.bubbleSize / 2f) * tutorialScale,
                            tutorialScale * 700f, game.paint);
                    // Points the arrow at the hand: handX 800 gives atan(-300 / -500) ≈ 31 degrees
                    // and handX 200 gives about -31 degrees.
                    float angle = (float) (Math.atan((500f - handX) / -500f) * 180.0 / Math.PI);
                    canvas.save();
                    canvas.rotate(angle, tutorialScale * 500f, 1200f * tutorialScale);
                    canvas.drawBitmap(game.arrowSprite.bitmap, 458.5f * tutorialScale, tutorialScale * 1000f,
                            game.paint);
                    canvas.restore();
                }
                int color = game.nextColor;
                if (color != 0) {
                    // A nextColor of 0 means no current bubble, so nothing is drawn at shotX,
                    // shotY.
                    game.drawBubble(s, canvas, color, game.shotX, game.shotY, game.paint);
                }
                if (game.queuedColor != 0) {
                    // The queued bubble turns around its own centre (333.33, 1300); save and
                    // restore happen only when there is a rotation to undo.
                    if (game.nextRotation != 0) {
                        canvas.save();
                        canvas.rotate(game.nextRotation, s * 333.33334f, s * 1300f);
                    }
                    float half = game.bubbleSize / 2f;
                    game.drawBubble(s, canvas, game.queuedColor, 333.33334f - half, 1300f - half, game.paint);
                    if (game.nextRotation != 0) {
                        canvas.restore();
                    }
                }
                if (game.hintActive) {
                    for (int row = 0; row < game.hintStep; row++) {
                        // Walks a diagonal: hintStep 3 checks (0,3), (1,2) and (2,1);
                        // checkBounds guards each cell before getValue.
                        int col = game.hintStep - row;
                        if (game.board.checkBounds(row, col, false)) {
                            int cell = game.board.getValue(row, col);
                            if (cell != 0) {
                                float y = game.rowY(row) * s;
                                float x = game.columnX(col, game.rowOffset(row)) * s;
                                canvas.drawBitmap(game.whiteSprite.bitmap, x, y + offsetPx, game.paint);
                            }
                        }
                    }
                }
                // Flyers are drawn last, on top of everything else.
                for (int i = 0; i < game.flyers.size(); i++) {
                    game.flyers.get(i).draw(canvas, game.paint);
                }
            }
        }
    }

    /**
     * The drawing flag is read under both locks, which are then released while lockCanvas waits,
     * and taken again for drawFrame. lockCanvas can return null, for example once the surface is
     * gone, and then no frame is drawn.
     */
    public void render() {
        Canvas canvas = null;
        try {
            drawLock.lock();
            boolean draw = false;
            try {
                synchronized (surfaceHolder) {
                    draw = drawing;
                }
            } finally {
                drawLock.unlock();
            }
            if (draw) {
                canvas = surfaceHolder.lockCanvas(null);
                if (canvas != null) {
                    drawLock.lock();
                    try {
                        synchronized (surfaceHolder) {
                            drawFrame(canvas);
                        }
                    } finally {
                        drawLock.unlock();
                    }
                }
            }
        } finally {
            // do this in a finally so that if an exception is thrown
            // during the above, we don't leave the Surface in an
            // inconsistent state
            if (canvas != null) {
                try {
                    // The canvas is always posted back once locked; the exceptions ignored here
                    // come from a surface that is no longer valid.
                    surfaceHolder.unlockCanvasAndPost(canvas);
                } catch (IllegalStateException ignored) {
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
    }

    public abstract void onResize();

    /**
     * Recycles every queued Message and leaves messages null, so a new list must be assigned
     * before processInput or postMessage runs again, as the constructor does.
     */
    public final void clearMessages() {
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                messages.get(i).recycle();
            }
            messages = null;
        }
        pendingTouch = null;
    }

    public abstract boolean handleMessage(Message msg);

    public abstract boolean handleTouch(MotionEvent motionEvent);

    /**
     * Messages are handled in the order posted, then the pending touch. Each is recycled right
     * after its handler returns, so handlers must not keep a reference. Posting threads wait on
     * inputLock while this runs.
     */
    public final void processInput() {
        inputLock.lock();
        try {
            for (int i = 0; i < messages.size(); i++) {
                Message msg = messages.get(i);
                handleMessage(msg);
                msg.recycle();
            }
            messages.clear();
            if (pendingTouch != null) {
                handleTouch(pendingTouch);
                pendingTouch.recycle();
                pendingTouch = null;
            }
        } finally {
            inputLock.unlock();
        }
    }

    public abstract void update(float timeInterval);

    /**
     * Always returns true; the pooled Message is handled by the next processInput on the loop
     * thread.
     */
    public boolean postMessage(int what, int arg1, int arg2, Object data) {
        inputLock.lock();
        try {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = data;
            messages.add(msg);
        } finally {
            inputLock.unlock();
        }
        return true;
    }

    /**
     * Takes drawLock, then the surfaceHolder monitor, the same order render uses, so the two
     * cannot block each other.
     */
    public void setDrawing(boolean drawing) {
        drawLock.lock();
        try {
            synchronized (surfaceHolder) {
                this.drawing = drawing;
            }
        } finally {
            drawLock.unlock();
        }
    }

    /**
     * Does nothing when no thread is set. Clearing running before the interrupt lets run end
     * without a stack trace, and join is retried if the calling thread is itself interrupted while
     * waiting.
     */
    public void stopThread() {
        if (thread == null) return;

        running = false;
        boolean retry = true;
        while (retry) {
            try {
                thread.interrupt();
                thread.join();
                retry = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        thread = null;
    }
}
