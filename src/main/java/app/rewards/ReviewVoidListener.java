/*
 * Completion handler for a review task with no result. It only logs, under RatingPrompter.TAG,
 * either the completion or the exception; the RatingPrompter argument is ignored.
 */
package app.rewards;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class ReviewVoidListener implements OnCompleteListener<Void>
{
  public ReviewVoidListener(RatingPrompter ratingPrompter) {}

  @Override
  public void onComplete(Task<Void> task)
  {
    if (task.isSuccessful())
    {
      Log.d(RatingPrompter.TAG, "Completed");
    } else
    {
      // There was some problem; only log it.
      if (task.getException() != null)
      {
        Log.d(RatingPrompter.TAG, task.getException().toString());
      }
    }
  }
}
