package app.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.util3.LevelSprite;

/**
 * Represents a sprite (game object) that draws itself using a bitmap image.
 */
public abstract class BitmapSprite extends Sprite
{
	public LevelSprite imageHolder;

	/**
	 * Creates a new sprite with the specified bitmap image and position.
	 */
	public BitmapSprite(LevelSprite imageHolder, float positionX, float positionY) {
		super(positionX, positionY);
		this.imageHolder = imageHolder;
	}

	/**
	 * Draws the bitmap using the specified drawing context and paint brush at the specified location.
	 */
	@Override
	public void draw(Canvas canvas, Paint paint) {
		// The position is the top-left corner. The bitmap is read from the holder on every draw,
		// so replacing it changes what is shown.
		canvas.drawBitmap(imageHolder.bitmap, positionX, positionY, paint);
	}
}
