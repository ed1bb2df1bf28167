/*
 * Inflates the rewarded-video button layout into itself and keeps its label view; setText changes
 * the label, and setCoinImageViewVisible shows the coin image or sets it to GONE so it takes no
 * layout space.
 */
package app.ui.gameover;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvorix.shooter.R;

public class WatchVideoButton extends LinearLayout {
    public TextView buttonText;

    public WatchVideoButton(Context context) {
        super(context);
        inflate(context, R.layout.button_watch_rewarded_video, this);
        buttonText = findViewById(R.id.textViewButtonText);
    }

    public void setText(String text) {
        buttonText.setText(text);
    }

    public void setCoinImageViewVisible(boolean visible) {
        findViewById(R.id.imageViewCoin).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
