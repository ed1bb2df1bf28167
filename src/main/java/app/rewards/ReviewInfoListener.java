/*
 * Completion handler for a ReviewInfo request. On success it stores the result in the owning
 * RatingPrompter's reviewInfo; on failure it logs the exception at debug level and leaves
 * reviewInfo as it was.
 */
package app.rewards;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;

public class ReviewInfoListener implements OnCompleteListener<ReviewInfo>
{
  public final RatingPrompter owner;

  public ReviewInfoListener(RatingPrompter ratingPrompter)
  {
    owner = ratingPrompter;
  }

  @Override
  public void onComplete(Task<ReviewInfo> task)
  {
    if (task.isSuccessful())
    {
      owner.reviewInfo = task.getResult();
    } else
    {
      if (task.getException() != null)
      {
        Log.d(RatingPrompter.TAG, task.getException().toString());
      }
    }
  }
}
