/*
 * Mutable integer point with value equality on x and y; hashCode puts y in the upper bits, so (1,
 * 2) hashes to 1 + 131072 = 131073.
 */
package app.geometry;

public class Point2
{
  public int x;
  public int y;

  public Point2( int X, int Y )
  {
    x = X;
    y = Y;
  }

  public Object clone()
  {
    return new Point2(x, y);
  }

  public boolean equals( Object obj )
  {
    if (null == obj) return false;

    if (!(obj instanceof Point2)) return false;

    Point2 Q = (Point2) obj;
    return ((x == Q.x) && (y == Q.y));
  }

  @Override
  public int hashCode()
  {
    return (x + (y << 16));
  }

}
