/*
 * Builds a rewarded-ad object from the stored context, ad unit id and request, by one of three
 * routes given to the ns2 base: a new c1, a c_2 creator supplied by the caller, or a creator
 * loaded by class name whose returned binder is turned into an fi.
 */
package c.d.b.d.j.a;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import c.d.b.d.c.u2ba;
import c.d.b.d.f.u2bb;

public final class ls2 extends ns2 {
  public final Context context;
  public final String adUnitId;
  public final ac request;

  public ls2(ms2 clientApi, Context context, String adUnitId, ac request) {
    this.context = context;
    this.adUnitId = adUnitId;
    this.request = request;
  }

  @Override
  public final Object ʺ() {
    ms2.ʻ(context, "rewarded");
    return new c1();
  }

  @Override
  public final Object ʼ(c_2 creator) {
    // The context goes to the creator wrapped in u2bb, the same as in the loaded-creator route
    // below.
    u2bb<Context> wrappedContext = new u2bb<>(context);
    return creator.B3(wrappedContext, adUnitId, request, 210402000);
  }

  @Override
  public final Object ʻ() {
    fi ad = null;
    try {
      Context context = this.context;
      String adUnitId = this.adUnitId;
      ac request = this.request;
      u2bb<Context> wrappedContext = new u2bb<>(context);
      // A bm thrown while loading the creator is caught below and logged, like a RemoteException.
      ji creator = (ji) u2ba.B0(
        context,
        "com.google.android.gms.ads.rewarded.ChimeraRewardedAdCreatorImpl",
        pi.ʺ
      );
      IBinder adBinder = creator.O1(wrappedContext, adUnitId, request, 210402000);
      if (adBinder != null) {
        IInterface queryInterface = adBinder.queryLocalInterface("com.google.android.gms.ads.internal.rewarded.client.IRewardedAd");
        // A binder from the same process yields its local fi directly; otherwise di wraps the
        // remote binder.
        ad = queryInterface instanceof fi ? (fi) queryInterface : new di(adBinder);
      }
    } catch (bm e) {
      u2ba.W3("#007 Could not call remote method.", e);
    } catch (RemoteException e) {
      u2ba.W3("#007 Could not call remote method.", e);
    }
    // Null when the creator returned no binder or either call failed.
    return ad;
  }
}
