// Stand-in for the confetti particle library (the start velocity): a direction range in degrees (0 to the right,
// 90 down) and a speed range in dp per frame of 1/60 second.
package confetti;

public class Velocity {
    public double minAngle;
    public double maxAngle;
    public float minSpeed;
    public float maxSpeed;
}
