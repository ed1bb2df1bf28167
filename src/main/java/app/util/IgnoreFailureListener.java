package app.util;

/**
 * Receives an Exception and does nothing with it.
 */
public final class IgnoreFailureListener implements c.d.b.d.m.u2be
{
  @Override
  public void ʻ(Exception e)
  {
  }
}
