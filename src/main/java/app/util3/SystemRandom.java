/*
 * Draws floats and ints from java.util.Random seeded with the clock at construction; nextLong
 * returns the current time in milliseconds instead of a random draw.
 */
package app.util3;

import java.util.Random;

public class SystemRandom implements RandomSource {
    public float nextFloat() {
        return random.nextFloat();
    }

    public int nextInt(int range) {
        return random.nextInt(range);
    }

    public long nextLong()
    {
        return System.currentTimeMillis();
    }

    public Random random = new Random(System.currentTimeMillis());
}
