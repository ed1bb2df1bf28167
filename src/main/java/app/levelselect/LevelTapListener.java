/*
 * Turns a single tap on a LevelTrailView into a level launch. For each slot it scales a pattern
 * point by the view's size into an iconSize square, and for the first square holding the tap it
 * plays a click and starts that slot's level unless its stored number is negative. A hit on a
 * locked slot still consumes the tap; misses and a view without a listener fall back to the
 * default handling.
 */
package app.levelselect;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;

public class LevelTapListener extends GestureDetector.SimpleOnGestureListener {
	
	public final LevelTrailView levelView;

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (levelView.listener == null) {
			return super.onSingleTapUp(e);
		}
		
		// layoutIndex % 3 cycles the pattern by row, so index 4 uses pattern 1; each point gives
		// an icon's top-left corner as fractions of width and height.
		PointF[] layout = LevelTrailView.LAYOUTS[levelView.layoutIndex % 3];
		float contentW = (float) levelView.getWidth();
		float contentH = (float) levelView.getHeight();
		
		RectF iconBounds = new RectF();
		for (int i = 0; i < layout.length; i++) {
			iconBounds.top = layout[i].y * contentH;
			iconBounds.left = layout[i].x * contentW;
			iconBounds.bottom = iconBounds.top + levelView.iconSize;
			iconBounds.right = iconBounds.left + levelView.iconSize;
			if (iconBounds.contains(e.getX(), e.getY())) {
				levelView.playSoundEffect(SoundEffectConstants.CLICK);
				int levelNumber = levelView.levelScores[i];
				// The trail view is created by the level selector activity
				LevelSelectorActivity context = (LevelSelectorActivity) levelView.getContext();
				if (levelNumber >= 0) {
					LevelSelectorActivity.startLevelActivity(context, context.getLevelClass(), context.getIntent().getExtras().getInt("PARAM_EXTRA_EPISODE"), levelNumber);
				}
				return true;
			}
		}
		return super.onSingleTapUp(e);
	}

	public LevelTapListener(final LevelTrailView levelView) {
		this.levelView = levelView;
	}
}
