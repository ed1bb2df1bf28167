package app.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.util3.LevelSprite;

/**
 * Scales in or out.
 */
public class ScalingSprite extends BitmapSprite
{
	public float scale;
	public float targetScale;
	
	/**
	 * Creates a new sprite with the specified bitmap image, position and target scale.
	 */
	public ScalingSprite(LevelSprite imageHolder, float positionX, float positionY, float x, float targetScale) {
		super(imageHolder, positionX, positionY);
		this.scale = 1f;
		this.targetScale = targetScale;
	}

	/**
	 * Returns true if this sprite is finished and should be removed.
	 */
	@Override
	public boolean isFinished(float width, float height) {
		// A target below 1 shrinks the sprite, anything else grows it. A target of exactly 1 is
		// finished from the start.
		if (targetScale < 1) {
			return scale <= targetScale;
		}
		return scale >= targetScale;
	}

	/**
	 * Moves the scale one step towards the target scale.
	 */
	@Override
    public void update() {
		if (targetScale < 1) {
			// Steps are 0.1 per update, e.g. a target of 0.5 takes about five updates.
			scale -= 0.1f;
		}
		else {
			scale += 0.1f;
		}
    }

	/**
	 * Draws the bitmap scaled around its center, fading out as the scale approaches the target scale.
	 */
	@Override
	public void draw(Canvas canvas, Paint paint) {
		// At zero or negative scale nothing is drawn.
		if (scale <= 0) {
			return;
		}
		
		int savedAlpha = paint.getAlpha();
		// Opacity falls as scale nears the target, e.g. target 2 at scale 1.5 gives 255 * 0.5 =
		// 127.
		int alpha = (int) (255 * (1 - Math.abs((1 - scale) / (targetScale - 1))));
		if (alpha < 0) {
			alpha = 0;
		}
		else if (alpha > 255) {
			alpha = 255;
		}
		paint.setAlpha(alpha);
		
		final Bitmap image = imageHolder.bitmap;
		canvas.save();
		// Scales around the bitmap center, so the image grows or shrinks in place.
		canvas.scale(scale, scale, positionX + image.getWidth() / 2f, positionY + image.getHeight() / 2);
		canvas.drawBitmap(image, positionX, positionY, paint);
		canvas.restore();
		// The caller's paint is shared, so its alpha is put back.
		paint.setAlpha(savedAlpha);
	}
}
