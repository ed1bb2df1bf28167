/*
 * Common interface for the clock-seeded system source and the table-walking seeded source.
 */
package app.util3;

public interface RandomSource {
    float nextFloat();
    int nextInt(int range);
    long nextLong();
}
