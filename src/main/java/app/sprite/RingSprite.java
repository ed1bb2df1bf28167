package app.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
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
		ringPaint.setColor(Color.WHITE);
	}
	public float maxRadius;
	public float radius;

	@Override
	public void draw(Canvas canvas, Paint paint) {
		canvas.drawCircle(positionX, positionY, radius, ringPaint);
	}

	/**
	 * Creates a new ring sprite at the specified position.
	 */
	public RingSprite(float positionX, float positionY, float maxRadius) {
		super(positionX, positionY);
		this.maxRadius = maxRadius;
		this.radius = 0;
	}

	/**
	 * Returns true if this sprite is finished and should be removed.
	 */
	@Override
	public boolean isFinished(float width, float height) {
		return radius >= maxRadius;
	}

	/**
	 * Grows the ring by a fifth of its final radius.
	 */
	@Override
    public void update() {
		// A ring finishes after five updates, e.g. maxRadius 50 draws radii 10, 20, 30, 40, 50. A
		// maxRadius of 0 or less finishes at once.
		radius += maxRadius / 5f;
    }
}
