/*
 * Builds the game-over panel: it inflates level_over_view, looks up its child views and connects
 * the star animations and buttons to listener objects that receive this view. A caller reports the
 * outcome through showResult, which toggles the stars, score row, continue button, background
 * image and title for a win or a loss, then shrinks the title to fit the screen. showStars then
 * reveals the earned stars, optionally animated. Touches on the panel are recorded so the last
 * position can be read back.
 */
package com.garvorix.utils.games;

import app.ui.gameover.GameOverStarsHolder;
import app.ui.gameover.MenuClickListener;
import app.ui.gameover.NextLevelClickListener;
import app.ui.gameover.RetryClickListener;
import app.ui.gameover.SignInRetryClickListener;

import gameover.LevelOverViewListener;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvorix.shooter.R;

import java.text.NumberFormat;

public class GameOverView2 extends LinearLayout {
    public BackgroundWinLoseView background;
    public Button continueButton;
    /**
     * Holds -1 from construction until the first touch reaches onTouchEvent.
     */
    public float lastTouchX;
    public float lastTouchY;
    public Button leaderboardButton;
    public LevelOverViewListener listener;
    public Button menuButton;
    public Button retryButton;
    public View scoreLayout;
    public TextView scoreText;
    public StarsView starsView;
    public TextView titleText;
    /**
     * Base title size in pixels from the layout. It stays 0 in edit mode, and showResult skips
     * resizing when it is 0.
     */
    public float titleTextSize;

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The coordinates are stored before LinearLayout handles the event, so the getters return
        // this touch even while it is being dispatched.
        this.lastTouchX = event.getX();
        this.lastTouchY = event.getY();
        return super.onTouchEvent(event);
    }

    public float getLastTouchX() {
        return this.lastTouchX;
    }

    public float getLastTouchY() {
        return this.lastTouchY;
    }

    public GameOverView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every lookup below depends on the inflated layout. In edit mode the lookups are skipped,
        // so all child fields stay null there.
        View root = View.inflate(context, R.layout.level_over_view, this);
        this.lastTouchX = -1.0f;
        this.lastTouchY = -1.0f;
        if (!isInEditMode()) {
            this.starsView = (StarsView) root.findViewById(R.id.stars_view);
            this.scoreLayout = root.findViewById(R.id.score_view);
            this.scoreText = (TextView) root.findViewById(R.id.score_text_view);
            this.menuButton = (Button) root.findViewById(R.id.menu_button);
            this.retryButton = (Button) root.findViewById(R.id.retry_button);
            this.leaderboardButton = (Button) root.findViewById(R.id.leaderboard_button);
            this.background = (BackgroundWinLoseView) root.findViewById(R.id.background_view);
            this.titleText = (TextView) root.findViewById(R.id.level_over_text_view);
            // The layout's text size is kept as the base size that showResult shrinks from.
            this.titleTextSize = this.titleText.getTextSize();
            this.continueButton = (Button) root.findViewById(R.id.continue_button);
            // Each listener gets this view rather than a single child, so it can reach the other
            // widgets and fields.
            this.starsView.setOnStarAnimationEndListener(new GameOverStarsHolder(this));
            this.leaderboardButton.setOnClickListener(new SignInRetryClickListener(this));
            this.menuButton.setOnClickListener(new MenuClickListener(this));
            this.retryButton.setOnClickListener(new RetryClickListener(this));
            this.continueButton.setOnClickListener(new NextLevelClickListener(this));
        }
    }

    /**
     * Shows the first numberOfStars stars and hides the rest with INVISIBLE, which keeps their
     * space. Zero or less hides all of them, and values above stars.length show all of them.
     */
    public final void showStars(int numberOfStars, boolean withAnimation) {
        int i = 0;
        while (true) {
            // Runs once per star, so the bound comes from the StarsView array and not from
            // numberOfStars.
            if (i < this.starsView.stars.length) {
                ImageView imageView;
                if (i < numberOfStars) {
                    imageView = this.starsView.stars[i];
                    imageView.setVisibility(View.VISIBLE);
                    if (withAnimation) {
                        imageView = this.starsView.stars[i];
                        // Each star has its own Animation from StarsView, whose start offsets
                        // stagger the stars.
                        imageView.startAnimation(this.starsView.starAnimations[i]);
                    }
                } else {
                    this.starsView.stars[i].setVisibility(View.INVISIBLE);
                }
                i++;
            } else {
                return;
            }
        }
    }

    public void setLevelOverViewListener(LevelOverViewListener levelOverViewListener) {
        this.listener = levelOverViewListener;
    }

    public void setStarsViewVisibility(int visibility) {
        this.starsView.setVisibility(visibility);
    }

    public void setMenuButtonVisibility(int visibility) {
        this.menuButton.setVisibility(visibility);
    }

    public void setLeaderboardButtonVisibility(int visibility) {
        this.leaderboardButton.setVisibility(visibility);
    }

    public void setRetryButtonVisibility(int visibility) {
        this.retryButton.setVisibility(visibility);
    }

    public final void showResult(boolean levelPassed, boolean newHighScore, boolean lastLevel, int score) {
        if (levelPassed) {
            // On a win the star row is shown, but each star's visibility is left for showStars to
            // set.
            this.starsView.setVisibility(View.VISIBLE);
            // The score row appears only for a new high score that is above zero. Otherwise it is
            // GONE.
            if (newHighScore && score > 0) {
                // Uses integer formatting in the default locale, so 12345 shows as "12,345" in an
                // English locale.
                NumberFormat formatter = NumberFormat.getIntegerInstance();
                this.scoreLayout.setVisibility(View.VISIBLE);
                this.scoreText.setText(formatter.format(score));
            } else {
                this.scoreLayout.setVisibility(View.GONE);
            }
            if (!lastLevel) {
                this.continueButton.setEnabled(true);
                this.continueButton.setVisibility(View.VISIBLE);
            } else {
                // The last level has no next level, so the button is disabled and made INVISIBLE.
                // INVISIBLE keeps its space, which holds the row layout steady.
                this.continueButton.setEnabled(false);
                this.continueButton.setVisibility(View.INVISIBLE);
            }
            this.background.setGameWon(true);
            this.titleText.setText(R.string.level_completed);
        } else {
            // On a loss the stars and score row are GONE, which gives up their space. The continue
            // button stays INVISIBLE as on the last level.
            this.starsView.setVisibility(View.GONE);
            this.scoreLayout.setVisibility(View.GONE);
            this.continueButton.setEnabled(false);
            this.continueButton.setVisibility(View.INVISIBLE);
            this.background.setGameWon(false);
            this.titleText.setText(R.string.level_failed);
        }
        // After either branch the title text is set. The code below fits it to 90% of the physical
        // screen width.
        TextView textView = this.titleText;
        float baseTextSize = this.titleTextSize;
        if (textView != null) {
            String text = textView.getText().toString();
            if (!(text.isEmpty() || baseTextSize == 0.0f)) {
                // Uses the system display width rather than this view's width, so it works before
                // layout has run.
                float maxTextWidth = Resources.getSystem().getDisplayMetrics().widthPixels * 0.9f;
                Paint p = textView.getPaint();
                // The base size is set again first, so a title shrunk by an earlier call can grow
                // back.
                p.setTextSize(baseTextSize);
                float measuredWidth = p.measureText(text);
                if (measuredWidth > maxTextWidth) {
                    // Scales the size by the overflow ratio. With a 1000 px screen the limit is
                    // 900. A 60 px title measuring 1200 px becomes 900 / 1200 × 60 = 45 px. The
                    // size is set on the TextView's Paint directly.
                    p.setTextSize((maxTextWidth / measuredWidth) * baseTextSize);
                    return;
                }
                return;
            }
            return;
        }
        // Reached only when titleText is null, which is the case when the constructor ran in edit
        // mode.
        throw new NullPointerException("textView");
    }
}
