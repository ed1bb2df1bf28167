package app.rewards;

import android.util.Log;

import c.d.b.e.a.h.u2cf;

import com.google.android.play.core.review.ReviewInfo;

public class ReviewInfoListener implements c.d.b.e.a.h.u2ba<ReviewInfo>
{
  public final RatingPrompter owner;

  public ReviewInfoListener(RatingPrompter ratingPrompter)
  {
    owner = ratingPrompter;
  }

  @Override
  public void ʺ(u2cf<ReviewInfo> task)
  {
    if (task.ʿ())
    {
      // On failure reviewInfo keeps its previous value and only the error is logged.
      owner.reviewInfo = task.ʾ();
    } else
    {
      if (task.ʽ() != null)
      {
        Log.d(RatingPrompter.TAG, task.ʽ().toString());
      }
    }
  }
};
