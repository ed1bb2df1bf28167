/*
 * Creates one LiveOpView per live op, stores it on that op and stacks the views vertically in
 * array order. Every view starts hidden (GONE) until other code shows it.
 */
package liveops;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The live ops of the game-over view, one view each, in a vertical layout.
 */
public class LiveOpsPanel {
    public final LiveOp[] liveOps;
    public final LinearLayout layout;

    public LiveOpsPanel(Context context, LiveOp[] liveOps) {
        this.liveOps = liveOps;
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (LiveOp liveOp : liveOps) {
            liveOp.view = new LiveOpView(context, liveOp.id);
            liveOp.view.setVisibility(LiveOpView.GONE);
            layout.addView(liveOp.view);
        }
    }
}
