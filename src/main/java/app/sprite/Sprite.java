package app.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Represents a sprite (game object) that draws itself and updates its position and aspect.
 */
public abstract class Sprite
{
	public float positionX, positionY;
	
	/**
	 * Creates a new sprite with the specified position.
	 */
	public Sprite(float positionX, float positionY) {
		this.positionX = positionX;
		this.positionY = positionY;
	}

	/**
	 * Receives the display size so a sprite can test whether it left the screen. Returning true
	 * means the sprite should be removed.
	 */
	public abstract boolean isFinished(float displayWidth, float displayHeight);

	abstract public void update();
	
	public abstract void draw(Canvas canvas, Paint paint);
}
