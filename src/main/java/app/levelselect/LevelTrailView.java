/*
 * Draws a trail background with up to five level icons, each with a text label, placed at
 * fractional positions taken from one of three layouts. onMeasure fixes the height at two thirds
 * of the width. onSizeChanged then loads bitmaps at that size and sets the label text size from
 * the icon width, so onDraw depends on it having run. Touches go to a GestureDetector that is
 * built with a LevelTapListener for this view.
 */
package app.levelselect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.util3.LevelSprite;

import com.garvorix.shooter.R;

public class LevelTrailView extends View {
    /**
     * Each point gives the top-left corner of icon i as fractions of the view width and height;
     * index i matches slot i of levelSprites.
     */
    public static final PointF[] LAYOUT_A = {
            new PointF(0.2f, 0.6f), new PointF(0.6f, 0.67f), new PointF(0.78f, 0.4f), new PointF(0.55f, 0.11f), new PointF(0.25f, 0.165f)
    };

    public static final PointF[] LAYOUT_B = {
            new PointF(0.15f, 0.62f), new PointF(0.42f, 0.64f), new PointF(0.7f, 0.66f), new PointF(0.65f, 0.11f), new PointF(0.3f, 0.16f)
    };

    public static final PointF[] LAYOUT_C = {
            new PointF(0.07f, 0.75f), new PointF(0.32f, 0.62f), new PointF(0.63f, 0.66f), new PointF(0.55f, 0.11f), new PointF(0.25f, 0.16f)
    };
    public static final PointF[][] LAYOUTS = {LAYOUT_A, LAYOUT_B, LAYOUT_C};

    public interface TrailListener {

    }

    public TrailListener listener;
    public GestureDetector gestureDetector;

    /**
     * These drawable ids double as the keys of levelIcons, and onSizeChanged loads each of them at
     * the icon size.
     */
    public static final int[] LEVEL_ICON_IDS = {R.drawable.level_closed, R.drawable.level_open, R.drawable.level_completed_1, R.drawable.level_completed_2, R.drawable.level_completed_3};

    public TextPaint textPaint;
    public LevelSprite trailBackground;
    public SparseArray<LevelSprite> levelIcons;
    public LevelSprite[] levelSprites;
    public String[] levelLabels;
    public int[] levelScores;
    public float textHeight;
    public int iconSize;
    public int layoutIndex;

    public Rect textBounds = new Rect();

    public LevelTrailView(Context context) {
        super(context);

        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        trailBackground = new LevelSprite(R.drawable.levels_trail);
        levelIcons = new SparseArray<>();
        for (int i = 0; i < LEVEL_ICON_IDS.length; i++) {
            levelIcons.put(LEVEL_ICON_IDS[i], new LevelSprite(LEVEL_ICON_IDS[i]));
        }

        // Five slots, one per layout point. onDraw stops at the first null sprite, so filled slots
        // must run contiguously from index 0, and each filled slot needs a non-null label.
        levelSprites = new LevelSprite[5];
        levelLabels = new String[5];
        levelScores = new int[5];

        layoutIndex = 0;

        gestureDetector = new GestureDetector(getContext(), new LevelTapListener(this));
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(trailBackground.bitmap, 0, 0, null);
        final float w = getWidth();
        final float h = getHeight();
        // The modulo wraps the index, so a layoutIndex of 4 selects LAYOUT_B.
        final PointF[] layout = LAYOUTS[layoutIndex % LAYOUTS.length];
        for (int i = 0; i < 5; i++) {
            if (levelSprites[i] == null) break;
            else {
                canvas.drawBitmap(levelSprites[i].bitmap, w * layout[i].x, h * layout[i].y, null);
                // The label baseline sits a third of the way down the icon plus half the text
                // height. With iconSize 150 and textHeight 30 it is 65 px below the icon top.
                textPaint.getTextBounds(levelLabels[i], 0, levelLabels[i].length(), textBounds);
                // Label is centred horizontally over the icon
                canvas.drawText(levelLabels[i], w * layout[i].x + iconSize / 2 - textBounds.width() / 2, h * layout[i].y + iconSize / 3 + textHeight / 2f, textPaint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int w = getMeasuredWidth();
        // A measured width of 900 gives a height of 600.
        setMeasuredDimension(w, (int) (w / 1.5f));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        trailBackground.load(getContext(), w, h);
        // A 900 px wide view gives 135 px square icons.
        iconSize = (int) (w * 0.15f);
        for (int i = 0; i < LEVEL_ICON_IDS.length; i++)
            levelIcons.get(LEVEL_ICON_IDS[i]).load(getContext(), iconSize, iconSize);
        final Rect bounds = new Rect();
        // Scale the text so that a sample score fits the icon width
        textPaint.setTextSize(100);
        textPaint.getTextBounds("0,000", 0, 5, bounds);

        // Text width grows linearly with size, so measuring at 100 and rescaling fits the sample
        // in one step. If "0,000" is 200 px wide at size 100 and iconSize is 135, the size becomes
        // 67.5.
        textPaint.setTextSize(iconSize * 100f / bounds.width());
        textPaint.getTextBounds("0,000", 0, 5, bounds);
        // Measured at the final size and used by onDraw to centre labels vertically.
        textHeight = bounds.height();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the detector does not consume fall back to the default View handling.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
