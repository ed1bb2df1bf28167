/*
 * Reads bytes from the seed array at a moving position. Ranges up to 255 use one byte and move
 * forward by step, while larger ranges combine four bytes and do not move.
 */
package app.util3;

/**
 * Deterministic random source that walks through a fixed byte table.
 */
public class SeededRandom implements RandomSource {
    public SeededRandom(byte[] seed, long position, int step) {
        this.seed = seed;
        this.step = step;
        // The position is wrapped first, then cast to int. An empty
        // seed throws ArithmeticException.
        this.position = (int) (position % seed.length);
    }

    @Override
    public float nextFloat() {
        // nextInt(0xFF) gives 0 to 254, so the result lies between 0 and 254/255 and never reaches
        // 1.
        return ((float) nextInt(0xFF)) / 0xFF;
    }

    @Override
    public int nextInt(int range) {
        if (range <= 0) {
            throw new RuntimeException("Out of range: " + range + ", should be greater than 0");
        }
        // Four consecutive bytes form a big-endian int, wrapping around the end of the table.
        // Position is not advanced, so repeated calls with a large range return the same value.
        if (range > 0xFF) {
            final int rnd = seed[(0 + position) % seed.length] << 24 & 0xFF000000 |
                    seed[(1 + position) % seed.length] << 16 & 0x00FF0000 |
                    seed[(2 + position) % seed.length] <<  8 & 0x0000FF00 |
                    seed[(3 + position) % seed.length] <<  0 & 0x000000FF;
            return Math.abs(rnd % range);
        }
        else {
            // Adding 128 maps a signed byte from -128..127 onto 0..255; for example, byte -1 gives
            // 127, and range 10 then returns 7.
            final int val = seed[position] + 128;
            position = (position + step) % seed.length;
            return val % range;
        }
    }

    @Override
    public long nextLong() {
        // Returns the current index into seed rather than a drawn number.
        return position;
    }

    public byte[] seed;
    public int step;
    public int position;
}
