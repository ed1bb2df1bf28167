package com.garvorix.utils.games;

import app.util3.LevelSprite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.garvorix.shooter.R;

/**
 * Background of the game-over screen. Draws the win or lose image, or a
 * gradient when the image could not be loaded.
 * 
 */
public class BackgroundWinLoseView extends View {
	public LevelSprite loseBackground;

	public final Paint losePaint;

	public boolean gameWon;

	public LevelSprite winBackground;

	public final Paint winPaint;

	@Override
	public final void onDraw(Canvas canvas) {
		// Falls back to the gradient paint whenever the matching image is null, which is the case
		// after a failed load in onSizeChanged.
		if (gameWon) {
			if (winBackground != null)
				canvas.drawBitmap(winBackground.bitmap, 0, 0, null);
			else
				canvas.drawPaint(winPaint);
		} else {
			if (loseBackground != null)
				canvas.drawBitmap(loseBackground.bitmap, 0, 0, null);
			else
				canvas.drawPaint(losePaint);
		}
	}

	@Override
	public final void onRestoreInstanceState(Parcelable savedState) {
		// Load Gamestate from savedInstanceState
		if (savedState instanceof Bundle) {
			final Bundle bundle = (Bundle) savedState;
			// The "mGameWon" and "instanceState" keys must match the ones written in
			// onSaveInstanceState.
			gameWon = bundle.getBoolean("mGameWon");
			savedState = bundle.getParcelable("instanceState");
		}

		// The super state is unwrapped first because View rejects a restored state that is not its
		// own saved state.
		super.onRestoreInstanceState(savedState);
	}

	@Override
	public final Parcelable onSaveInstanceState() {
		// Save Gamestate inside a Bundle and return it
		final Bundle bundle = new Bundle();
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		bundle.putBoolean("mGameWon", gameWon);
		return bundle;
	}

	@Override
	public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// In edit mode the images are not loaded and the gradients are not set.
		if (isInEditMode())
			return;

		// rescale the images to the new view size; drop them if that fails
		try {
			loseBackground.load(getContext(), w, h);
			winBackground.load(getContext(), w, h);
		} catch (Throwable e) {
			loseBackground = null;
			winBackground = null;
		}

		// gradient fallbacks used when the images are unavailable
		losePaint.setShader(new LinearGradient(0, 0, 0, h * 2, 0xFFD23EA9, 0x00D8A8B7, Shader.TileMode.MIRROR));
		winPaint.setShader(new LinearGradient(0, 0, 0, h, 0xFF95B1FF, 0xFFD9DEFF, Shader.TileMode.MIRROR));
	}

	public void setGameWon(final boolean newGameWon) {
		// Redraws only when the value actually changes.
		if (this.gameWon != newGameWon) {
			this.gameWon = newGameWon;
			invalidate();
		}
	}

	public BackgroundWinLoseView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		losePaint = new Paint();
		winPaint = new Paint();

		// Starts in the won state until setGameWon or a restore says otherwise.
		gameWon = true;

		winBackground = new LevelSprite(R.drawable.win_overlay);
		loseBackground = new LevelSprite(R.drawable.lose_overlay);
	}
}
