/*
 * Click listener that only dismisses its dialog; the CoinManager argument is accepted but not
 * stored.
 */
package app.rewards;

import android.app.Dialog;
import android.view.View;

public class DismissClickListener implements View.OnClickListener
{
  public final Dialog dialog;

  public DismissClickListener(CoinManager coins, Dialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v)
  {
    dialog.dismiss();
  }
}
