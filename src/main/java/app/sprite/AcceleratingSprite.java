package app.sprite;

import app.util3.LevelSprite;

/**
 * Accelerates in a direction.
 */
public class AcceleratingSprite extends BitmapSprite
{
	public float velocityX, velocityY;
	public float gravity;

	/**
	 * Creates a new sprite with the specified bitmap image, position, movement velocity and vertical acceleration.
	 */
	public AcceleratingSprite(LevelSprite imageHolder, float positionX, float positionY, float velocityX, float velocityY, float gravity) {
		super(imageHolder, positionX, positionY);
		this.velocityX = velocityX;
		this.velocityY = velocityY;
		this.gravity = gravity;
	}

	/**
	 * Returns true if this sprite is finished and should be removed.
	 */
	@Override
	public boolean isFinished(float width, float height) {
		// Finished once the top edge reaches the bottom of the display. A sprite that keeps moving
		// upward never finishes.
		return positionY >= height;
	}

	/**
	 * Moves the sprite by its velocity and applies the gravity to its vertical velocity.
	 */
	@Override
    public void update() {
		// Position moves before gravity is added, e.g. velocityY 0 and gravity 1 move by 0, then
		// 1, then 2.
		positionX += velocityX;
		positionY += velocityY;
		velocityY += gravity;
    }
}
