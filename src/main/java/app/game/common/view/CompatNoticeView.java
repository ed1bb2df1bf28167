/*
 * A centred text view with a fixed notice string, built in code with no layout XML.
 */
package app.game.common.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.garvorix.shooter.R;

/**
 * A line of text above the game-over buttons, on devices low on memory.
 */
public class CompatNoticeView extends TextView {
    public CompatNoticeView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(R.string.compat_notice);
    }
}
