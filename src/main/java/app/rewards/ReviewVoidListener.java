package app.rewards;

import android.util.Log;

import c.d.b.e.a.h.u2cf;

public class ReviewVoidListener implements c.d.b.e.a.h.u2ba<Void>
{
  public ReviewVoidListener(RatingPrompter ratingPrompter) {}

  @Override
  public void ʺ(u2cf<Void> task)
  {
    // Success is only logged; a failure without an exception object logs nothing.
    if (task.ʿ())
    {
      Log.d(RatingPrompter.TAG, "Completed");
    } else
    {
      // There was some problem; only log it.
      if (task.ʽ() != null)
      {
        Log.d(RatingPrompter.TAG, task.ʽ().toString());
      }
    }
  }
};
