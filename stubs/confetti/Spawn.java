// Stand-in for the confetti particle library (the spawn area): particles start in the rectangle from (minX, minY)
// to (maxX, maxY); an unset maximum is the minimum.
package confetti;

public class Spawn {
    public float minX;
    public Float maxX;
    public float minY;
    public Float maxY;
}
