/*
 * Builds one live op's row from the cell_live_op layout and keeps its countdown text current. The
 * constructor inflates the layout and caches its child views. A main-thread Handler then ticks
 * once a second, calling updateCountdown while counting is set and the view is visible. Detaching
 * from the window drops any queued tick.
 */
package liveops;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvorix.shooter.R;

import java.text.NumberFormat;

/**
 * One live op in the game-over view: its title, the stars toward the objective with the bonus and
 * a countdown to the period's end, or the bonus won once the objective is reached.
 */
public class LiveOpView extends LinearLayout {
    /**
     * Absolute end of the period in epoch milliseconds, as updateCountdown compares it with
     * System.currentTimeMillis.
     */
    public long endTime;
    public boolean counting;
    public final NumberFormat numberFormat = NumberFormat.getIntegerInstance();
    public final View progressGroup;
    public final View completedGroup;
    public final TextView completedRewardText;
    public final TextView rewardText;
    public final TextView progressText;
    public final TextView countdownText;
    public final ProgressBar progressBar;
    /**
     * Message 1 is the only tick, and each run posts the next one, so the countdown continues only
     * after a first message 1 has been sent.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Once counting is false or the view is not visible, no next message is posted and the
            // chain ends; restarting needs a new message 1.
            if (msg.what == 1 && counting && getVisibility() == VISIBLE) {
                updateCountdown();
                sendEmptyMessageDelayed(1, 1000L);
            }
        }
    };

    public LiveOpView(Context context, int id) {
        super(context);
        inflate(context, R.layout.cell_live_op, this);
        ((TextView) findViewById(R.id.live_op_title)).setText(id == 1 ? R.string.live_op_weekly : R.string.live_op_monthly);
        progressGroup = findViewById(R.id.live_op_progress_group);
        completedGroup = findViewById(R.id.live_op_completed_group);
        completedRewardText = findViewById(R.id.live_op_completed_reward);
        rewardText = findViewById(R.id.live_op_reward);
        progressText = findViewById(R.id.live_op_progress);
        countdownText = findViewById(R.id.live_op_countdown);
        progressBar = findViewById(R.id.live_op_progress_bar);
    }

    /** The countdown stops with the screen. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeMessages(1);
    }

    /** Shows the time left as days, hours, minutes and seconds, for example "2d 03:04:05". */
    public void updateCountdown() {
        // The time left is clamped at zero and cut to whole seconds: 183845 seconds split into 2
        // days, 3 hours, 4 minutes and 5 seconds, and a past endTime shows 0d 00:00:00.
        long left = Math.max(0L, endTime - System.currentTimeMillis()) / 1000L;
        countdownText.setText(String.format(java.util.Locale.US, "%dd %02d:%02d:%02d",
                left / 86400L, left / 3600L % 24L, left / 60L % 60L, left % 60L));
    }
}
