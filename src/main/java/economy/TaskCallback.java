/*
 * Forwards the Mobile Ads SDK's paid-event callback to the object it belongs to, chosen by role.
 * Only role 9 is wired: it casts the owner to BannerAdManager and passes the AdValue on.
 */
package economy;

import adunits.BannerAdManager;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

/**
 * Hands an ad event to its owner; role 9 is the banner's paid-event listener.
 */
public class TaskCallback implements OnPaidEventListener {
    public final Object owner;
    public final int role;

    public TaskCallback(Object owner, int role) {
        this.owner = owner;
        this.role = role;
    }

    @Override
    public void onPaidEvent(AdValue value) {
        // Events for any other role are dropped, and the cast assumes a role-9 owner is a
        // BannerAdManager.
        if (role == 9) {
            ((BannerAdManager) owner).onPaidEvent(value);
        }
    }
}
