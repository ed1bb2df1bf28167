/*
 * Builds a horizontal row of three star images, each sized 30 density-independent pixels, plus one
 * staggered animation per star. GameOverView2.showStars reads both arrays by index and starts
 * these animations. Each animation reports to a StarAnimationListener bound to this view, which
 * can reach the listener stored by setOnStarAnimationEndListener.
 */
package com.garvorix.utils.games;

import gameover.OnStarAnimationEndListener;
import gameover.StarAnimationListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvorix.shooter.R;

public class StarsView extends LinearLayout
{
	public final Animation[] starAnimations;
	public final ImageView[] stars;
	public OnStarAnimationEndListener starAnimationEndListener;

	public StarsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundResource(R.drawable.top_overlay);
		
	    // Converts dp to pixels. At 480 dpi the scale is 3, so each star is 90 × 90 px.
	    float scale = getContext().getResources().getDisplayMetrics().densityDpi / 160f;
	    
		stars = new ImageView[3];
		for (int i = 0; i < stars.length; i++)
		{
		    int size = (int) (30 * scale);
		    LinearLayout.LayoutParams starsLayoutParams =
		            new LinearLayout.LayoutParams(size,size);
			ImageView imageView = new ImageView(getContext());
			imageView.setLayoutParams(starsLayoutParams);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setContentDescription(getContext().getString(R.string.star_number));
			imageView.setImageResource(R.drawable.little_star);
			addView(imageView);
			stars[i] = imageView;
		}

		// Has one entry per star, so index i in both arrays refers to the same star.
		starAnimations = new Animation[stars.length];
	    for (int i = 0; i < starAnimations.length; i++) {
	        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.star_animation);
	        // Offsets are 0, 1000 and 2000 ms, so the stars play one second apart even when all
	        // are started at once.
	        animation.setStartOffset(i * 1000);
	        animation.setAnimationListener(new StarAnimationListener(this));
	        starAnimations[i] = animation;
	    }
	}

	public void setOnStarAnimationEndListener(OnStarAnimationEndListener listener) {
		this.starAnimationEndListener = listener;
	}
}
