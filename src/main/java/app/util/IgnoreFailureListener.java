/*
 * Task failure listener that discards the exception without any action.
 */
package app.util;

public final class IgnoreFailureListener implements com.google.android.gms.tasks.OnFailureListener
{
  @Override
  public void onFailure(Exception e)
  {
  }
}
