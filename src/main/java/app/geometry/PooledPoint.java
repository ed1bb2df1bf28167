/*
 * Mutable integer point. obtain works under sPoolLock: it reuses the single instance held in
 * sPool, clearing that slot and lowering sPoolSize, or it allocates a new point when the slot is
 * empty.
 */
package app.geometry;

public class PooledPoint
{
  public int x;
  public int y;

  // Single pooled instance handed out by obtain() to avoid re-creating instances
  public static PooledPoint sPool = null;
  public static final Object sPoolLock = new Object();
  public static int sPoolSize = 0;

  public PooledPoint( int X, int Y )
  {
    x = X;
    y = Y;
  }

  public static PooledPoint obtain( int x, int y )
  {
    synchronized (sPoolLock)
    {
      if (sPool != null)
      {
        PooledPoint m = sPool;
        sPool = null;
        sPoolSize--;
        m.x = x;
        m.y = y;
        return m;
      }
      else
      {
        return new PooledPoint(x, y);
      }
    }
  }

  /**
   * A null argument fails the instanceof test, so equals(null) returns false.
   */
  public boolean equals(Object o) {
    if (!(o instanceof PooledPoint))
      return false;
    PooledPoint m = (PooledPoint) o;
    return ((x == m.x) && (y == m.y));
  }

  public int hashCode() {
    // Matches equals on x and y; for example (2, 3) gives 2003.
    return x*1000+y;
  }
}
