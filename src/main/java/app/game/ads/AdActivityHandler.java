package app.game.ads;

import mediation.AdCallbacks;

/**
 * Keeps the activity for AdCallbacks and overrides none of its methods.
 */
public class AdActivityHandler implements AdCallbacks {
    public final BaseGameActivity activity;

    public AdActivityHandler(BaseGameActivity activity) {
        this.activity = activity;
    }
}
