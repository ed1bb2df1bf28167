/*
 * Inflates the top_bar_view layout and exposes setters for its coin count and its restart and
 * remove-ads buttons. Listeners and visibility are passed straight to the buttons. Outside edit
 * mode, the constructor must have run its lookups before any setter is used.
 */
package com.garvorix.utils.games;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvorix.shooter.R;

import java.util.Locale;

public class TopBarView extends LinearLayout {
    public TextView coinsText;
    public Button removeAdsButton;
    public Button restartButton;

    public void setCoins(double coins) {
        // The cast truncates toward zero, so 12.9 shows as "12" and -1.5 as "-1". Digits use the
        // default locale.
        this.coinsText.setText(String.format(Locale.getDefault(), "%d", Long.valueOf((long) coins)));
    }

    public void setRestartButtonOnClickListener(OnClickListener listener) {
        this.restartButton.setOnClickListener(listener);
    }

    public void setRemoveAdsButtonOnClickListener(OnClickListener listener) {
        this.removeAdsButton.setOnClickListener(listener);
    }

    public void setRemoveAdsButtonVisibility(int visibility) {
        this.removeAdsButton.setVisibility(visibility);
    }

    public void setRestartButtonVisibility(int visibility) {
        this.restartButton.setVisibility(visibility);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View root = View.inflate(context, R.layout.top_bar_view, this);
        // In the layout editor the lookups are skipped and every field stays null.
        if (!isInEditMode()) {
            this.coinsText = (TextView) root.findViewById(R.id.coins_text);
            this.restartButton = (Button) root.findViewById(R.id.restart_button);
            this.removeAdsButton = (Button) root.findViewById(R.id.ui_remove_ads_button);
        }
    }
}
