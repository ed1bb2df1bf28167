/*
 * Compound header for the game screen that inflates its own layout and shows the episode name,
 * level number, move count and best record with up to three stars. The constructor looks up each
 * child once and keeps it in a field, and the setters then only write text or visibility. Numbers
 * go through one integer NumberFormat, so they follow the device locale's digit grouping.
 */
package com.garvorix.shooter.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvorix.shooter.R;

import java.text.NumberFormat;

public class GameStateView extends LinearLayout {
    public TextView levelView;
    public TextView episodeView;
    public TextView scoreView;
    public TextView recordView;

    public ImageView[] recordStarViews;
    /**
     * Order sets which star lights first: setRecord shows index i only while i is below the star
     * count.
     */
    public static final int[] recordStarIds = {
            R.id.imageViewRecordStar1,
            R.id.imageViewRecordStar2,
            R.id.imageViewRecordStar3
    };

    /**
     * Integer format for the default locale; in a US locale 12345 shows as "12,345".
     */
    public NumberFormat numberFormat = NumberFormat.getIntegerInstance();

    public GameStateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates into this view itself, so the findViewById calls that follow search its own
        // children.
        inflate(context, R.layout.game_state_view_layout, this);

        episodeView = findViewById(R.id.textViewEpisode);
        levelView = findViewById(R.id.textViewLevel);
        scoreView = findViewById(R.id.textViewScore);
        recordView = findViewById(R.id.textViewRecord);

        recordStarViews = new ImageView[recordStarIds.length];
        for (int i = 0; i < recordStarIds.length; i++) {
            recordStarViews[i] = findViewById(recordStarIds[i]);
        }
    }

    public void setDisplayRecord(boolean displayStars) {

        int visibility = displayStars ? View.VISIBLE : View.GONE;

        // GONE, not INVISIBLE, so a hidden record row frees its space in the layout.
        findViewById(R.id.textViewRecordTitle).setVisibility(visibility);
        findViewById(R.id.starsView).setVisibility(visibility);
        recordView.setVisibility(visibility);
    }

    public void setEpisode(String name) {
        episodeView.setText(name);
    }

    public void setLevel(int currLevel) {
        levelView.setText(numberFormat.format(currLevel));
    }

    public void setMoves(int moves) {
        // The move count is written into the score field.
        scoreView.setText(numberFormat.format(moves));
    }

    /**
     * Shows the best result so far: its stars, and its value unless it is Integer.MIN_VALUE (none).
     */
    public void setRecord(int stars, int record) {
        for (int i = 0; i < recordStarViews.length; i++) {
            // INVISIBLE keeps each star's slot, so the layout does not shift. With stars = 2 the
            // first two show and the third is hidden; a count of 0 or less hides all three, and 3
            // or more shows all three.
            recordStarViews[i].setVisibility(i < stars ? View.VISIBLE : View.INVISIBLE);
        }
        recordView.setText(record == Integer.MIN_VALUE ? "" : numberFormat.format(record));
    }
}
