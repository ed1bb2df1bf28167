package app.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A white ring that grows around a position.
 */
public class RingSprite extends Sprite
{
	/**
	 * One paint is shared by every ring, so changing it affects all rings.
	 */
	public static Paint ringPaint;
	static {
		ringPaint = new Paint();
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(4);
		ringPaint.setColor(0xFFFFFFFF);
	}
	public float duration;
	public float elapsed;

	@Override
	public void draw(Canvas canvas, Paint paint) {
		// The current radius is the elapsed value.
		canvas.drawCircle(positionX, positionY, elapsed, ringPaint);
	}

	/**
	 * Creates a new ring sprite at the specified position.
	 */
	public RingSprite(float positionX, float positionY, float duration) {
		super(positionX, positionY);
		this.duration = duration;
		this.elapsed = 0;
	}

	/**
	 * Returns true if this sprite is finished and should be removed.
	 */
	@Override
	public boolean isFinished(float width, float height) {
		return elapsed >= duration;
	}

	/**
	 * Grows the ring by a fifth of its final radius.
	 */
	@Override
    public void update() {
		// A ring finishes after five updates, e.g. duration 50 draws radii 10, 20, 30, 40, 50. A
		// duration of 0 or less finishes at once.
		elapsed += duration / 5f;
    }
}
