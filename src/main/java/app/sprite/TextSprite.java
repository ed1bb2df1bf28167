package app.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * Lines of bold text centered on the display that fade out over time.
 */
public class TextSprite extends Sprite
{
	public String[] lines;
	public PointF[] linePositions;
	public Paint textPaint;
	public int alpha;
	
	public TextSprite(float displayWidth, float displayHeight, String[] lines) {
		super(displayWidth / 2, displayHeight / 2);
		this.lines = lines;
		this.alpha = 255;

		// Bold white text with a black shadow
		final float maxSize = Float.MAX_VALUE;
		this.textPaint = new Paint();
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setColor(Color.WHITE);
		textPaint.setShadowLayer(15f, 3f, 6f, Color.BLACK);
		textPaint.setAlpha(alpha);
		// Grow the text size in steps of 5 until a line no longer fits into a quarter of the width;
		// the smallest size found over all lines is used
		int smallest = Integer.MAX_VALUE;
		float maxWidth = displayWidth / 4;
		{
			Rect bounds = new Rect();
			for (int i = 0; i < lines.length; i++) {
				// The loop stops at the first size whose width reaches a quarter of the display.
				// Each line is at least that wide at its stop size. E.g. with 90 px at size 15,
				// 120 px at 20 and a 100 px limit, 20 is kept.
				int textSize = 5;
				String line = lines[i];
				do {
					textPaint.setTextSize(textSize);
					textPaint.getTextBounds(line, 0, line.length(), bounds);
					boolean fitsWidth = bounds.width() < maxWidth;
					boolean fitsHeight = bounds.height() < maxSize;
					if (!fitsWidth || !fitsHeight ) break;
					textSize += 5;
				} while (true);
				smallest = Math.min(smallest, textSize);
			}
			textPaint.setTextSize(smallest);

		}

		{
			Rect bounds = new Rect();
			// The line height comes from the first line only, so at least one line is required.
			textPaint.getTextBounds(lines[0], 0, lines[0].length(), bounds);
			float height = bounds.height();
			float textHeight =  height * lines.length;
			float y = (displayHeight - textHeight) / 2;
			
			this.linePositions = new PointF[lines.length];
			for (int i = 0; i < linePositions.length; i++) {
				textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds);
				float width = bounds.width();
				// y is the baseline, and lines are spaced 1.3 times the first line's height apart.
				linePositions[i] = new PointF((displayWidth - width) / 2, y + 1.3f * height * i);
			}
		}
	}

	/**
	 * Draws the lines of text at their positions with the current alpha.
	 */
	@Override
	public void draw(Canvas canvas, Paint paint) {
		textPaint.setAlpha(alpha);
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], linePositions[i].x, linePositions[i].y, textPaint);
		}
	}

	/**
	 * Returns true if this sprite is finished and should be removed.
	 */
	@Override
	public boolean isFinished(float displayWidth, float displayHeight) {
		return alpha <= 0;
	}


	@Override
	public void update() {
		if (alpha > 0) {
			// Fades by 5 per update, so 51 updates take alpha from 255 to 0.
			alpha -= 5;
		}
	}
}
