/*
 * Declares the callback a StarsView makes as each star's animation ends, once per star.
 */
package gameover;

/**
 * Told each time one of a StarsView's stars has finished its animation.
 */
public interface OnStarAnimationEndListener {
    void onStarAnimationEnd();
}
