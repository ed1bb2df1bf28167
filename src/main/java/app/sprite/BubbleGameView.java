/*
 * Runs one game level on a fixed 1000 by 1400 logical field, turning touches into aim angles and
 * shots and resolving where each shot lands on the Board. handleMessage feeds in level data
 * through loadLevel, which builds the Board, sizes the bubbles and readies the first pair of
 * colours. handleTouch computes the aim and calls shoot. update then moves the shot until
 * settleBubbles places it, pops clusters and orphans, moves the ceiling and calls prepareShot for
 * the next turn. All of these share the view's fields, so a Board must be loaded before touches or
 * updates do anything, and SavedGameState carries the resumable part of that state through a
 * Parcel.
 */
package app.sprite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import app.util3.LevelSprite;
import app.util3.RandomSource;
import app.util3.SeededRandom;
import app.util3.SystemRandom;
import app.util.NumberListParser;
import game.view.GameLoop;
import app.game2.Board;
import app.game2.Cell;
import app.game2.GameMode;
import app.receiver.Prefs;
import app.util2.AppUtils;

import com.garvorix.shooter.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The view that draws the game.
 */
public class BubbleGameView extends GameLoop {
    /**
     * Values of Message.what that handleMessage handles; each message's arg1 and obj carry the
     * payload for that case.
     */
    private final static int MSG_INITIALIZE_LEVEL = 1;
    private final static int MSG_NO_MOVES_ADDED = 2;
    private final static int MSG_MOVE_SHOVEL = 3;

    public final static String[] BUBBLE_SPRITE_FILES = new String[]{
            "gfx/bubble_1.png",
            "gfx/bubble_2.png",
            "gfx/bubble_3.png",
            "gfx/bubble_4.png",
            "gfx/bubble_5.png",
            "gfx/bubble_6.png",
            "gfx/bubble_7.png",
            "gfx/bubble_8.png",
            "gfx/bubble_tile.png"
    };

    public final static int[] BUBBLE_COLORS = new int[]{
            -15404307,
            -15330063,
            -846811,
            -659418,
            -13464270,
            -6842473,
            -5622868,
            -1537655
    };

    /**
     * Logical field size; touch points are divided by scale and drawing coordinates multiplied by
     * it to map between this space and pixels.
     */
    private final static float GAME_WIDTH = 1000f;
    private final static float GAME_HEIGHT = 1400f;

    /**
     * Millisecond timings compared against System.currentTimeMillis() in update: idle time before
     * a hint sweep, delay between sweep steps, and delay between countdown ticks.
     */
    private static final long HINT_INTERVAL = 10000;
    private static final long HINT_ANIM_FRAME_INTERVAL = 30;
    private static final long COUNTDOWN_INTERVAL = 30;

    /**
     * Diameter of one bubble in logical units, set in resetBoard to 960 divided by the first row's
     * length, so 8 columns give 120.
     */
    public float bubbleSize = 0f;
    public int blowupScheme = 0;

    /**
     * Vertical distance between row centres in a hexagonal packing, bubbleSize/2 times the square
     * root of 3, about 103.92 for 120-unit bubbles.
     */
    public float rowHeight;
    /**
     * One Cell per column of row 0, used as candidate landing spots when a shot or the aim trace
     * passes above the ceiling.
     */
    public Cell[] shotSpots;
    public LevelSprite[] bubbleSprites;
    public LevelSprite whiteSprite;
    public LevelSprite arrowSprite;
    public LevelSprite borderLeftSprite;
    public LevelSprite borderRightSprite;
    public LevelSprite nukeSprite;
    public LevelSprite crackSprite;
    public LevelSprite shovelSprite;
    public LevelSprite handSprite;
    /**
     * Orders Cell arrays by their weight field, which findEmptySpot and settleBubbles fill with
     * squared distances before sorting.
     */
    public BubbleComparator sorter = new BubbleComparator();
    public Random random = new Random(System.currentTimeMillis());

    public GameMode levelType;
    public Board board;
    public boolean isSnapping;
    /**
     * Colour of the bubble being fired; 1001 marks a nuke, otherwise it is a board value from 1
     * upward.
     */
    public int nextColor;

    public int shotCount;
    /**
     * Shot velocity in logical units per time unit; shoot gives it a magnitude of 40 and wall
     * bounces flip the sign of shotDx.
     */
    public float shotDx;
    public float shotDy;
    public boolean shotInFlight;

    /**
     * Top-left corner of the shot bubble in logical units, reset by prepareShot to the launcher
     * position.
     */
    public float shotX;
    public float shotY;

    /**
     * Aim direction in degrees from straight up, positive to the right; it drives the trace stored
     * in aimPath.
     */
    public float aimAngle;
    public boolean showAimGuide;
    public boolean paused;

    public BoardListener listener;
    public boolean arrowVisible = true;
    public boolean colorAimLine;
    public ArrayList<Sprite> flyers;

    public boolean isAiming;
    public List<PointF> aimPath;
    public Point targetCell;

    /**
     * Colour waiting behind nextColor; prepareShot promotes it to nextColor and draws a new one,
     * and the switch button swaps the two.
     */
    public int queuedColor;
    /**
     * Shot angles in radians that update fires one at a time, only once the board is idle.
     */
    public ArrayList<Double> shotQueue;

    /**
     * Shot limit, used only when the level type has a move limit; MSG_NO_MOVES_ADDED raises it.
     */
    public int maxMoves;

    public Paint paint;
    public Paint dashPaint;
    public Paint guidePaint;
    public Paint[] guideDashPaints;

    /**
     * ceilingOffset is the logical vertical shift of row 0 used for all row positions;
     * targetOffset is stepped toward it in update while isSnapping is set.
     */
    public float targetOffset;
    public float ceilingOffset;

    public int levelIndex;

    public Prefs tutorial;
    public int animFrame = 0;
    public long animTime = 0;

    public float traceWidthFactor = 1f;
    public Paint shadowPaint;
    public Paint outlinePaint;

    public RandomSource colorSource;

    public boolean stopped = false;

    /**
     * Rows left in the end-of-level countdown, started by notifyIfOver and ticked down in update;
     * Integer.MAX_VALUE while idle.
     */
    public int countdown;
    public long countdownTickTime;
    public boolean countdownActive;

    /**
     * Hint state: when hintDeadline passes, hintStep counts up every HINT_ANIM_FRAME_INTERVAL ms
     * until it reaches rows plus first-row length.
     */
    public long hintDeadline;
    public boolean hintActive;
    public int hintStep;
    public long hintStepTime;
    /**
     * Rotation in degrees advanced by 2 on every update while bubble switching is allowed,
     * wrapping at 360.
     */
    public int nextRotation = 0;

    /**
     * Creates the paints and empty collections; sprite sizes and guide stroke widths are set later
     * in onResize, once scale and bubbleSize are known.
     */
    public BubbleGameView(Context context, SurfaceHolder holder) {
        super(context, holder);

        paint = new Paint();
        paint.setColor(Color.WHITE);

        dashPaint = new Paint();
        dashPaint.setColor(Color.WHITE);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setPathEffect(new DashPathEffect(new float[] {10, 20}, 0));

        guidePaint = new Paint();
        guidePaint.setColor(Color.argb(255, 160, 160, 160));
        guidePaint.setStyle(Paint.Style.STROKE);

        // Five guide paints whose dash phases are staggered in onResize, so each draws a different
        // fifth of the same dash cycle.
        guideDashPaints = new Paint[5];
        for (int i = 0; i < guideDashPaints.length; i++) {
            guideDashPaints[i] = new Paint();
            guideDashPaints[i].setColor(Color.argb(255, 160, 160, 160));
            guideDashPaints[i].setStyle(Paint.Style.STROKE);
        }

        shadowPaint = new Paint();
        shadowPaint.setAlpha(0x60);

        outlinePaint = new Paint();
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(3f);
        outlinePaint.setStyle(Paint.Style.STROKE);

        flyers = new ArrayList<Sprite>();

        tutorial = new Prefs();

        targetCell = new Point();
    }

    /**
     * Reloads every sprite at pixel size for the current scale and bubbleSize, and resizes the aim
     * guide strokes. The sprite fields must be assigned before this runs, because resetBoard calls
     * it whenever bubbleSize changes.
     */
    @Override
    public void onResize() {
        for (int i = 0; i < bubbleSprites.length; i++) {
            bubbleSprites[i].load(context, (int)(bubbleSize * scale), (int)(bubbleSize * scale));
        }
        nukeSprite.load(context, (int)(bubbleSize * scale), (int)(bubbleSize * scale));
        crackSprite.load(context, (int)(bubbleSize * scale), (int)(bubbleSize * scale));
        whiteSprite.load(context, (int)(bubbleSize * scale), (int)(bubbleSize * scale));
        arrowSprite.load(context, (int)(83f * scale), (int)(200f * scale));
        borderLeftSprite.load(context, (int)(20f * scale), (int)height);
        borderRightSprite.load(context, (int)(20f * scale), (int)height);

        shovelSprite.load(context, (int)(960f * scale), (int)(50f * scale));
        handSprite.load(context, (int)(1.5f * bubbleSize * scale), (int)(2f * bubbleSize * scale));

        // Dash length in pixels, at least 1 so the dash pattern never has zero length at tiny
        // scales.
        int dashSize = Math.max(1, (int)(15f * scale));
        guidePaint.setStrokeWidth(5f * scale * traceWidthFactor);
        guidePaint.setPathEffect(new DashPathEffect(new float[] { dashSize, dashSize }, 0));
        for (int i = 0; i < guideDashPaints.length; i++) {
            guideDashPaints[i].setStrokeWidth(scale * 5f * 1.5f * traceWidthFactor);
            // Each paint draws one dash, then a gap of 9 dashes, so its cycle is 10 dashes long;
            // the phase moves back 2 dashes per index. At scale 1 the dash is 15, the pattern is
            // 15 on and 135 off, and the phases are 0, -30, -60, -90 and -120.
            guideDashPaints[i].setPathEffect(new DashPathEffect(new float[] { dashSize, (guideDashPaints.length * 2 - 1) * dashSize }, -2 * dashSize * i));
        }
    }

    /**
     * Runs posted game commands: load a level from the integer list in obj, add arg1 extra moves,
     * or lift the ceiling by arg1 steps. It always reports the message as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_INITIALIZE_LEVEL:
                //noinspection unchecked
                loadLevel((List<Integer>)msg.obj);
                break;
            case MSG_NO_MOVES_ADDED:
                // Extra moves make sense only with a move limit, so any other level type is a hard
                // error.
                if (!levelType.hasMoveLimit()) {
                    throw new RuntimeException(
                            "Added extra moves on no moves limit game");
                }

                maxMoves += msg.arg1;
                if (listener != null) {
                    listener.didTakeShot(shotCount);
                }
                break;
            case MSG_MOVE_SHOVEL:
                if (levelType.shovelType() != 1) {
                    throw new RuntimeException(
                            "Move shovel only when shovel type is SHOVEL_TYPE_TOP_DOWN");
                }

                // Each step raises the ceiling by 100 logical units; arg1 = 2 moves it up by 200.
                ceilingOffset -= msg.arg1 * 100f;

                if (listener != null) {
                    listener.playSound(5);
                }
                break;
        }

        return true;
    }

    /**
     * Ignores input while no board is loaded, the level is over, a shot is flying, the ceiling is
     * snapping or the scale is still unset. Otherwise it updates the aim on down or move and fires
     * on up. It always returns true, so the event is always consumed.
     */
    @Override
    public boolean handleTouch(MotionEvent event) {
        // The checks run in this order; the isLevelOver call after the null check depends on board
        // being set.
        if (board == null) {
            return true;
        }

        if (isLevelOver()) {
            return true;
        }

        if (shotInFlight) {
            return true;
        }

        if (isSnapping) {
            return true;
        }

        if (scale == 0) {
            return true;
        }

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            tutorial.touching = true;

            // Touch pixels are converted to logical units so the rest of the code works in the
            // 1000 by 1400 space.
            float gameX = event.getX() / scale;
            float gameY = event.getY() / scale;

            // Touches below y 1100 are the launcher area; they stop aiming and give no angle.
            if (gameY > 1100f) {
                isAiming = false;
                return true;
            }

            float w = gameX - GAME_WIDTH / 2f;
            // Height of the touch above the launcher line at y 1200. Because touches below 1100
            // were already rejected, it is at least 100 here.
            float h = GAME_HEIGHT - 200f - gameY;

            isAiming = true;

            // Compute the angle we are aiming at.
            if (h == 0) {
                aimAngle = 0;
            } else {
                // Angle in degrees from straight up: a touch at (750, 700) gives w = 250 and h =
                // 500, so atan(0.5) is about 26.57 degrees to the right.
                aimAngle = (float)(Math.atan(w / h) * 180.0 / Math.PI);
            }

            if (showAimGuide) {
                float aimAngleRadians = (float)Math.PI * aimAngle / 180.0f;
                Point aimPoint = this.targetCell;
                List<PointF> trajectory = new ArrayList<PointF>();

                // Unit steps of length 40, the same speed as a real shot, so the trace follows the
                // same path that update will take.
                float dx = (float)(40*Math.sin(aimAngleRadians));
                float dy = -(float)(40*Math.cos(aimAngleRadians));

                // start at the top left corner of the bubble in the shooter
                float cx = GAME_WIDTH / 2f - bubbleSize / 2f;
                float cy = GAME_HEIGHT - 200f - bubbleSize / 2f;

                trajectory.add(new PointF(cx, cy));

                // Follow the path until it reaches a bubble or the top.
                int numSteps = Math.max((int)(Math.max(Math.abs(dx),
                        Math.abs(dy)) / 8f), 5);

                // The trace is split into at least 5 sub-steps of at most 8 units, so 40 / 8 gives
                // 5 steps of 8 units and never skips over a bubble.
                boolean foundTrajectory = false;

                while (!foundTrajectory) {
                    // Use multiple small steps so we don't miss the gaps between bubbles.
                    cx += dx / numSteps;
                    cy += dy / numSteps;

                    // The walls stand 20 units in from each side; passing a wall reflects the
                    // overshoot, so x = 15 becomes 25. The bounce point is added to the trace
                    // before the reflection.
                    if (cx <= 20f) {
                        //bounce off left wall
                        trajectory.add(new PointF(cx, cy));
                        dx = -dx;
                        cx = 20f + (20f - cx);
                    } else if (cx + bubbleSize >= GAME_WIDTH - 20f) {
                        //bounce off the right wall
                        trajectory.add(new PointF(cx, cy));
                        dx = -dx;
                        cx = GAME_WIDTH - 20f - bubbleSize - ((cx + bubbleSize) - (GAME_WIDTH - 20f));
                    }

                    // Converts y to a fractional row below the ceiling; a negative value means the
                    // trace has passed row 0.
                    float rowPosition = (cy - ceilingOffset - 50f) / rowHeight;
                    int row = (int)rowPosition;

                    // Above the ceiling, the landing cell is chosen from the copy of the top-row
                    // spots, which keeps findEmptySpot's sorting from reordering the shared
                    // shotSpots array. targetCell receives the choice, or -1,-1 if none is free.
                    if (rowPosition < 0f) {
                        Cell[] shotSpots = Arrays.copyOf(this.shotSpots, this.shotSpots.length);
                        trajectory.add(new PointF(cx, cy));

                        findEmptySpot(cx, cy, shotSpots, aimPoint);
                        foundTrajectory = true;
                        continue;
                    }

                    // With no contact the loop goes on stepping; the trace can end only at the
                    // ceiling or at a bubble.
                    Cell hitCell = findBubbleAt(row, cx, cy);
                    if (hitCell != null) {
                        trajectory.add(new PointF(cx, cy));
                    } else {
                        continue;
                    }

                    int hitRow = hitCell.row;
                    int hitColumn = hitCell.column;

                    // The neighbours of the hit bubble are the candidates; they are copied before
                    // findEmptySpot sorts them in place.
                    Cell[] shotSpots = board.getNeighbours(hitRow, hitColumn);
                    shotSpots = Arrays.copyOf(shotSpots, shotSpots.length);
                    findEmptySpot(cx, cy, shotSpots, aimPoint);

                    foundTrajectory = true;
                }

                // Shorten the last segment by one bubble; drop it if nothing is left.
                if (trajectory.size() >= 2) {
                    PointF end = trajectory.get(trajectory.size() - 1);
                    PointF prev = trajectory.get(trajectory.size() - 2);
                    float dxc = end.x - prev.x;
                    float dyc = end.y - prev.y;
                    float len = (float) Math.sqrt(dyc * dyc + dxc * dxc);

                    // Pulls the end back so the trace stops short of the landing bubble: a
                    // 300-unit last segment with 120-unit bubbles keeps ratio 0.6, or 180 units.
                    float shortened = len - bubbleSize;

                    if (shortened <= 0) {
                        trajectory.remove(trajectory.size() - 1);
                    } else {
                        float ratio = shortened / len;
                        end.x = (end.x - prev.x) * ratio + prev.x;
                        end.y = (end.y - prev.y) * ratio + prev.y;
                    }
                }

                this.aimPath = trajectory;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            tutorial.touching = false;

            // shoot
            float gameX = event.getX() / scale;
            float gameY = event.getY() / scale;

            isAiming = false;

            // Releasing on the switch button swaps the two colours instead of firing.
            if (GameMode.allowBubbleSwitch) {
                float buttonPositionY = 1300;
                float buttonPositionX = 333.33334f;
                float buttonSize = bubbleSize / 2f;

                // The button is a square of bubbleSize on each side centred at (333.33, 1300); for
                // 120-unit bubbles it spans x 273.33 to 393.33 and y 1240 to 1360.
                if (gameY >= buttonPositionY - buttonSize
                        && gameY <= buttonPositionY + buttonSize
                        && gameX >= buttonPositionX - buttonSize
                        && gameX <= buttonSize + buttonPositionX) {
                    int oldNextColor = queuedColor;

                    queuedColor = nextColor;
                    nextColor = oldNextColor;

                    if (listener != null) {
                        listener.playSound(7);
                    }

                    return true;
                }
            }

            // Releasing in the launcher area cancels the shot.
            if (gameY > 1100f) {
                return true;
            }

            float h = GAME_HEIGHT - 200f - gameY;

            double angle;
            if (h == 0) {
                angle = 0;
            } else {
                // Same angle as the aim, but kept in radians because shoot feeds it straight to
                // sin and cos.
                angle = Math.atan((gameX - GAME_WIDTH / 2f) / h);
            }

            if (tutorial.active) {
                if (listener != null) {
                    listener.sendMessage(Message.obtain(null, 5));
                }

                tutorial.active = false;
            }

            shoot(angle);
        }

        return true;
    }

    /**
     * Moves the shot in sub-steps until it settles, retires finished flyers, and advances the
     * timers for animation, hints, the countdown and ceiling snapping. It then fires a queued shot
     * if the board is idle.
     */
    @Override
    public void update(float timeInterval) {
        if (board != null && shotInFlight) {
            // With speed 40 and timeInterval 1 this gives 40 / 8 = 5 sub-steps of 8 units; faster
            // frames get more sub-steps, so a shot never skips over a bubble.
            int numSteps = Math.max(
                    (int)(Math.max(Math.abs(shotDx), Math.abs(shotDy)) * timeInterval / 8f), 5);

            // The loop also checks shotInFlight because settleBubbles calls prepareShot, which
            // clears it; the remaining sub-steps are then skipped.
            for (int i = 0; i < numSteps && shotInFlight; i++) {
                float oldDx = shotDx;
                float newX = oldDx * timeInterval / numSteps + shotX;
                shotX = newX;
                shotY = shotDy * timeInterval / numSteps + shotY;

                // Reflects off the left wall at x 20 or the right wall at x 980, mirroring the
                // overshoot, and plays the bounce sound.
                if (newX <= 20f) {
                    shotDx = -oldDx;
                    shotX = 20f - newX + 20f;
                    if (listener != null) {
                        listener.playSound(4);
                    }
                } else {
                    float right = newX + bubbleSize;
                    if (right >= GAME_WIDTH - 20f) {
                        shotDx = -oldDx;
                        shotX = GAME_WIDTH - 20f - bubbleSize - (right - (GAME_WIDTH - 20f));
                        if (listener != null) {
                            listener.playSound(4);
                        }
                    }
                }

                // Same row mapping as the aim trace; a negative position means the shot has passed
                // the ceiling.
                float rowPosition = (shotY - ceilingOffset - 50f) / rowHeight;
                int row = (int)rowPosition;

                // Above the ceiling, the shot settles into the nearest free top-row cell. The hit
                // column -99 serves only in the error text if no cell is free.
                if (rowPosition < 0f) {
                    Cell[] shotSpots = Arrays.copyOf(this.shotSpots, this.shotSpots.length);
                    settleBubbles(shotSpots, 0, -99);
                    continue;
                }

                // On contact, the hit bubble's neighbours are the landing candidates; they are
                // copied so that sorting leaves the Board's array order unchanged.
                Cell hitCell = findBubbleAt(row, shotX, shotY);
                if (hitCell != null) {
                    int hitRow = hitCell.row;
                    int hitColumn = hitCell.column;

                    Cell[] shotSpots = board.getNeighbours(hitRow, hitColumn);
                    shotSpots = Arrays.copyOf(shotSpots, shotSpots.length);

                    settleBubbles(shotSpots, hitRow, hitColumn);
                }
            }
        }

        // Index i is decremented after a removal, so the element that slides into slot i is not
        // skipped.
        for (int i = 0; i < flyers.size(); i++) {
            Sprite sprite = flyers.get(i);
            sprite.update();

            if (sprite.isFinished(width, height)) {
                flyers.remove(i);
                i--;
            }
        }

        // Spins by 2 degrees per update only when switching is enabled and a level is loaded;
        // otherwise it stays at 0.
        nextRotation = levelType != null && GameMode.allowBubbleSwitch ? (nextRotation + 2) % 360 : 0;

        // While aiming, the animation frame moves through 0 to 4, one step every 100 ms.
        if (isAiming && animTime <= System.currentTimeMillis()) {
            animFrame = (animFrame + 1) % 5;
            animTime = System.currentTimeMillis() + 100L;
        }

        // Starts a hint sweep once hintDeadline passes and sets the next deadline 10 s later, so
        // sweeps repeat while the level lasts. Hints are turned off when no board is loaded or the
        // level is over.
        if (board != null && !isLevelOver()) {
            if (!hintActive) {
                if (hintDeadline <= System.currentTimeMillis()) {
                    hintActive = true;
                    hintStep = 0;
                    hintStepTime = System.currentTimeMillis() + HINT_ANIM_FRAME_INTERVAL;
                    hintDeadline = System.currentTimeMillis() + HINT_INTERVAL;
                }
            } else {
                if (hintStepTime <= System.currentTimeMillis()) {
                    hintStep += 1;
                    hintStepTime = System.currentTimeMillis() + HINT_ANIM_FRAME_INTERVAL;
                }

                // The sweep ends after rows plus first-row-length steps; for example, 12 rows of 8
                // columns end it at step 20.
                if (hintStep >= board.rows + board.rowLength(0)) {
                    hintActive = false;
                }

            }
        } else {
            hintActive = false;
        }

        // Counts down one row every 30 ms with a tick sound, and stops with a final sound when it
        // reaches 0 or when the counted row has moved above the top of the screen.
        if (countdownActive) {
            if (countdownTickTime <= System.currentTimeMillis()) {
                countdown--;
                countdownTickTime = System.currentTimeMillis() + COUNTDOWN_INTERVAL;

                if (listener != null) {
                    listener.playSound(6);
                }
            }

            if (countdown <= 0 || (rowY(countdown) + bubbleSize) < 0f) {
                countdown = 0;

                if (listener != null) {
                    listener.playSound(8);
                }

                countdownActive = false;
            }
        }

        // Moves targetOffset toward ceilingOffset by 20 units per time unit and stops snapping
        // once the gap is no larger than one step.
        if (isSnapping) {
            if (Math.abs(ceilingOffset - targetOffset) <= 20f * timeInterval) {
                isSnapping = false;
            } else if (ceilingOffset < targetOffset) {
                targetOffset -= 20f * timeInterval;
            } else {
                targetOffset += 20f * timeInterval;
            }
        }

        // Queued shots are fired only when nothing is moving, so each one starts from a settled
        // board.
        if (board != null && !isLevelOver() && !isSnapping
                && !shotInFlight
                && flyers.size() <= 0
                && shotQueue != null && shotQueue.size() > 0) {

            shoot(shotQueue.get(0));
            shotQueue.remove(0);
        }

        if (tutorial.active) {
            // Cycles 0–99 while active. Each wrap to 0 flips shown.
            tutorial.progress = (tutorial.progress + 1) % 100;

            if (tutorial.progress == 0) {
                tutorial.shown = !tutorial.shown;
            }
        }
    }

    /**
     * Value 1001 draws the nuke sprite; any other value v draws bubbleSprites[v - 1], so board
     * values start at 1. Positions are logical and are scaled to pixels here.
     */
    public final void drawBubble(float scale, Canvas canvas, int color, float x, float y, Paint paint) {
        canvas.drawBitmap(
                (color == 1001 ? nukeSprite : bubbleSprites[color - 1]).bitmap,
                x * scale,
                y * scale,
                paint);
    }

    /**
     * Draws the three edges as separate scaled lines; the shape is outlined, not filled.
     */
    public static void drawScaledTriangle(float scale, Canvas canvas, float x1,
            float y1, float x2, float y2, float x3, float y3, Paint paint) {
        drawScaledLine(scale, canvas, x1, y1, x2, y2, paint);
        drawScaledLine(scale, canvas, x1, y1, x3, y3, paint);
        drawScaledLine(scale, canvas, x2, y2, x3, y3, paint);
    }

    public static void drawScaledLine(float scale, Canvas canvas, float x1, float y1, float x2, float y2, Paint paint) {
        canvas.drawLine(x1 * scale, y1 * scale, x2 * scale, y2 * scale, paint);
    }

    /**
     * Gives each candidate its squared distance to (bubbleX, bubbleY), sorts the array in place,
     * and picks the nearest candidate that is in bounds and empty. It writes that cell's column to
     * x and row to y, or -1,-1 if none is free. The Cell objects are shared with the source array,
     * so their weight fields change even when the array passed in is a copy.
     */
    public final boolean findEmptySpot(float bubbleX, float bubbleY, Cell[] shotSpots, Point foundSpot) {
        if (foundSpot != null) {
            foundSpot.x = -1;
            foundSpot.y = -1;
        }

        for (int i = 0; i < shotSpots.length; i++) {
            shotSpots[i].weight = distanceSquared(shotSpots[i].row, shotSpots[i].column, bubbleX, bubbleY);
        }

        // After sorting, the nearest candidate comes first, and the loop returns at the first cell
        // that qualifies.
        Arrays.sort(shotSpots, sorter);

        for (int i = 0; i < shotSpots.length; i++) {
            if (!board.checkBounds(shotSpots[i].row, shotSpots[i].column, false)) {
                continue;
            }

            if (board.getValue(shotSpots[i].row, shotSpots[i].column) == 0) {
                if (foundSpot != null) {
                    foundSpot.x = shotSpots[i].column;
                    foundSpot.y = shotSpots[i].row;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Compares the cell's top-left corner with a point given as a top-left corner too, so a result
     * up to bubbleSize squared means the two circles touch.
     */
    public final float distanceSquared(int row, int column, float x1, float y1) {
        float y2 = rowY(row);
        float offset = rowOffset(row);
        float dx = column * bubbleSize + offset - x1;
        float dy = y2 - y1;
        return dy * dy + dx * dx;
    }

    /**
     * Reads the header of the level list: mode id, start offset in bubble sizes, move limit,
     * colour seed and level index. The whole list then goes to Board with 5. The order of steps
     * matters: the board must exist before resetBoard sizes the bubbles, bubbleSize must be set
     * before ceilingOffset is computed, and a colour must be queued before prepareShot promotes
     * it.
     */
    public final void loadLevel(List<Integer> ints) {
        levelType = GameMode.create(ints.get(0));
        int start = ints.get(1);
        maxMoves = ints.get(2);
        int randomSeed = ints.get(3);
        levelIndex = ints.get(4);

        // Seeded levels draw colours from the levels-data asset with the level's seed and index,
        // so a replay gets the same sequence; other levels use SystemRandom.
        if (levelType.usesSeededColors()) {
            byte[] data = AppUtils.readAsset(context, "levels-data");
            colorSource = new SeededRandom(data, randomSeed, levelIndex);
        } else {
            colorSource = new SystemRandom();
        }

        board = new Board(ints, 5);

        shotCount = 0;

        resetBoard();

        // A start of -3 with 120-unit bubbles gives a ceiling offset of -360, which places row 0
        // above the visible field.
        ceilingOffset = start * bubbleSize;

        // pickColor throws on an empty board, so this needs a level with at least one bubble.
        queuedColor = pickColor(true);

        prepareShot();

        if (listener != null) {
            listener.didTakeShot(shotCount);
        }

        // Lines the rows up with the ceiling mode before the first shot.
        dropCeiling();
    }

    /**
     * Works out the bubble geometry for the loaded board and clears per-level transient state:
     * flyers, hint, countdown and snapping. onResize runs only when the size really changes, so
     * the sprites are not reloaded each time.
     */
    public final void resetBoard() {
        float oldBubbleSize = bubbleSize;

        if (board == null) {
            bubbleSize = 960f / 8f;
        } else {
            // The first row's length sets the size so the row fills the 960 units between the
            // walls; 10 columns give 96.
            bubbleSize = 960f / (float)board.rowLength(0);
        }

        if (bubbleSize != oldBubbleSize) {
            onResize();
        }

        rowHeight = bubbleSize / 2f * (float)Math.sqrt(3);

        // Rebuilt here because the number of columns can change from level to level.
        shotSpots = new Cell[board.rowLength(0)];
        for (int s = 0; s < shotSpots.length; s++) {
            shotSpots[s] = new Cell(0, s);
        }

        flyers = new ArrayList<Sprite>();

        // Puts off the first hint by a full interval from the start of the level.
        hintDeadline = System.currentTimeMillis() + HINT_INTERVAL;
        hintActive = false;

        countdownActive = false;
        countdown = Integer.MAX_VALUE;

        isSnapping = false;
    }

    /**
     * For shovel type 1, if the last used row is above the top, it lowers the ceiling in steps of
     * 100 until the row before it is visible or the offset reaches 0. For type 2, it moves the
     * ceiling so that the last used row sits at y 550 and starts snapping from the old offset.
     */
    public final void dropCeiling() {
        if (levelType.shovelType() == 1) {
            int usedRows = board.usedRows;

            // rowY(usedRows - 1) is the top of the lowest used row; a negative value means every
            // used row is off screen.
            float maxY = rowY(usedRows - 1);
            if (maxY < 0f) {
                while (rowY(usedRows - 2) < 0f && ceilingOffset < 0) {
                    ceilingOffset += 100f;
                }

                if (listener != null) {
                    listener.playSound(5);
                }
            }
        } else if (levelType.shovelType() == 2) {
            // Example: if the last row is at y 300, diff is 250, so ceilingOffset grows by 250 and
            // targetOffset keeps the old value for update to move it across.
            float diff = 550f - rowY(board.usedRows - 1);
            if (Math.abs(diff) > 0f) {
                isSnapping = true;
                targetOffset = ceilingOffset;
                ceilingOffset += diff;

                if (listener != null) {
                    listener.playSound(5);
                }
            }
        }
    }

    /**
     * Counts the shot, tells the listener the new count and the angle, and starts the shot moving
     * at speed 40. An angle of 0 is straight up, because dy = -40 and dx = 0.
     */
    public final void shoot(double angle) {
        shotCount++;

        if (listener != null) {
            listener.didTakeShot(shotCount);
            Message message = Message.obtain();
            message.what = 4;
            // The angle travels in radians times one million as an int, so 0.5 rad is sent as
            // 500000.
            message.arg1 = (int) (1E06 * angle);
            listener.sendMessage(message);
        }

        shotInFlight = true;
        shotDx = (float)(Math.sin(angle) * 40);
        shotDy = -(float)(Math.cos(angle) * 40);

        if (listener != null) {
            listener.playSound(1);
        }
    }

    public final float columnX(int column, float offset) {
        return column * bubbleSize + offset;
    }

    /**
     * Odd rows are shifted right by half a bubble to form the hex packing; every row also starts
     * at the wall at x 20.
     */
    public final float rowOffset(int row) {
        return bubbleSize / 2f * (row % 2) + 20f;
    }

    /**
     * Top of a row in logical units: row 2 with rowHeight 103.92 and ceilingOffset 0 lies at
     * 257.84.
     */
    public final float rowY(int row) {
        return row * rowHeight + (ceilingOffset + 50f);
    }

    /**
     * Places the shot bubble on the nearest free spot and pops what it completes.
     */
    public final boolean settleBubbles(Cell[] shotSpots, int hitRow, int hitColumn) {

        // Compute the shot spots
        for (int i = 0; i < shotSpots.length; i++) {
            // Weights are squared distances from the current shot position, so the nearest free
            // neighbour of the hit bubble wins.
            shotSpots[i].weight = distanceSquared(shotSpots[i].row,
                    shotSpots[i].column, shotX, shotY);
        }

        // Sorts in place, so the caller's array must be a copy of any array whose order matters
        // elsewhere.
        Arrays.sort(shotSpots, sorter);

        // Place the bubble
        boolean done = false;
        int r = 0;
        int c = 0;
        for (int i = 0; i < shotSpots.length; i++) {
            r = shotSpots[i].row;
            c = shotSpots[i].column;

            // Candidates above the board or outside a row are skipped, but a row past the board's
            // end is treated as a hard error.
            if (r < 0) {
                continue;
            }
            if (r >= board.rows) {
                throw new RuntimeException("Placing row out of range: " + r);
            }
            if (c < 0 || c >= board.rowLength(r)) {
                continue;
            }

            if (board.getValue(r, c) != 0) {
                continue;
            }

            // A nuke takes a neighbour's colour in this order of preference: value 9 in a group of
            // at least 2, any colour in a group of at least 2, then any neighbour other than empty
            // or 9. Failing all three it uses a fresh pickColor(false), which is never 1001.
            if (nextColor == 1001) {
                // A nuke takes the colour of a neighbouring group.
                Cell[] spots = board.getNeighbours(r, c);

                boolean found = false;
                int color = 0;

                for (int j = 0; j < spots.length; j++) {
                    int value = board.getValue(spots[j].row, spots[j].column);
                    if (value == 9 && board.findRegion(spots[j].row, spots[j].column).size() >= 2) {
                        found = true;
                        color = value;
                        break;
                    }
                }

                if (!found) {
                    for (int j = 0; j < spots.length; j++) {
                        int value = board.getValue(spots[j].row, spots[j].column);
                        if (value != 0 && board.findRegion(spots[j].row, spots[j].column).size() >= 2) {
                            found = true;
                            color = value;
                            break;
                        }
                    }
                }

                if (!found) {
                    for (int j = 0; j < spots.length; j++) {
                        int value = board.getValue(spots[j].row, spots[j].column);
                        if (value != 0 && value != 9) {
                            found = true;
                            color = value;
                            break;
                        }
                    }
                }

                if (found) {
                    board.setValue(r, c, color);
                } else {
                    board.setValue(r, c, pickColor(false));
                }
            } else {
                board.setValue(r, c, nextColor);
            }

            done = true;
            break;
        }

        if (!done) {
            throw new RuntimeException(
                    "Couldn't find empty space near the bubble we hit, hitRow: "
                            + hitRow
                            + " hitColumn: "
                            + hitColumn
                            + " Board: \n" + board.toString());
        }

        // Check cluster
        List<Cell> cluster = board.findRegion(r, c);
        boolean bombPop = false;

        // Fewer than 3 matching bubbles pop nothing; the bubble stays, and a ring effect is queued
        // at its cell later.
        if (cluster.size() < 3) {
            if (listener != null) {
                listener.playSound(3);
            }

            bombPop = true;
        } else {
            // Clears the cluster first, then finds bubbles that no longer connect to the top row.
            removeBubbles(cluster);

            // Look for orphans
            board.initNeighbours();
            // Copies every value into visited and clears from each top-row column; any cell still
            // nonzero in visited afterwards is collected as an orphan and removed.
            int[] cells = board.values;
            System.arraycopy(cells, 0, board.visited, 0, cells.length);
            for (int col = 0; col < board.rowLength(0); col++) {
                board.clearRegion(0, col);
            }

            // Scans from the bottom row upward, so the orphan list runs from the bottom up.
            ArrayList<Cell> orphans = new ArrayList<Cell>();
            for (int row = board.rows - 1; row >= 0; row--) {
                for (int col = 0; col < board.rowLength(row); col++) {
                    if (board.visited[board.indexOf(row, col, false)] != 0) {
                        orphans.add(new Cell(row, col));
                    }
                }
            }
            removeBubbles(orphans);

            if (listener != null) {
                listener.playSound(2);
            }
        }

        // Are we over?
        if (!notifyIfOver(true)) {
            // Do we need to increase the shovel level?
            if ((shotCount % 7) == 0
                    && levelType.shovelType() == 1) {
                // With shovel type 1, every seventh shot, such as shot 14, lowers the ceiling by
                // 100; that can end the level, and in that case the turn is closed at once.
                ceilingOffset += 100f;

                if (listener != null) {
                    listener.playSound(5);
                }

                if (notifyIfOver(true)) {
                    prepareShot();
                    return true;
                }
            }

            dropCeiling();

            if (bombPop) {
                // The ring is centred on the placed bubble in pixels: its top-left corner plus one
                // radius on each axis.
                float bombY = rowY(r) * scale;
                float offset = rowOffset(r);
                float radius = bubbleSize / 2f * scale;
                flyers.add(new RingSprite((c * bubbleSize + offset) * scale + radius, bombY + radius, radius));
            }

            // Warn when only five moves are left
            if (levelType.hasMoveLimit() && maxMoves - shotCount == 5) {
                String[] lines = new String[] {
                        String.format(Locale.getDefault(), "%d", maxMoves - shotCount),
                        context.getString(R.string.moves)
                    };
                flyers.add(new TextSprite(width, height, lines));
            }
        }

        // Settling always ends by arming the next shot, which also clears shotInFlight and stops
        // update's sub-step loop.
        prepareShot();
        return true;
    }

    /**
     * Callbacks to the host: the shot count after each shot, sound events by id, and messages such
     * as shot angles and level results.
     */
    public interface BoardListener {
        void didTakeShot(int shotCount);

        void playSound(int eventId);

        void sendMessage(Message message);
    }

    /**
     * Starts a pop animation for each cell at its pixel position, then empties the cell.
     * blowupScheme 1 and 2 shrink the sprite; any other value makes it fall left or right at
     * random.
     */
    public final void removeBubbles(List<Cell> bubbles) {
        for (int i = 0; i < bubbles.size(); i++) {
            int r = bubbles.get(i).row;
            int c = bubbles.get(i).column;

            // The value is read before the cell is cleared, because it selects the sprite
            // bubbleSprites[value - 1].
            int value = board.getValue(r, c);

            float bubbleY = rowY(r);
            float offset = rowOffset(r);
            float bubbleX = c * bubbleSize + offset;
            float scale = this.scale;

            // blowupScheme selects the pop animation: shrink, shrink with a second factor, or a random
            // left/right fall.
            if (blowupScheme == 1) {
                flyers.add(new ScalingSprite(
                        bubbleSprites[value - 1],
                        bubbleX * scale,
                        bubbleY * scale, 0.1f, 0));
            } else if (blowupScheme == 2) {
                flyers.add(new ScalingSprite(
                        bubbleSprites[value - 1],
                        bubbleX * scale,
                        bubbleY * scale,
                        0.1f, 2.0f));
            } else {
                flyers.add(new AcceleratingSprite(bubbleSprites[value - 1],
                        bubbleX * scale,
                        bubbleY * scale,
                        5f * scale * (random.nextBoolean() ? 1 : -1),
                        scale * -20f, scale * 2f));
            }

            // Clearing comes after the sprite is made, so the animation still shows the popped
            // colour.
            board.setValue(r, c, 0);
        }
    }

    /**
     * If the level is over, it reports shotCount and the packed arg2 to the listener and, when
     * held is true, starts the row countdown at the used row count. It returns whether the level
     * is over.
     */
    public final boolean notifyIfOver(boolean held) {
        boolean over = isLevelOver();

        if (over) {
            if (listener != null) {
                // arg2 packs 2 for a held result plus 1 for an empty board. A held result that
                // clears the board sends 3.
                int cleared = board.filledCount == 0 ? 1 : 0;
                Message message = Message.obtain();
                message.what = 1;
                message.arg1 = shotCount;
                message.arg2 = (held ? 2 : 0) + cleared;
                listener.sendMessage(message);
            }

            // The countdown starts at once because countdownTickTime is set to now.
            if (held) {
                countdownActive = true;
                countdown = board.usedRows;
                countdownTickTime = System.currentTimeMillis();
            }

            return true;
        }

        return false;
    }

    /**
     * Checks in order: an empty board, rows filled to within one of the board's limit, the move
     * limit if the level has one, and finally the lowest row's top reaching y 1100, the line below
     * which touches no longer aim.
     */
    public final boolean isLevelOver() {
        if (board.filledCount == 0) {
            return true;
        }

        // Example: with 12 rows, the level is over once usedRows reaches 11.
        if (board.usedRows >= board.rows - 1) {
            return true;
        }

        if (levelType.hasMoveLimit()) {
            return shotCount >= maxMoves;
        }

        // Without a move limit the game can also be lost through position: a row that has crossed
        // into the launcher area ends it.
        return rowY(board.usedRows - 1) >= 1100f;
    }

    /**
     * Moves the queued colour into the launcher, parks the shot at the launcher position and
     * queues a new colour. The new colour is drawn only while bubbles remain, because pickColor
     * throws on an empty board.
     */
    public final void prepareShot() {
        shotInFlight = false;

        nextColor = queuedColor;
        // With colorMustExist, the current colour is redrawn if it is no longer on the board. The
        // bounds check leaves the nuke value 1001 alone.
        if (GameMode.colorMustExist && board.filledCount > 0
                && nextColor >= 0 && nextColor < board.colorCounts.length
                && board.colorCount(nextColor) <= 0) {
            nextColor = pickColor(true);
        }

        // For 120-unit bubbles the launcher's top-left is (440, 1140), so the bubble is centred at
        // x 500, y 1200.
        shotX = GAME_WIDTH / 2f - bubbleSize / 2f;
        shotY = GAME_HEIGHT - 200f - bubbleSize / 2f;

        if (board.filledCount > 0) {
            queuedColor = pickColor(true);
        }
    }

    /**
     * Sorts by ascending weight and puts null cells first; the casts assume arrays of Cell.
     */
    public class BubbleComparator implements Comparator {
        @Override
        public int compare(Object o, Object o1) {
            Cell a = (Cell) o;
            Cell b = (Cell) o1;

            if (b == null) {
                return (a == null ? 0 : 1);
            }

            if (a == null) {
                return -1;
            }

            return Float.compare(a.weight, b.weight);
        }
    }

    /**
     * Looks for an occupied cell within one bubble diameter of the point. It checks the neighbours
     * of the nearest column in the given row, then in the row below, and returns the first match
     * or null. It returns null at once for rows past the used rows.
     */
    public final Cell findBubbleAt(int row, float bubbleX, float bubbleY) {
        if (row >= board.usedRows)
            return null;

        Cell hitCell = null;
        // Checking two rows catches contact with the row below, whose top edge the shot reaches
        // before its row index changes.
        for (int r = 0; r <= 1; r++) {
            int checkRow = r + row;
            int column = Math.round((bubbleX - rowOffset(checkRow)) / bubbleSize);

            if (column < 0) {
                column = 0;
            } else if (column >= board.rowLength(checkRow)) {
                column = board.rowLength(checkRow) - 1;
            }

            Cell[] cells = board.getNeighbours(checkRow, column);

            for (int i = 0; i < cells.length; i++) {
                Cell cell = cells[i];

                if (board.getValue(cell.row, cell.column) == 0) {
                    continue;
                }

                // Squared distance between top-left corners against the squared diameter, which
                // means the two circles touch or overlap.
                if (distanceSquared(cell.row, cell.column, bubbleX, bubbleY) > bubbleSize * bubbleSize) {
                    continue;
                }

                hitCell = cell;
                break;
            }

            if (hitCell != null) {
                break;
            }
        }

        return hitCell;
    }

    /**
     * Pick a new color from the current board.
     * @return Integer representing the new color.
     */
    public final int pickColor(boolean allowNuke) {
        // Every colour choice needs at least one bubble on the board, so an empty board is an
        // error.
        if (board.filledCount == 0) {
            throw new RuntimeException("No bubbles in the board");
        }

        // When both the caller and the level allow it, a nuke comes up on about 3% of draws.
        if (allowNuke && levelType.allowsNuke() && colorSource.nextFloat() <= 0.03f) {
            return 1001;
        }

        int seedColor = 0;

        int range = board.colorCounts.length;

        // Up to 10000 random tries for a colour still on the board, skipping 9; the random choice
        // follows the colour source, so seeded levels stay repeatable.
        for (int i = 0; i < 10000; i++) {
            seedColor = colorSource.nextInt(range);

            if (seedColor != 9 && board.colorCount(seedColor) > 0) {
                return seedColor;
            }
        }

        // If every random try missed, the lowest colour present other than 9 is used.
        for (int i = 0; i < range; i++) {
            if (i != 9 && board.colorCount(i) > 0) {
                return i;
            }
        }

        // If value 9 is the only thing left, there is no colour to match, so it returns a nuke
        // when allowed and otherwise 1.
        if (range > 9 && board.colorCount(9) == board.filledCount) {
            if (allowNuke) {
                return 1001;
            }

            return 1;
        }

        throw new RuntimeException("Could not select random bubble color: range - " + range
                + "\nBoard: \n" + board.toString());
    }

    /**
     * Holds the resumable game state for a Parcel. writeToParcel and the Parcel constructor must
     * read and write the fields in the same order and with the same types, or every later field is
     * read wrong.
     */
    public static class SavedGameState extends View.BaseSavedState {
        public GameMode levelType;
        public Board board;
        public Prefs tutorial;
        public long seed;
        public int levelIndex;
        public int maxMoves;
        public int shotCount;
        public float ceilingOffset;
        public int nextColor;
        public boolean shotInFlight;
        public float shotDx;
        public float shotDy;
        public float shotX;
        public float shotY;
        public int queuedColor;

        public SavedGameState(Parcelable superState, GameMode levelType, Board board,
                Prefs tutorial, long seed, int levelIndex, int maxMoves,
                int shotCount, float ceilingOffset, int nextColor, boolean shotInFlight,
                float shotDx, float shotDy, float shotX, float shotY,
                int queuedColor) {
            super(superState);

            this.levelType = levelType;
            this.board = board;
            this.tutorial = tutorial;
            this.seed = seed;
            this.levelIndex = levelIndex;
            this.maxMoves = maxMoves;
            this.shotCount = shotCount;
            this.ceilingOffset = ceilingOffset;
            this.nextColor = nextColor;
            this.shotInFlight = shotInFlight;
            this.shotDx = shotDx;
            this.shotDy = shotDy;
            this.shotX = shotX;
            this.shotY = shotY;
            this.queuedColor = queuedColor;
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedGameState(Parcel in) {
            super(in);
            levelType = GameMode.create(in.readInt());
            // The board comes back from the same space-separated list written below, starting with
            // usedRows and columns and followed by the values row by row; Board is given 0 here.
            List<Integer> ints = NumberListParser.parseIntList(in.readString(), ' ');
            board = new Board(ints, 0);

            Prefs prefs = new Prefs();
            // Only active is restored. The other Prefs fields restart at fixed values.
            prefs.active = (in.readInt() == 1);
            prefs.progress = 0;
            prefs.touching = false;
            prefs.shown = true;
            tutorial = prefs;

            // The reads from here on follow writeToParcel's order exactly: seed, level index,
            // moves, shots, ceiling, colour, flight flag, velocity, position and queued colour.
            seed = in.readLong();
            levelIndex = in.readInt();
            maxMoves = in.readInt();
            shotCount = in.readInt();
            ceilingOffset = in.readFloat();
            nextColor = in.readInt();
            shotInFlight = (in.readInt() == 1);
            shotDx = in.readFloat();
            shotDy = in.readFloat();
            shotX = in.readFloat();
            shotY = in.readFloat();
            queuedColor = in.readInt();
        }

        /**
         * Writes the mode id, the board as text, the tutorial flag as 0 or 1, and then the scalar
         * fields in constructor order.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(levelType.modeId());
            // Saves only rows up to usedRows, with each row's own length, so the list has 2 header
            // values plus one per stored cell.
            ArrayList<Integer> ints = new ArrayList<Integer>();
            ints.add(board.usedRows);
            ints.add(board.columns);
            for (int r = 0; r < board.usedRows; r++) {
                for (int c = 0; c < board.rowLength(r); c++) {
                    ints.add(board.getValue(r, c));
                }
            }

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < ints.size(); i++) {
                if (i > 0) {
                    builder.append(' ');
                }
                builder.append(NumberListParser.integerFormat.format(ints.get(i)));
            }

            out.writeString(builder.toString());
            out.writeInt(tutorial.active ? 1 : 0);
            out.writeLong(seed);
            out.writeInt(levelIndex);
            out.writeInt(maxMoves);
            out.writeInt(shotCount);
            out.writeFloat(ceilingOffset);
            out.writeInt(nextColor);
            out.writeInt(shotInFlight ? 1 : 0);
            out.writeFloat(shotDx);
            out.writeFloat(shotDy);
            out.writeFloat(shotX);
            out.writeFloat(shotY);
            out.writeInt(queuedColor);
        }

        /**
         * Android builds the state through this creator when it restores the view; it must stay
         * public static final with this exact name.
         */
        public static final Parcelable.Creator<SavedGameState> CREATOR = new Parcelable.Creator<SavedGameState>() {

            public SavedGameState createFromParcel(Parcel in) {
                return new SavedGameState(in);
            }

            public SavedGameState[] newArray(int size) {
                return new SavedGameState[size];
            }
        };
    }

}
