/*
 * Listens to one star's animation and, when it ends, calls the OnStarAnimationEndListener stored
 * on the StarsView. Start and repeat events are ignored.
 */
package gameover;

import android.view.animation.Animation;

import com.garvorix.utils.games.StarsView;

/**
 * Passes the end of a star's animation on to its StarsView's listener.
 */
public class StarAnimationListener implements Animation.AnimationListener {
    public final StarsView starsView;

    public StarAnimationListener(StarsView starsView) {
        this.starsView = starsView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The listener is read when the animation ends, not when it starts, so one set or cleared
        // during the animation is the one that counts. With none set, the end passes silently.
        OnStarAnimationEndListener listener = starsView.starAnimationEndListener;
        if (listener != null) {
            listener.onStarAnimationEnd();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
