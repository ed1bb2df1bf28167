// Stand-in for the confetti particle library (a particle system's settings and their builder): where the
// particles start, how they move, look and fade, and the system made from these.
package confetti;

public class ParticleConfig {
    public final Spawn spawn = new Spawn();
    public final Velocity velocity = new Velocity();
    public int[] colors;
    public Size[] sizes;
    public Shape[] shapes;
    public final FadeSettings fadeSettings = new FadeSettings();
    public final EmitterConfig emitter;
    public ParticleSystem system;

    public ParticleConfig(EmitterConfig emitter) {
        this.emitter = emitter;
    }

    public static class Builder {
        public final ParticleConfig config;

        public Builder(EmitterConfig emitter) {
            config = new ParticleConfig(emitter);
        }

        public Builder setDirection(double minAngle, double maxAngle) {
            config.velocity.minAngle = minAngle;
            config.velocity.maxAngle = maxAngle;
            return this;
        }

        public Builder setSpeed(float minSpeed, float maxSpeed) {
            config.velocity.minSpeed = minSpeed;
            config.velocity.maxSpeed = maxSpeed;
            return this;
        }
    }
}
