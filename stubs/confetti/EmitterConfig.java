// Stand-in for the confetti particle library (its emitter settings): how many particles a system emits per
// second, and for how long.
package confetti;

public class EmitterConfig {
    public final int particlesPerSecond;
    public long emissionDuration;

    public EmitterConfig(int particlesPerSecond) {
        this.particlesPerSecond = particlesPerSecond;
    }
}
