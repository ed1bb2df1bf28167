/*
 * Inflates the buy-extra-moves layout into itself and keeps references to its buy and watch-video
 * buttons and its count and cost text views, which callers fill through the two setters.
 */
package app.ui.gameover;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvorix.shooter.R;

import java.text.NumberFormat;

public class BuyExtraMovesView extends LinearLayout {
    public View buyButton;
    public View watchButton;
    public TextView extraMovesCountText;
    public TextView extraMovesCostText;

    public BuyExtraMovesView(Context context) {
        super(context);
        inflate(context, R.layout.view_buy_extra_moves, this);
        buyButton = findViewById(R.id.buttonBuy);
        watchButton = findViewById(R.id.buttonWatchVideo);
        extraMovesCountText = findViewById(R.id.textViewExtraMovesCount);
        extraMovesCostText = findViewById(R.id.textViewExtraMovesCost);
    }

    public View getBuyButton() {
        return buyButton;
    }

    public View getWatchButton() {
        return watchButton;
    }

    /**
     * Both setters format with the default locale's NumberFormat, so digits and grouping follow
     * the device; for example, 1500 may show as "1,500".
     */
    public void setTextViewExtraMovesCost(int extraMovesCost) {
        extraMovesCostText.setText(NumberFormat.getInstance().format(extraMovesCost));
    }

    public void setTextViewExtraMovesCount(int extraMovesCount) {
        extraMovesCountText.setText(NumberFormat.getInstance().format(extraMovesCount));
    }
}
