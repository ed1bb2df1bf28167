// Stand-in for the confetti particle library (a particle system): emits its particles for the emitter's duration,
// moves them under gravity, fades them and draws them.
package confetti;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Random;

public class ParticleSystem {
    /** How long each particle lives, in milliseconds. */
    public static final long PARTICLE_LIFE = 2000L;

    public final Spawn spawn;
    public final Velocity velocity;
    public final Size[] sizes;
    public final Shape[] shapes;
    public final int[] colors;
    public final FadeSettings fadeSettings;
    public final EmitterConfig emitter;

    public final ArrayList<Particle> particles = new ArrayList<>();
    public long elapsed;
    public int emitted;
    private final Random random = new Random();

    public static class Particle {
        public float x, y, dx, dy, gravity, size;
        public int color;
        public Shape shape;
        public long age;
    }

    public ParticleSystem(Spawn spawn, Velocity velocity, Size[] sizes, Shape[] shapes, int[] colors,
                          FadeSettings fadeSettings, EmitterConfig emitter) {
        this.spawn = spawn;
        this.velocity = velocity;
        this.sizes = sizes;
        this.shapes = shapes;
        this.colors = colors;
        this.fadeSettings = fadeSettings;
        this.emitter = emitter;
    }

    /** Advances the system by millis milliseconds; density turns dp into pixels. */
    public void update(long millis, float density) {
        elapsed += millis;
        long emitTime = Math.min(elapsed, emitter.emissionDuration);
        int due = (int) (emitter.particlesPerSecond * emitTime / 1000L);
        for (; emitted < due; emitted++) {
            particles.add(newParticle(density));
        }
        float frames = millis / (1000f / 60f);
        for (int i = particles.size() - 1; i >= 0; i--) {
            Particle p = particles.get(i);
            p.age += millis;
            if (p.age >= PARTICLE_LIFE) {
                particles.remove(i);
                continue;
            }
            p.dy += p.gravity * frames;
            p.x += p.dx * frames;
            p.y += p.dy * frames;
        }
    }

    private Particle newParticle(float density) {
        Particle p = new Particle();
        float maxX = spawn.maxX != null ? spawn.maxX : spawn.minX;
        float maxY = spawn.maxY != null ? spawn.maxY : spawn.minY;
        p.x = spawn.minX + random.nextFloat() * (maxX - spawn.minX);
        p.y = spawn.minY + random.nextFloat() * (maxY - spawn.minY);
        double angle = Math.toRadians(velocity.minAngle + random.nextDouble() * (velocity.maxAngle - velocity.minAngle));
        float speed = (velocity.minSpeed + random.nextFloat() * (velocity.maxSpeed - velocity.minSpeed)) * density;
        p.dx = (float) (Math.cos(angle) * speed);
        p.dy = (float) (Math.sin(angle) * speed);
        Size size = sizes[random.nextInt(sizes.length)];
        p.size = size.sizeDp * density;
        p.gravity = 0.02f * size.mass * density;
        p.color = colors[random.nextInt(colors.length)];
        p.shape = shapes[random.nextInt(shapes.length)];
        return p;
    }

    public void draw(Canvas canvas, Paint paint) {
        for (Particle p : particles) {
            int alpha = 255;
            long left = PARTICLE_LIFE - p.age;
            if (fadeSettings.fadeOut && left < fadeSettings.durationMillis) {
                alpha = (int) (255 * left / fadeSettings.durationMillis);
            }
            paint.setColor(p.color);
            paint.setAlpha(alpha);
            canvas.save();
            canvas.translate(p.x, p.y);
            p.shape.draw(canvas, paint, p.size);
            canvas.restore();
        }
    }

    /** Done once it has emitted all its particles and none is left. */
    public boolean isDone() {
        return elapsed >= emitter.emissionDuration && particles.isEmpty();
    }
}
