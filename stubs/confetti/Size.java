// Stand-in for the confetti particle library (a particle size): a size in dp and a mass, which scales how fast the
// particle falls.
package confetti;

public class Size {
    public final int sizeDp;
    public final float mass;

    public Size(int sizeDp, float mass) {
        this.sizeDp = sizeDp;
        this.mass = mass;
    }
}
